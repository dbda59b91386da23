/*
 * Handles the event-driven entry points for the fingerprint module as a singleton.
 * getDataFromModule routes FingerprintEvents carrying the module's event code to its own action
 * switch, and sendDataToModule handles the error-log upload action. Actions 104 and 105 use the
 * event's context, defaulted to QyContext.getAppContext() when null, and 104 returns the immediate
 * dfp value besides invoking the event's callback. Both paths overwrite
 * FingerprintContext.appContext with the application context, getDataFromModule only for events it
 * serves.
 */
package com.velreren.security.fingerprint;

import org.velreren.context.QyContext;
import org.velreren.video.module.e.a.FingerprintEvent;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ModuleBean;

import com.velreren.security.fingerprint.wrapper.log.LogHelper;
import com.velreren.security.fingerprint.request.Callback2;
import com.velreren.security.fingerprint.util.FingerPrintUtils;
import com.velreren.security.fingerprint.util.FingerprintState;

public class FingerprintModule extends FingerprintDataModule
{
    private static final String TAG = "c";

	@Override
	public String getModuleName()
	{
		return "fingerprint";
	}
	
	/**
	 * Private, so instances come only from ModuleHolder through getInstance.
	 */
	private FingerprintModule()
	{
	}

	private static class ModuleHolder{
	    static FingerprintModule INSTANCE = new FingerprintModule();
	}

	public static FingerprintModule getInstance()
	{
		return ModuleHolder.INSTANCE;
	}
	
	private boolean isOwnModule(FingerprintEvent moduleEvent){
		if (moduleEvent != null)
        {
            int eventCode = moduleEvent.getEventCode();
            LogHelper.log(TAG, "checkActionModule module id : ", eventCode);

            // The same event-code constant that the inherited isFingerprintAction checks; the code
            // is logged before the comparison.
            if (eventCode == 46137344)
                return true;
        }
		return false;
	}

    private Object getDataForAction(final FingerprintEvent moduleEvent) {
        Object data = null;
        FingerprintContext.appContext = QyContext.getAppContext();
        // Actions 101 to 103 use the inherited accessors, which take QyContext.getAppContext()
        // rather than moduleEvent.context; unlisted actions return null.
        switch(moduleEvent.getAction())
        {
            case 101:
                data = getDfp();
                break;

            case 102:
                data = getSavedDfp();
                break;

            case 103:
                data = getDim();
                break;

            case 104:
            {
                // Returns the dfp at once when available, otherwise "" while the callback goes to
                // the request thread.
                data = FingerprintManager.getInstance().getDfpOrRequest(moduleEvent.context, new Callback2<String>() {
                    @Override
                    public void onFailure(String s) {
                        if(moduleEvent.callback != null){
                            moduleEvent.callback.onFail(s);
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        if(moduleEvent.callback != null){
                            moduleEvent.callback.onSuccess(s);
                        }
                    }
                });
                // reportBi receives whatever was returned, which is "" when a request was started.
                FingerprintState.reportBi(moduleEvent.context, (String) data);
                break;
            }


            case 105:
                data = FingerprintManager.getInstance().getDeviceInfo(moduleEvent.context);
                break;
        }
        return data;
    }

    @Override
	public <V> V getDataFromModule(ModuleBean obj) {
		// FingerprintEvents are served here and never reach the base class, so they are not passed to
		// ModuleBean.recycle. Other ModuleBean types fall through.
		if (obj instanceof FingerprintEvent) {
			final FingerprintEvent moduleEvent = (FingerprintEvent)obj;
			if (isOwnModule(moduleEvent)) {
				// Defaults context before dispatch, since the manager calls below receive it.
				if(moduleEvent.context == null){
					moduleEvent.context = QyContext.getAppContext();
				}
				return (V) getDataForAction(moduleEvent);
			} else {
				// A FingerprintEvent for another module yields null; it is not handed to the base class.
				return null;
			}
		}
		return super.getDataFromModule(obj);
	}

    private <V> void handleSendAction(FingerprintEvent moduleEvent, Callback<V> callback){
        // 106 is the only send action for FingerprintEvents. 104 does nothing through this path.
        if(moduleEvent.getAction() == 106){
            // Uses the event's context, which sendDataToModule has already defaulted.
            FingerPrintUtils.uploadErrorLog(moduleEvent.context);
        }
    }

	@Override
	public void sendDataToModule(ModuleBean obj) {
		// Set for every bean, including ones that are not FingerprintEvents.
		FingerprintContext.appContext = QyContext.getAppContext();
		if (obj instanceof FingerprintEvent) {
			final FingerprintEvent moduleEvent = (FingerprintEvent)obj;
			// Uses the inherited event-code check, so a FingerprintEvent for another module is
			// ignored.
			if (isFingerprintAction(obj)) {
				if(moduleEvent.context == null){
					moduleEvent.context = QyContext.getAppContext();
				}
				handleSendAction(moduleEvent, null);
			}
		}
		else {
			// Only beans that are not FingerprintEvents reach the inherited single-argument
			// sendDataToModule.
			super.sendDataToModule(obj);
		}
	}
}

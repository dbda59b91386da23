package com.velreren.security.fingerprint;

import org.velreren.context.QyContext;
import org.velreren.video.module.e.a.b_2;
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
	
	private boolean isOwnModule(b_2 moduleEvent){
		if (moduleEvent != null)
        {
            int eventCode = moduleEvent.getEventCode();
            LogHelper.log(TAG, "checkActionModule module id : ", eventCode);

            if (eventCode == 46137344)
                return true;
        }
		return false;
	}

    private Object getDataForAction(final b_2 moduleEvent) {
        Object data = null;
        FingerprintContext.appContext = QyContext.getAppContext();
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
                // Returns the known value or "" at once. A request started for an empty value
                // reports through the callback later.
                data = FingerprintManager.getInstance().getDfpOrRequest(moduleEvent.f, new Callback2<String>() {
                    @Override
                    public void onFailure(String s) {
                        if(moduleEvent.g != null){
                            moduleEvent.g.onFail(s);
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        if(moduleEvent.g != null){
                            moduleEvent.g.onSuccess(s);
                        }
                    }
                });
                // Reported with the immediate result, which is "" when a request was started.
                FingerprintState.reportBi(moduleEvent.f, (String) data);
                break;
            }


            case 105:
                // The only action here that returns a JSONObject rather than a String.
                data = FingerprintManager.getInstance().getDeviceInfo(moduleEvent.f);
                break;
        }
        return data;
    }

    @Override
	public <V> V getDataFromModule(ModuleBean obj) {
		// b_2 events are served here and never reach the base class, so they are not passed to
		// ModuleBean.f. Other ModuleBean types fall through.
		if (obj instanceof b_2) {
			final b_2 moduleEvent = (b_2)obj;
			if (isOwnModule(moduleEvent)) {
				// Defaults f before dispatch, since the manager calls below receive it.
				if(moduleEvent.f == null){
					moduleEvent.f = QyContext.getAppContext();
				}
				return (V) getDataForAction(moduleEvent);
			} else {
				// A b_2 event for another module yields null; it is not handed to the base class.
				return null;
			}
		}
		return super.getDataFromModule(obj);
	}

    private <V> void handleSendAction(b_2 moduleEvent, Callback<V> callback){
        // 106 is the only send action for b_2 events. 104 does nothing through this path.
        if(moduleEvent.getAction() == 106){
            FingerPrintUtils.uploadErrorLog(moduleEvent.f);
        }
    }

	@Override
	public void sendDataToModule(ModuleBean obj) {
		FingerprintContext.appContext = QyContext.getAppContext();
		if (obj instanceof b_2) {
			final b_2 moduleEvent = (b_2)obj;
			if (isFingerprintAction(obj)) {
				if(moduleEvent.f == null){
					moduleEvent.f = QyContext.getAppContext();
				}
				handleSendAction(moduleEvent, null);
			}
		}
		else {
			super.sendDataToModule(obj);
		}
	}
}

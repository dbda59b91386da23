/*
 * Wraps an existing click listener so that each click first runs that listener, then records the
 * click with the event recorder of the module captured at construction, and then passes the view
 * to the Sensors Data auto-track helper. The module id and page name are read once from the
 * BioProbeManager singleton when the wrapper is built. A wrapper therefore keeps reporting under
 * that page even after the current page changes.
 */
package com.iqiyi.biologicalprobe.tracking;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.iqiyi.biologicalprobe.BioProbeManager;
import com.iqiyi.biologicalprobe.LogMgr;
import com.iqiyi.biologicalprobe.recorder.EventRecorder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ButtonClickTracker implements View.OnClickListener {
	private View.OnClickListener listener = null;

	private String appKey = null;
	private BioProbeManager bioProbe = null;
	private String sessionId = null;
	public ButtonClickTracker(View.OnClickListener listener)
	{
		super();
		this.listener = listener;

		bioProbe = BioProbeManager.getInstance();
		appKey = bioProbe.getCurrentModuleId();
		sessionId = bioProbe.getCurrentPageName();
	}

	/**
	 * Only ImageButton and Button views are recorded; any other view leaves clsName null and is
	 * skipped. Any exception from the recorder lookup or call is swallowed, so reporting never
	 * disturbs the click itself.
	 */
	public void reportClick(View view) {
		try {
			String clsName = null;
			String body = null;

			if (view instanceof ImageButton) {
				// An ImageButton has no text, so only its class name is kept and the body is sent
				// as an empty string.
				clsName = view.getClass().getName();
			} else if (view instanceof Button) {
				Button btn = (Button) view;
				body = btn.getText().toString();
				clsName = btn.getClass().getName();
			}

			if(clsName != null && bioProbe!=null && sessionId != null && appKey != null) {
				LogMgr.i("append btn click data: " + view.getClass().getName() + ", id: " + view.getId());
				((EventRecorder) bioProbe.getModuleDataManagers().get(appKey)).appendButtonClickData(sessionId, clsName, body == null ? "" : body, "BtnClick");
			}
		}catch(Exception e){
			;
		}
	}
	@Override
	@SensorsDataInstrumented
	public void onClick(View paramView) {
		LogMgr.i("======btn on click=====" + paramView.getId() + ", name； " + paramView.getClass().getName() + "， listener：" + this.listener);

		// The finally block reports the click even when the wrapped listener throws; the exception
		// is then rethrown unchanged.
		try {
			if (this.listener != null) {
				this.listener.onClick(paramView);
			}

		} catch (Exception e) {
			throw e;
		} finally {
			reportClick(paramView);
			SensorsDataAutoTrackHelper.trackViewOnClick(paramView);
		}
	}
}

/*
 * Wraps an existing checked-change listener for compound buttons. Each change first runs that
 * listener, then records the new state with the event recorder of the module captured at
 * construction, then sends the button to the Sensors Data auto-track helper as a click. The module
 * id and page name are read once from the BioProbeManager singleton in the constructor, so later
 * page changes do not affect an existing wrapper.
 */
package com.iqiyi.biologicalprobe.tracking;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Switch;

import com.iqiyi.biologicalprobe.BioProbeManager;
import com.iqiyi.biologicalprobe.LogMgr;
import com.iqiyi.biologicalprobe.recorder.EventRecorder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CheckedChangeTracker implements CompoundButton.OnCheckedChangeListener{
	CompoundButton.OnCheckedChangeListener listener = null;

	private String appKey = null;
	private BioProbeManager bioProbe = null;
	private String sessionId = null;
	public CheckedChangeTracker(CompoundButton.OnCheckedChangeListener listener)
	{
		super();
		this.listener = listener;

		bioProbe = BioProbeManager.getInstance();
		appKey = bioProbe.getCurrentModuleId();
		sessionId = bioProbe.getCurrentPageName();
	}

	/**
	 * Switch, RadioButton and CheckBox subclasses are reported under the base class name, so a
	 * custom CheckBox subclass is recorded as CheckBox. Any other CompoundButton keeps its own
	 * class name. The checked state is sent as "1" for true and "0" for false, and any failure is
	 * swallowed.
	 */
	public void reportCheckChange(CompoundButton paramCompoundButton, boolean paramBoolean) {
		try {
			String clsName;

			if(paramCompoundButton instanceof Switch){
				clsName = Switch.class.getName();
			}else if(paramCompoundButton instanceof RadioButton){
				clsName = RadioButton.class.getName();
			}else if(paramCompoundButton instanceof CheckBox){
				clsName = CheckBox.class.getName();
			}else{
				clsName = paramCompoundButton.getClass().getName();
			}

			if(bioProbe!=null && sessionId != null && appKey != null) {
				LogMgr.i("apppedn check change clickLsn data");
				((EventRecorder) bioProbe.getModuleDataManagers().get(appKey)).appendCheckChangeData(sessionId, clsName, paramBoolean ? "1" : "0", "OnCheckedChange");
			}
		}catch(Exception e){
			;
		}
	}

	@Override
	@SensorsDataInstrumented
	public void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean) {
		// The report runs in finally, so it is sent even if the wrapped listener throws, and that
		// exception still reaches the caller.
		try {
			if (listener != null) {
				listener.onCheckedChanged(paramCompoundButton, paramBoolean);
			}
		}catch(Exception e){
			throw e;
		}finally {
			reportCheckChange(paramCompoundButton, paramBoolean);
			SensorsDataAutoTrackHelper.trackViewOnClick(paramCompoundButton);
		}
	}
}

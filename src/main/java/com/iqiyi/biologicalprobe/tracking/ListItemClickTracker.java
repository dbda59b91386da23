/*
 * Wraps an item-click listener for adapter views, recording each item click with the current
 * module's event recorder and then passing it to the Sensors Data list tracker. The module id and
 * page name are looked up on every click rather than once, so reports follow whichever page is
 * current at click time.
 */
package com.iqiyi.biologicalprobe.tracking;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.iqiyi.biologicalprobe.BioProbeManager;
import com.iqiyi.biologicalprobe.LogMgr;
import com.iqiyi.biologicalprobe.recorder.EventRecorder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ListItemClickTracker implements AdapterView.OnItemClickListener {
	private AdapterView.OnItemClickListener listener;

	public ListItemClickTracker(AdapterView.OnItemClickListener listener)
	{
		super();
		this.listener = listener;
	}

	/**
	 * The class name is always reported as ListView, whatever the adapter view's real type is. The
	 * clicked position is sent as text, so position 3 becomes "3". Any lookup or recorder failure
	 * is swallowed.
	 */
	public void reportItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong){
		try {
			BioProbeManager bioProbe = BioProbeManager.getInstance();
			String appKey = bioProbe.getCurrentModuleId();
			String sessionId = bioProbe.getCurrentPageName();

			LogMgr.i("append list item click lsn data");

			((EventRecorder) bioProbe.getModuleDataManagers().get(appKey)).appendItemClickData(sessionId, ListView.class.getName(), String.valueOf(paramInt), "OnItemClick");
		}catch(Exception e){
			;
		}
	}

	@Override
	@SensorsDataInstrumented
	public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
		// Reporting sits in finally, so it happens even when the wrapped listener throws, and the
		// exception is rethrown.
		try {
			if (this.listener != null) {
				this.listener.onItemClick(paramAdapterView, paramView, paramInt, paramLong);
			}
		}catch(Exception e){
			throw e;
		}finally {
			reportItemClick(paramAdapterView, paramView, paramInt, paramLong);
			SensorsDataAutoTrackHelper.trackListView(paramAdapterView, paramView, paramInt);
		}
	}
}

/*
 * Shows a full-screen two-column picker with provinces on one side and cities on the other, both
 * read from the static lists and selections held by ProvinceBean and CityBean. Tapping a row
 * stores the choice through the bean's static select method, rebinds the affected lists and
 * re-checks whether confirm may be pressed. The chosen values stay in the beans' static state. The
 * page learns the outcome through CityPopupCallback only if it implements that interface, and the
 * caller's click listener runs on confirm.
 */
package com.iqiyi.pexui.editinfo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.passportsdk.bean.CityBean;
import com.iqiyi.passportsdk.bean.ProvinceBean;
import com.iqiyi.psdk.exui.R;
import com.iqiyi.pui.base.PUIPage;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CityPopupWindow extends PopupWindow {
    /**
     * Set only when the page passed in implements CityPopupCallback; otherwise it stays null and
     * both result notifications are skipped.
     */
    private CityPopupCallback callback;
    private TextView confirmView;
    private TextView cancelView;

    public interface CityPopupCallback {
        void onCityPopupResult(boolean isConfirm);
    }

    /**
     * Row holder used by both lists; each row is a single RadioButton whose checked state mirrors
     * the bound bean's selected flag.
     */
    public static class CityViewHolder extends RecyclerView.ViewHolder {
        public RadioButton radioButton;

        public CityViewHolder(View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.tv_city);
        }
    }

    public CityPopupWindow(Activity activity, PUIPage page, View.OnClickListener clickListener) {
        super(activity.getLayoutInflater().inflate(R.layout.psdk_city_popup, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);

        if(page instanceof CityPopupCallback){
            callback = (CityPopupCallback)page;
        }

        cancelView = (TextView) getContentView().findViewById(R.id.tv_cancel);
        confirmView = (TextView) getContentView().findViewById(R.id.tv_sexy_ok);

        final RecyclerView provinceList = getContentView().findViewById(R.id.rv_prov);
        final RecyclerView cityList = getContentView().findViewById(R.id.rv_city);

        provinceList.setLayoutManager(new LinearLayoutManager(activity));
        provinceList.setAdapter(new RecyclerView.Adapter<CityViewHolder>() {
            @Override
            public int getItemCount() {
                return ProvinceBean.provinces.size();
            }

            @Override
            public void onBindViewHolder(CityViewHolder cityViewHolder, int position) {
                ProvinceBean provinceBean = ProvinceBean.provinces.get(position);
                cityViewHolder.radioButton.setChecked(provinceBean.selected);
                cityViewHolder.radioButton.setText(provinceBean.name);
                // The bean goes in the tag because the click listener is attached once, in
                // onCreateViewHolder; reading the tag at click time gives whichever item the
                // recycled row is bound to now.
                cityViewHolder.radioButton.setTag(provinceBean);
            }

            @Override
            public CityViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                View v = View.inflate(activity, R.layout.psdk_item_city, null);
                CityViewHolder viewHolder = new CityViewHolder(v);
                viewHolder.radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        ProvinceBean provinceBean = (ProvinceBean) v.getTag();
                        ProvinceBean.select(provinceBean);

                        // The province list is rebound so the previous radio button is unchecked,
                        // and the city list is rebound so it reads CityBean.cities again after the
                        // province change.
                        provinceList.getAdapter().notifyDataSetChanged();
                        cityList.getAdapter().notifyDataSetChanged();

                        updateConfirmButton(confirmView);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                return viewHolder;
            }
        });

        // Scrolls so the selected row sits one row below the top: an index of 5 scrolls to 4, and
        // an index of 0 or less clamps to 0.
        provinceList.scrollToPosition(Math.max(0, ProvinceBean.indexOfSelected() - 1));

        cityList.setLayoutManager(new LinearLayoutManager(activity));
        cityList.setAdapter(new RecyclerView.Adapter<CityViewHolder>() {
            @Override
            public int getItemCount() {
                return CityBean.cities.size();
            }

            @Override
            public void onBindViewHolder(CityViewHolder cityViewHolder, int position) {
                CityBean cityBean = CityBean.cities.get(position);
                cityViewHolder.radioButton.setChecked(cityBean.selected);
                cityViewHolder.radioButton.setText(cityBean.name);
                cityViewHolder.radioButton.setTag(cityBean);
            }

            @Override
            public CityViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                View v = View.inflate(activity, R.layout.psdk_item_city, null);
                CityViewHolder viewHolder = new CityViewHolder(v);
                viewHolder.radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        CityBean cityBean = (CityBean) v.getTag();
                        CityBean.select(cityBean);

                        // Only the city list is rebound, because a city choice leaves the province
                        // rows as they are.
                        cityList.getAdapter().notifyDataSetChanged();

                        updateConfirmButton(confirmView);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                return viewHolder;
            }
        });

        cityList.scrollToPosition(Math.max(0, CityBean.indexOfSelected() -1));

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Cancel closes the popup first and then reports false to the page.
                dismiss();
                if(callback != null){
                    callback.onCityPopupResult(false);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The caller's listener runs before the page callback. Unlike cancel and the
                // backdrop, confirm does not call dismiss here, so closing the popup is left to
                // the listener or the callback.
                if(clickListener != null){
                    clickListener.onClick(v);
                }
                if(callback != null){
                    callback.onCityPopupResult(true);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // A tap on the root layout that no inner view handles closes the popup without calling the
        // callback, so the page gets no result on this path.
        getContentView().findViewById(R.id.root_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Enables the button only when the beans hold both a selected province and a selected city,
     * and does nothing for a null button. The constructor never calls it, so until the first tap
     * the button keeps the enabled state set in its layout.
     */
    public void updateConfirmButton(TextView confirmButton) {

        if(confirmButton == null){
            return;
        }

        if (ProvinceBean.selectedProvince != null && CityBean.selectedCity != null) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }
}

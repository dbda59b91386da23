/*
 * Binds Region entries to rows that show the region name and its area code prefixed with "+",
 * enlarging both texts when large-text mode is on. setRegions only stores the list reference; rows
 * refresh once the caller notifies the adapter.
 */
package app.region;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.psdk.base.style.EditTextStyler;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.baseui.R;

import java.util.List;

/**
 * Adapter for the region picker. Tapping a row ends the hosting activity with RESULT_OK and passes
 * back the chosen Region under "region".
 */
public class RegionAdapter extends RecyclerView.Adapter<RegionAdapter.RegionHolder> {

    /**
     * Null until setRegions is called; getItemCount reports 0 meanwhile.
     */
    private List<Region> regions;
    private Activity activity;

    public RegionAdapter(Activity activity) {
        this.activity = activity;
    }

    private void bindRegion(RegionHolder holder, int position) {
        final Region region = regions.get(position);
        holder.regionText.setText(region.name);
        holder.areaCodeText.setText("+" + region.acode);
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the activity's launching intent as the result, so its original extras
                // travel back along with "region".
                Intent intent = activity.getIntent();
                intent.putExtra("region", region);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
        // Large-text sizing is applied only when the mode is enabled; otherwise the size from the
        // row layout stays.
        if (EditTextStyler.isLargeTextEnabled()) {
            applyTextSize(holder.regionText, 21);
            applyTextSize(holder.areaCodeText, 21);
        }
    }

    private void applyTextSize(TextView textView, int sp) {
        if (textView == null) {
            return;
        }
        // The scaled value is applied in raw pixels, hence COMPLEX_UNIT_PX.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, StringUtils.scaleSize(sp));
    }

    @Override
    public int getItemCount() {
        return regions == null ? 0 : regions.size();
    }

    @Override
    public void onBindViewHolder(RegionHolder holder, int position) {
        bindRegion(holder, position);
    }

    @Override
    public RegionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.psdk_area_code, parent, false);
        return new RegionHolder(view);
    }

    public class RegionHolder extends RecyclerView.ViewHolder {

        TextView areaCodeText;
        TextView regionText;
        RelativeLayout contentLayout;

        public RegionHolder(View itemView) {
            super(itemView);
            // The whole content layout is the click target, not only the two texts.
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.content);
            regionText = (TextView) itemView.findViewById(R.id.phone_register_region);
            areaCodeText = (TextView) itemView.findViewById(R.id.phone_register_area_code);
        }
    }

    public void setRegions(List<Region> regions) {
        this.regions = regions;
    }
}

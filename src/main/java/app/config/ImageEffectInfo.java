/*
 * Abstract Gson-mapped base for image effects placed on a timeline, adding an effect type code, a
 * destination viewport that starts at 1.0 by 1.0, a target type, and a video order and material id
 * that both start at -1. ImageEffectInfoAdapter does its JSON conversion.
 */
package app.config;

import android.graphics.PointF;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.iqiyi.muses.data.adapter.ImageEffectInfoAdapter;

@JsonAdapter(ImageEffectInfoAdapter.class)
public abstract class ImageEffectInfo extends TimelineItem {

    @Expose(deserialize = false, serialize = false)
    public boolean loaded = false;

    @Expose(deserialize = false, serialize = false)
    public boolean cached = false;

    @SerializedName("effect_type")
    public int effectType = 7;

    @SerializedName("dest_viewport")
    public PointF destViewport = new PointF(1.0F, 1.0F);

    @SerializedName("apply_target_type")
    public int applyTargetType = 2;

    @SerializedName("video_order")
    public int videoOrder = -1;

    @SerializedName("video_material_id")
    public int videoMaterialId = -1;
}

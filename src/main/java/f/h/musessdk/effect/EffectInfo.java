/*
 * Gson-mapped effect record that adds a name, type codes, a resource path, an effect id and a
 * numeric value to BaseEffect's type and id; EffectAdapter does its JSON conversion.
 */
package f.h.musessdk.effect;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.iqiyi.muses.data.adapter.EffectAdapter;

/**
 * 特效数据
 */

@JsonAdapter(EffectAdapter.class)
public class EffectInfo extends BaseEffect {

    @SerializedName("muses_res_id")
    public String musesResId;

    @SerializedName("name")
    public String effectName;

    @SerializedName("effect_type")
    public int effectType;

    @SerializedName("outer_id")
    public int outerId;

    @SerializedName("path")
    public String resourcePath;

    /**
     * Starts at 2 and property at an empty string, the same starting values ImageEffectInfo and
     * MultiTextureEffect use.
     */
    @SerializedName("apply_target_type")
    public int applyTargetType = 2;

    @SerializedName("property")
    public String property = "";

    @SerializedName("effect_id")
    public String effectId;

    @SerializedName("value")
    public double effectValue;

    @SerializedName("change_type")
    public int changeType;
}

/*
 * Image effect variant with a property string and a flag for loading its textures at once; its
 * constructor changes the inherited effect type from 7 to 19.
 */
package app.config;

import com.google.gson.annotations.SerializedName;

public class MultiTextureEffect extends ImageEffectInfo {

    @SerializedName("property")
    public String property = "";

    @SerializedName("load_textures_at_once")
    public boolean loadTexturesAtOnce = true;

    public MultiTextureEffect() {
        this.effectType = 19;
    }
}

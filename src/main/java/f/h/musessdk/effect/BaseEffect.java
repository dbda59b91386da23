/*
 * Serializable base for effects, mapping JSON "type" and "id" to assetType and assetId.
 */
package f.h.musessdk.effect;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public abstract class BaseEffect implements Serializable {
    @SerializedName("type")
    public String assetType;
    @SerializedName("id")
    public String assetId;
}

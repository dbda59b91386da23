/*
 * Picks the concrete ImageEffectInfo subclass for a JSON object from its numeric effect_type, and
 * for types 12 and 14 from a second field. It then has Gson deserialize into that class, using the
 * Type captured by a matching token subclass. Serialization hands the object straight back to
 * Gson.
 */
package com.iqiyi.muses.data.adapter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import app.config.ImageEffectInfo
import app.config.MultiTextureEffect
import java.lang.reflect.Type

class ImageEffectInfoAdapter : JsonSerializer<ImageEffectInfo>, JsonDeserializer<ImageEffectInfo> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext
    ): ImageEffectInfo {
        if (json != null && json.isJsonObject) {
            val jsonObj = json.asJsonObject
            // effect_type must be present and numeric, because a missing member makes get return
            // null and this call throw.
            val type = jsonObj.get("effect_type").asInt
            // For example, {"effect_type":12,"transition_type":22} maps to
            // TransitionType22ImageEffect, while transition_type 30 falls through to
            // TransitionImageEffect.
            val effectClass: Type = when (type) {
                12 -> {
                    when (jsonObj.get("transition_type").asInt) {
                        20 -> TransitionType20Token().type
                        21 -> TransitionType21Token().type
                        22 -> TransitionType22Token().type
                        23 -> TransitionType23Token().type
                        24 -> TransitionType24Token().type
                        25 -> TransitionType25Token().type
                        else -> TransitionDefaultToken().type
                    }
                }
                6 -> OldFilmEffectToken().type
                23 -> FlipEffectToken().type
                10 -> FlyInEffectToken().type
                7 -> AnimationEffectToken().type
                13 -> BurrEffectToken().type
                0 -> JitterEffectToken().type
                1 -> FourSquaresEffectToken().type
                18 -> MergeEffectToken().type
                3 -> WhirligigEffectToken().type
                9 -> ZoomEffectToken().type
                11 -> BadTvEffectToken().type
                14 -> {
                    // This is reached only for effect_type 14, and background_type must then be
                    // present; values other than 0, 1 and 2 give BackgroundImageEffect.
                    when (jsonObj.get("background_type").asInt) {
                        0 -> BackgroundType0Token().type
                        1 -> BackgroundType1Token().type
                        2 -> BackgroundType2Token().type
                        else -> BackgroundDefaultToken().type
                    }
                }
                2 -> BadSignalEffectToken().type
                8 -> MultiGridEffectToken().type
                4 -> MirrorEffectToken().type
                5 -> ScaleEffectToken().type
                19 -> ExternalEffectToken().type
                15 -> VideoCutEffectToken().type
                16 -> VideoTransformEffectToken().type
                // Unknown effect types are read as four-squares effects
                else -> DefaultEffectToken().type
            }
            // Gson builds the result as the chosen subclass, so its runtime class follows the
            // switch above.
            return context.deserialize(jsonObj, effectClass)
        }
        // A null or non-object element, such as an array or a primitive, yields an empty
        // MultiTextureEffect instead of failing.
        return MultiTextureEffect()
    }

    override fun serialize(
        src: ImageEffectInfo?,
        type: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        // Gson serializes src by its runtime class, and with no context the result is null.
        return context?.serialize(src)
    }
}

/*
 * Converts EffectInfo to and from JSON through Gson. Reading picks a concrete effect subclass from
 * the "type" string and then the "effect_type" code. For some codes it also checks
 * "background_type" or "transform_type", and it hands the chosen type back to the context to fill
 * the object. Writing builds a flat JsonObject by hand from twelve EffectInfo properties. The two
 * directions keep no state and do not depend on each other.
 */
package com.iqiyi.muses.data.adapter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import com.iqiyi.muses.sdk.effect.*
import muses.app.gson.GsonHolder
import java.lang.reflect.Type

/**
 * Implements both Gson directions for EffectInfo, with no fields.
 */
class EffectAdapter: JsonDeserializer<EffectInfo>, JsonSerializer<EffectInfo> {

    /**
     * Null or non-object input gives an empty default EffectInfo instead of an error.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext): EffectInfo {
        if(json == null || !json.isJsonObject){
            return EffectInfo()
        }
        val jsonObject = json.asJsonObject
        //跟据effect_type指向不同的子类
        val realType: Type =
            if (jsonObject.has("type") && jsonObject.get("type").asString == "image_effect") {
                //图像特效
                if (!jsonObject.has("effect_type")) {
                    //没有effect_type时，直接解析成默认的图像特效
                    object : TypeToken<ImageEffect>() {}.type
                } else {
                    // Each listed code maps to exactly one type. An unlisted code, such as 17,
                    // falls through to ImageEffectFallback.
                    when (jsonObject.get("effect_type").asInt) {
                        7 -> object : TypeToken<TransitionEffect>() {}.type
                        // Code 14 branches again on background_type values 0 through 4. Any other
                        // value, such as 9, gives the BackgroundEffect type.
                        14 -> when (jsonObject.get("background_type").asInt) {
                            0 -> object : TypeToken<BaseBackgroundEffect>() {}.type
                            1 -> object : TypeToken<ImageBackgroundEffect>() {}.type
                            2 -> object : TypeToken<BlurBackgroundEffect>() {}.type
                            3 -> object : TypeToken<TextureBackgroundEffect>() {}.type
                            4 -> object : TypeToken<ChannelBackgroundEffect>() {}.type
                            else -> object : TypeToken<BackgroundEffect>() {}.type
                        }
                        15 -> object : TypeToken<ScreenMaskEffect>() {}.type
                        // A missing transform_type makes get return null, so asInt throws and the
                        // catch picks TransformEffectFallback. A value of 1 gives
                        // TransformEffect1, and every other number gives TransformEffect.
                        16 -> try {
                            val transformType = jsonObject.get("transform_type").asInt //安全处理
                            if (transformType != 1) object : TypeToken<TransformEffect>() {}.type else object :
                                TypeToken<TransformEffect1>() {}.type
                        } catch (e: Throwable) {
                            object : TypeToken<TransformEffectFallback>() {}.type
                        }
                        18 -> object : TypeToken<ImageEffect18>() {}.type
                        19 -> object : TypeToken<ImageEffect19>() {}.type
                        20 -> object : TypeToken<ImageEffect20>() {}.type
                        21 -> object : TypeToken<ImageEffect21>() {}.type
                        22 -> object : TypeToken<ImageEffect22>() {}.type
                        23 -> object : TypeToken<ImageEffect23>() {}.type
                        24 -> object : TypeToken<ImageEffect24>() {}.type
                        25 -> object : TypeToken<AbstractEffect>() {}.type
                        else -> object : TypeToken<ImageEffectFallback>() {}.type
                    }
                }
            } else if (jsonObject.has("type") && jsonObject.get("type").asString == "audio_effect") {
                // For audio effects, a missing effect_type gives AudioEffect, a nonzero code such
                // as 3 gives OtherAudio, and exactly 0 gives TailAudioEffect.
                if (!jsonObject.has("effect_type")) {
                    object : TypeToken<AudioEffect>() {}.type
                } else if (jsonObject.get("effect_type").asInt != 0) {
                    object : TypeToken<OtherAudio>() {}.type
                } else {
                    object : TypeToken<TailAudioEffect>() {}.type
                }
            } else {
                // A missing "type" key, or any string other than the two handled above, ends up
                // here.
                object : TypeToken<GenericEffect>() {}.type
            }
        // The context deserializes the object as the chosen subclass, so that subclass's own
        // fields are filled.
        return context.deserialize(jsonObject, realType)
    }

    /**
     * A null source or a null declared type is passed straight to the context's default
     * serialization.
     */
    override fun serialize(src: EffectInfo?, typeOfSrc: Type?, context: JsonSerializationContext): JsonElement {
        if(src == null || typeOfSrc == null){
            return context.serialize(src)
        }
        var json: JsonElement? = null

        //两处都是EffectInfo，此条件恒不成立，总是手动组装JSON
        if(EffectInfo::class.java.isAssignableFrom(EffectInfo::class.java)
            && !EffectInfo::class.java.isAssignableFrom(EffectInfo::class.java)){
            json = GsonHolder.gson.toJsonTree( src)
        }
        // The object is built by hand, and only these twelve properties are written. "type" and
        // "effect_type" use the same keys that deserialize reads to choose a subclass.
        if(json == null){
            val jsonObject = JsonObject()
            with(jsonObject) {
                addProperty("id", src.assetId)
                addProperty("type", src.assetType)
                addProperty("effect_id", src.effectId)
                addProperty("effect_type", src.effectType)
                addProperty("change_type", src.changeType)
                addProperty("value", src.effectValue)
                addProperty("path", src.resourcePath)
                addProperty("name", src.effectName)
                addProperty("property", src.property)
                addProperty("outer_id", src.outerId)
                addProperty("apply_target_type", src.applyTargetType)
                addProperty("muses_res_id", src.musesResId)
            }
            json = jsonObject
        }

        return json
    }
}

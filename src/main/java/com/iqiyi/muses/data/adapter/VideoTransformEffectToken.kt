/*
 * Gives Gson the VideoTransformEffect Type, chosen when effect_type is 16.
 */
package com.iqiyi.muses.data.adapter

import com.google.gson.reflect.TypeToken
import com.iqiyi.muses.model.VideoTransformEffect

internal class VideoTransformEffectToken : TypeToken<VideoTransformEffect>()

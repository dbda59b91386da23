/*
 * Gives Gson the AnimationImageEffect Type, chosen when effect_type is 7.
 */
package com.iqiyi.muses.data.adapter

import com.google.gson.reflect.TypeToken
import com.iqiyi.muses.model.AnimationImageEffect

internal class AnimationEffectToken : TypeToken<AnimationImageEffect>()

/*
 * Gives Gson the FlipImageEffect Type, chosen when effect_type is 23.
 */
package com.iqiyi.muses.data.adapter

import com.google.gson.reflect.TypeToken
import com.iqiyi.muses.model.FlipImageEffect

internal class FlipEffectToken : TypeToken<FlipImageEffect>()

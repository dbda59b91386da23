/*
 * Gives Gson the ZoomImageEffect Type, chosen when effect_type is 9.
 */
package com.iqiyi.muses.data.adapter

import com.google.gson.reflect.TypeToken
import com.iqiyi.muses.model.ZoomImageEffect

internal class ZoomEffectToken : TypeToken<ZoomImageEffect>()

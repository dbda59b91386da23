/*
 * Gives Gson the ScaleImageEffect Type, chosen when effect_type is 5.
 */
package com.iqiyi.muses.data.adapter

import com.google.gson.reflect.TypeToken
import com.iqiyi.muses.model.ScaleImageEffect

internal class ScaleEffectToken : TypeToken<ScaleImageEffect>()

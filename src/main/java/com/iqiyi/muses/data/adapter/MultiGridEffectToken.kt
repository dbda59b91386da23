/*
 * Gives Gson the MultiGridImageEffect Type, chosen when effect_type is 8.
 */
package com.iqiyi.muses.data.adapter

import com.google.gson.reflect.TypeToken
import com.iqiyi.muses.model.MultiGridImageEffect

internal class MultiGridEffectToken : TypeToken<MultiGridImageEffect>()

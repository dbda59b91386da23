/*
 * Gives Gson the FlyInImageEffect Type, chosen when effect_type is 10.
 */
package com.iqiyi.muses.data.adapter

import com.google.gson.reflect.TypeToken
import com.iqiyi.muses.model.FlyInImageEffect

internal class FlyInEffectToken : TypeToken<FlyInImageEffect>()

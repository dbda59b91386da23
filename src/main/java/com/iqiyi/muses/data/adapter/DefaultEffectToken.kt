/*
 * Gives Gson the FourSquaresImageEffect Type for effect_type values without their own branch.
 */
package com.iqiyi.muses.data.adapter

import com.google.gson.reflect.TypeToken
import com.iqiyi.muses.model.FourSquaresImageEffect

internal class DefaultEffectToken : TypeToken<FourSquaresImageEffect>()

/*
 * Gives Gson the FourSquaresImageEffect Type, chosen when effect_type is 1.
 */
package com.iqiyi.muses.data.adapter

import com.google.gson.reflect.TypeToken
import com.iqiyi.muses.model.FourSquaresImageEffect

internal class FourSquaresEffectToken : TypeToken<FourSquaresImageEffect>()

/*
 * Gives Gson the WhirligigImageEffect Type, chosen when effect_type is 3.
 */
package com.iqiyi.muses.data.adapter

import com.google.gson.reflect.TypeToken
import com.iqiyi.muses.model.WhirligigImageEffect

internal class WhirligigEffectToken : TypeToken<WhirligigImageEffect>()

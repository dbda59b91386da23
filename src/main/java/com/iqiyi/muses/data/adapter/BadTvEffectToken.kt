/*
 * Gives Gson the BadTvImageEffect Type, chosen when effect_type is 11.
 */
package com.iqiyi.muses.data.adapter

import com.google.gson.reflect.TypeToken
import com.iqiyi.muses.model.BadTvImageEffect

internal class BadTvEffectToken : TypeToken<BadTvImageEffect>()

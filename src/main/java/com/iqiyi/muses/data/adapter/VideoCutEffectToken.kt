/*
 * Gives Gson the VideoCutEffect Type, chosen when effect_type is 15.
 */
package com.iqiyi.muses.data.adapter

import com.google.gson.reflect.TypeToken
import com.iqiyi.muses.model.VideoCutEffect

internal class VideoCutEffectToken : TypeToken<VideoCutEffect>()

/*
 * Gives Gson the BadSignalImageEffect Type, chosen when effect_type is 2.
 */
package com.iqiyi.muses.data.adapter

import com.google.gson.reflect.TypeToken
import com.iqiyi.muses.model.BadSignalImageEffect

internal class BadSignalEffectToken : TypeToken<BadSignalImageEffect>()

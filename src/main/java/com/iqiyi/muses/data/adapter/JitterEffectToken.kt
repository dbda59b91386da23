/*
 * Gives Gson the JitterImageEffect Type, chosen when effect_type is 0.
 */
package com.iqiyi.muses.data.adapter

import com.google.gson.reflect.TypeToken
import com.iqiyi.muses.model.JitterImageEffect

internal class JitterEffectToken : TypeToken<JitterImageEffect>()

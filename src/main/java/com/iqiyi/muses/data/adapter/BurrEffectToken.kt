/*
 * Gives Gson the BurrImageEffect Type, chosen when effect_type is 13.
 */
package com.iqiyi.muses.data.adapter

import com.google.gson.reflect.TypeToken
import com.iqiyi.muses.model.BurrImageEffect

internal class BurrEffectToken : TypeToken<BurrImageEffect>()

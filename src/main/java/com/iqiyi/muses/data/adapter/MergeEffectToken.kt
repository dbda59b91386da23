/*
 * Gives Gson the MergeImageEffect Type, chosen when effect_type is 18.
 */
package com.iqiyi.muses.data.adapter

import com.google.gson.reflect.TypeToken
import com.iqiyi.muses.model.MergeImageEffect

internal class MergeEffectToken : TypeToken<MergeImageEffect>()

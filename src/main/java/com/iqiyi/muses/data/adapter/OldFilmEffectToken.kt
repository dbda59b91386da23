/*
 * Gives Gson the OldFilmImageEffect Type, chosen when effect_type is 6.
 */
package com.iqiyi.muses.data.adapter

import com.google.gson.reflect.TypeToken
import com.iqiyi.muses.model.OldFilmImageEffect

internal class OldFilmEffectToken : TypeToken<OldFilmImageEffect>()

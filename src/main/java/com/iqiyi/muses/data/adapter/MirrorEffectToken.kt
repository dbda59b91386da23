/*
 * Gives Gson the MirrorImageEffect Type, chosen when effect_type is 4.
 */
package com.iqiyi.muses.data.adapter

import com.google.gson.reflect.TypeToken
import com.iqiyi.muses.model.MirrorImageEffect

internal class MirrorEffectToken : TypeToken<MirrorImageEffect>()

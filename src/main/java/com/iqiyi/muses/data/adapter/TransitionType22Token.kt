/*
 * Gives Gson the TransitionType22ImageEffect Type, for effect_type 12 with transition_type 22.
 */
package com.iqiyi.muses.data.adapter

import com.google.gson.reflect.TypeToken
import com.iqiyi.muses.model.TransitionType22ImageEffect

internal class TransitionType22Token : TypeToken<TransitionType22ImageEffect>()

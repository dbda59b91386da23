/*
 * Gives Gson the TransitionType24ImageEffect Type, for effect_type 12 with transition_type 24.
 */
package com.iqiyi.muses.data.adapter

import com.google.gson.reflect.TypeToken
import com.iqiyi.muses.model.TransitionType24ImageEffect

internal class TransitionType24Token : TypeToken<TransitionType24ImageEffect>()

/*
 * Gives Gson the TransitionType23ImageEffect Type, for effect_type 12 with transition_type 23.
 */
package com.iqiyi.muses.data.adapter

import com.google.gson.reflect.TypeToken
import com.iqiyi.muses.model.TransitionType23ImageEffect

internal class TransitionType23Token : TypeToken<TransitionType23ImageEffect>()

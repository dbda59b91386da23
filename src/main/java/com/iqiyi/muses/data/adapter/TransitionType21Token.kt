/*
 * Gives Gson the TransitionType21ImageEffect Type, for effect_type 12 with transition_type 21.
 */
package com.iqiyi.muses.data.adapter

import com.google.gson.reflect.TypeToken
import com.iqiyi.muses.model.TransitionType21ImageEffect

internal class TransitionType21Token : TypeToken<TransitionType21ImageEffect>()

/*
 * Gives Gson the TransitionType25ImageEffect Type, for effect_type 12 with transition_type 25.
 */
package com.iqiyi.muses.data.adapter

import com.google.gson.reflect.TypeToken
import com.iqiyi.muses.model.TransitionType25ImageEffect

internal class TransitionType25Token : TypeToken<TransitionType25ImageEffect>()

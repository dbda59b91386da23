/*
 * Gives Gson the TransitionType20ImageEffect Type, for effect_type 12 with transition_type 20.
 */
package com.iqiyi.muses.data.adapter

import com.google.gson.reflect.TypeToken
import com.iqiyi.muses.model.TransitionType20ImageEffect

internal class TransitionType20Token : TypeToken<TransitionType20ImageEffect>()

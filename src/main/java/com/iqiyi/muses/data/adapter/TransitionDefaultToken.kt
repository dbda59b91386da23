/*
 * Gives Gson the TransitionImageEffect Type, for effect_type 12 with other transition_type values.
 */
package com.iqiyi.muses.data.adapter

import com.google.gson.reflect.TypeToken
import com.iqiyi.muses.model.TransitionImageEffect

internal class TransitionDefaultToken : TypeToken<TransitionImageEffect>()

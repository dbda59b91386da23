/*
 * Gives Gson the BackgroundImageEffect Type, for effect_type 14 with other background_type values.
 */
package com.iqiyi.muses.data.adapter

import com.google.gson.reflect.TypeToken
import com.iqiyi.muses.model.BackgroundImageEffect

internal class BackgroundDefaultToken : TypeToken<BackgroundImageEffect>()

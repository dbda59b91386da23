/*
 * Gives Gson the BackgroundType2ImageEffect Type, for effect_type 14 with background_type 2.
 */
package com.iqiyi.muses.data.adapter

import com.google.gson.reflect.TypeToken
import com.iqiyi.muses.model.BackgroundType2ImageEffect

internal class BackgroundType2Token : TypeToken<BackgroundType2ImageEffect>()

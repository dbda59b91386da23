/*
 * Gives Gson the BackgroundType0ImageEffect Type, for effect_type 14 with background_type 0.
 */
package com.iqiyi.muses.data.adapter

import com.google.gson.reflect.TypeToken
import com.iqiyi.muses.model.BackgroundType0ImageEffect

internal class BackgroundType0Token : TypeToken<BackgroundType0ImageEffect>()

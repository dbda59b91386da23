/*
 * Gives Gson the BackgroundType1ImageEffect Type, for effect_type 14 with background_type 1.
 */
package com.iqiyi.muses.data.adapter

import com.google.gson.reflect.TypeToken
import com.iqiyi.muses.model.BackgroundType1ImageEffect

internal class BackgroundType1Token : TypeToken<BackgroundType1ImageEffect>()

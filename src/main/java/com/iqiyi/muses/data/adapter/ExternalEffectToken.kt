/*
 * Gives Gson the MultiTextureEffect Type, chosen when effect_type is 19.
 */
package com.iqiyi.muses.data.adapter

import com.google.gson.reflect.TypeToken
import app.config.MultiTextureEffect

internal class ExternalEffectToken : TypeToken<MultiTextureEffect>()

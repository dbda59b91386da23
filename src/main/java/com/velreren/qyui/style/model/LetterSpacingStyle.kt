/*
 * Letter spacing style that reuses IntegerStyle, so its value is an Int.
 */
package com.velreren.qyui.style.model

import java.io.Serializable

class LetterSpacingStyle : IntegerStyle(), Serializable

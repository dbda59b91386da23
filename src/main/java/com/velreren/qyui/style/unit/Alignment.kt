/*
 * Lists the five alignment positions: left, right, center, top and bottom.
 */
package com.velreren.qyui.style.unit

enum class Alignment {
    LEFT, RIGHT, CENTER, TOP, BOTTOM
}

package com.velreren.qyui.style.theme

/**
 * Theme的上下文
 */
class ThemeContext

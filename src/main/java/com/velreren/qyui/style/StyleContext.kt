/*
 * Declares an empty class; StyleSet only checks whether one is attached.
 */
package com.velreren.qyui.style

public class StyleContext

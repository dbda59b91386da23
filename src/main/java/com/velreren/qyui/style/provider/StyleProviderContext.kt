/*
 * Declares an empty class with no fields and no behaviour.
 */
package com.velreren.qyui.style.provider

class StyleProviderContext {}

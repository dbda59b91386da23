/*
 * A marker type for a resource request, which Res holds for its V.
 */
package com.velreren.qyui.res

interface ResRequest<V>

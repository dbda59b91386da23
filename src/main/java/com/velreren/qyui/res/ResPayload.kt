/*
 * A marker type for resource payloads, which Res holds as ByteArray.
 */
package com.velreren.qyui.res

interface ResPayload<V>

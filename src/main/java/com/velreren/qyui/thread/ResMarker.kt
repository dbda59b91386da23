/*
 * An empty marker interface that declares no members.
 */
package com.velreren.qyui.thread

interface ResMarker

/*
 * Abstract response base whose metadata is a fresh, empty ObjectMetadata unless a caller passes
 * one in.
 */
package com.velreren.sdk.core

abstract class ResponseBase(var metadata: ObjectMetadata = ObjectMetadata())

/*
 * Abstract base for DeviceInfo and TokenInfo, with no members of its own.
 */
package com.velreren.security.fingerprint.entity;

public abstract class InfoBase {
}

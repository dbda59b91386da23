/*
 * Holds a single integer resource identifier; the private constructor prevents instantiation.
 */
package com.velreren.qyapm.agent;

public final class R$string {
  public static final int app_name = 2131755038;

  private R$string() {
  }
}

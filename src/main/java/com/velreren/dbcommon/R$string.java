/*
 * Holds one integer resource identifier; the private constructor blocks instantiation.
 */
package com.velreren.dbcommon;

public final class R$string {
  public static final int app_name = 2131755038;

  private R$string() {
  }
}

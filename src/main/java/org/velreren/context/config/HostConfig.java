/*
 * Returns fixed primary and backup host names for API requests.
 */
package org.velreren.context.config;

public class HostConfig {
  public static String getHost() {
    return "iface2.api.example";
  }

  public static String getBackupHost() {
    return "iface.api.example";
  }
}

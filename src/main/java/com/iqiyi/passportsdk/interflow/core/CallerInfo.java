package com.iqiyi.passportsdk.interflow.core;

/**
 * An app allowed to ask for a login through this one: its package, signature MD5, name, icon,
 * the least version that may ask, and its agent type.
 */
public class CallerInfo {
    public String pkgName;
    public String apkSign;
    public String appName;
    public String appIcon;
    public String miniVersion;
    public String agentType;
}

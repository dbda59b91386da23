package com.microsoft.codepush.react;

/*
 * Stand-in for CodePush (npm react-native-code-push), the over-the-air bundle updater; its update
 * server is not rebuilt. With no update installed, CodePush loads the bundle packaged in the
 * app's assets, and so does this.
 */
public final class CodePush {
    private static final String DEFAULT_JS_BUNDLE_NAME = "index.android.bundle";
    private static final String ASSETS_BUNDLE_PREFIX = "assets://";

    private CodePush() {
    }

    public static String getJSBundleFile() {
        return ASSETS_BUNDLE_PREFIX + DEFAULT_JS_BUNDLE_NAME;
    }
}

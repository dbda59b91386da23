/*
 * Configures React Native for this app: developer support is off, the JS bundle path comes from
 * CodePush, and the asset bundle and main module names are fixed. getPackages merges the
 * autolinked PackageList with this app's own modules and caches the result in the packages field.
 */
package com.calrovel.android.vrapp.startup;

import android.app.Application;

import com.facebook.react.PackageList;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.microsoft.codepush.react.CodePush;
import com.calrovel.android.libraries.passport.PassportManager;
import com.calrovel.android.libraries.pingback.PingbackModule;
import com.calrovel.android.libraries.socket.SocketModule;
import com.calrovel.android.libraries.ugc.UgcModule;
import com.calrovel.android.libraries.update.UpgradePackage;
import com.calrovel.android.libraries.util.UtilModule;

import java.util.List;

/**
 * @Description: 自定义 {ReactNativeHost}
 */
public class ReactNativeAppHost extends ReactNativeHost {
    private List<ReactPackage> packages;

    public ReactNativeAppHost(Application application) {
        super(application);
    }

    @Override
    public boolean getUseDeveloperSupport() {
        return false;
    }

    @Override
    protected String getJSBundleFile() {
        return CodePush.getJSBundleFile();
    }

    @Override
    protected List<ReactPackage> getPackages() {
        // The list is built on the first call and the same list is returned after that. Later
        // calls therefore get the same PassportManager instance and the same module objects
        // created below.
        if (packages != null) {
            return packages;
        }

        packages = new PackageList(this).getPackages();
        // The app's own modules are appended after the autolinked packages in the list that
        // PackageList returns.
        packages.add(PassportManager.getInstance());
        packages.add(new UgcModule());
        packages.add(new UtilModule());
        packages.add(new PingbackModule());
        packages.add(new UpgradePackage());
        packages.add(new SocketModule());

        return packages;
    }

    @Override
    protected String getBundleAssetName() {
        return "index.android.bundle";
    }

    @Override
    protected String getJSMainModuleName() {
        return "index";
    }
}

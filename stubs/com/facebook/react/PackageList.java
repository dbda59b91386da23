package com.facebook.react;

/*
 * Stand-in for the class React Native's Gradle plugin generates in an app build: the autolinked
 * packages. None of the JS app's native npm packages is built here, so only React Native's own
 * core package is listed.
 */

import com.facebook.react.shell.MainReactPackage;

import java.util.ArrayList;
import java.util.List;

public class PackageList {
    public PackageList(ReactNativeHost host) {
    }

    public ArrayList<ReactPackage> getPackages() {
        ArrayList<ReactPackage> packages = new ArrayList<>();
        packages.add(new MainReactPackage());
        return packages;
    }
}

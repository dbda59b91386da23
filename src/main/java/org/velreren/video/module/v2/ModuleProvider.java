package org.velreren.video.module.v2;

/**
 * Makes a module on first use.
 */
public interface ModuleProvider {
    Object provideModule(String moduleName);
}

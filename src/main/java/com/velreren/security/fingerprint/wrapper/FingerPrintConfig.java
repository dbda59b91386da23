/*
 * Read-only bundle of four pluggable collaborators (executor, user-info source, logger and
 * storage), assembled through the nested Builder and read back through getters. Builder setters
 * return the builder for chaining, and build() copies whatever was set. Any field left unset stays
 * null, and FingerPrintManager.configure passes it on to holders whose setters ignore null, so
 * their defaults remain.
 */
package com.velreren.security.fingerprint.wrapper;

import com.velreren.security.fingerprint.wrapper.user.UserInfoSource;
import com.velreren.security.fingerprint.wrapper.log.Logger;
import com.velreren.security.fingerprint.wrapper.executor.Executor2;
import com.velreren.security.fingerprint.wrapper.storage.Storage;

public class FingerPrintConfig {

    private Executor2 executor;
    private UserInfoSource userInfoSource;
    private Logger logger;
    private Storage storage;

    public Executor2 getExecutor() {
        return executor;
    }

    public UserInfoSource getUserInfoSource() {
        return userInfoSource;
    }

    public Logger getLogger() {
        return logger;
    }

    public Storage getStorage() {
        return storage;
    }

    /**
     * Private, so instances come only from Builder.build(). It copies the builder's four
     * references at that moment, so later setter calls on the same builder don't change this
     * config.
     */
    private FingerPrintConfig(Builder builder) {
        executor = builder.executor;
        storage = builder.storage;
        logger = builder.logger;
        userInfoSource = builder.userInfoSource;
    }

    public static final class Builder {

        private Executor2 executor;
        private UserInfoSource userInfoSource;
        private Logger logger;
        private Storage storage;

        public Builder() {
        }

        public Builder setExecutor(Executor2 executor) {
            this.executor = executor;
            return this;
        }

        public FingerPrintConfig build() {
            return new FingerPrintConfig(this);
        }

        public Builder setLogger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public Builder setStorage(Storage storage) {
            this.storage = storage;
            return this;
        }

        public Builder setUserInfoSource(UserInfoSource userInfoSource) {
            this.userInfoSource = userInfoSource;
            return this;
        }
    }
}

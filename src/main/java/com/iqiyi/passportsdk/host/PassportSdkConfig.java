/*
 * Gathers the collaborators the host gives the passport SDK (request config, HTTP executor,
 * session store, host API, user info, logger and navigator) into one object with final fields. The
 * constructor copies each Builder field once, so setter calls made on the Builder after build do
 * not reach a config already built.
 */
package com.iqiyi.passportsdk.host;

import com.iqiyi.passportsdk.host.request.HttpExecutor;

public class PassportSdkConfig {
    public final PassportConfig config;
    public final HttpExecutor httpExecutor;
    public final SessionStore session;
    public final PassportApi api;
    public final UserInfo userInfo;
    public final Logger logger;
    public final Navigator navigator;

    /**
     * Public, so a Builder can also be passed in directly; build does just that.
     */
    public PassportSdkConfig(Builder builder) {
        this.config = builder.config;
        this.httpExecutor = builder.httpExecutor;
        this.session = builder.session;
        this.api = builder.api;
        this.userInfo = builder.userInfo;
        this.logger = builder.logger;
        this.navigator = builder.navigator;
    }

    /**
     * Every collaborator has a setter; any that is not set stays null in the instance this
     * Builder builds.
     */
    public static class Builder {
        private PassportConfig config;
        private HttpExecutor httpExecutor;
        private SessionStore session;
        private PassportApi api;
        private UserInfo userInfo;
        private Logger logger;
        private Navigator navigator;

        /**
         * Each call makes a fresh instance from the current values, so one Builder can build
         * several configs that differ only by the setters called in between.
         */
        public PassportSdkConfig build() {
            return new PassportSdkConfig(this);
        }

        /**
         * Each setter replaces any earlier value and returns this Builder so calls can be chained.
         */
        public Builder setApi(PassportApi api) {
            this.api = api;
            return this;
        }

        public Builder setConfig(PassportConfig config) {
            this.config = config;
            return this;
        }

        public Builder setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
            return this;
        }

        public Builder setHttpExecutor(HttpExecutor httpExecutor) {
            this.httpExecutor = httpExecutor;
            return this;
        }

        public Builder setSession(SessionStore session) {
            this.session = session;
            return this;
        }

        public Builder setLogger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public Builder setNavigator(Navigator navigator) {
            this.navigator = navigator;
            return this;
        }
    }
}

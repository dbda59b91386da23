package com.iqiyi.passportsdk;

/**
 * Runs the held init once per holder instance, on the calling thread.
 */
public class PassportInitRunner {

    private static BasePassportInit started;

    public static synchronized void start() {
        BasePassportInit init = PassportInitHolder.instance;
        if (init != null && init != started) {
            started = init;
            init.realInit();
        }
    }
}

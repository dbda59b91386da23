/*
 * Default Logger that gates on a static flag and joins message arguments into one string. It
 * reuses a per-thread StringBuilder, so concurrent callers don't share a buffer.
 */
package com.velreren.security.fingerprint.wrapper.log;

class DefaultLogger implements Logger {
    /**
     * Nothing in this class assigns it, so it keeps Java's default false and isEnabled() reports
     * false.
     */
    private static boolean enabled;
    private ThreadLocal<StringBuilder> builders = new ThreadLocal<StringBuilder>() {

        @Override
        protected StringBuilder initialValue() {
            return new StringBuilder();
        }
    };

    /**
     * A null array yields "", and a single argument yields String.valueOf, so a lone null becomes
     * "null". With several arguments, null entries are skipped: ("a", null, 3) gives "a3". The
     * format argument of log() never reaches this method.
     */
    private String formatMessage(Object... msgs) {
        String messageString = "";
        if (msgs == null) {
            return messageString;
        } else if (msgs.length == 1) {
            return String.valueOf(msgs[0]);
        } else {
            StringBuilder builder = this.builders.get();
            if (builder != null) {
                builder.setLength(0);
            } else {
                builder = new StringBuilder();
            }

            Object[] items = msgs;
            int count = msgs.length;

            for(int i = 0; i < count; ++i) {
                Object msg = items[i];
                if (msg != null) {
                    try {
                        builder.append(String.valueOf(msg));
                    } catch (Exception ignored) {
                    }
                }
            }

            return builder.toString();
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void log(String format, Object... msgs) {
        if (this.isEnabled()) {
            // the formatted text is built but not written anywhere
            formatMessage(msgs);
        }
    }
}

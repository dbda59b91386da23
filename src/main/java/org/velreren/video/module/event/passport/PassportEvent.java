package org.velreren.video.module.event.passport;

/**
 * Posted on the app's event bus when the login state changes; type 2 is a logout.
 */
public class PassportEvent {
    public final int type;

    public PassportEvent(int type) {
        this.type = type;
    }
}

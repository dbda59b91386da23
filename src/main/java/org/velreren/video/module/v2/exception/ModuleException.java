package org.velreren.video.module.v2.exception;

/**
 * A misuse of the module bus (e.g. an oversized IPC parcel).
 */
public class ModuleException extends RuntimeException {
    public ModuleException(String message) {
        super(message);
    }
}

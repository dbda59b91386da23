package org.velreren.video.module.v2.exception;

/**
 * A failure inside the module bus, wrapping its cause.
 */
public class ModuleBizException extends RuntimeException {

    public ModuleBizException(Throwable cause) {
        super(cause);
    }
}

package org.velreren.basecore.storage;

/**
 * A storage directory that cannot be had (not mounted, not permitted).
 */
public class StorageException extends Exception {
    public StorageException(String message) {
        super(message);
    }
}

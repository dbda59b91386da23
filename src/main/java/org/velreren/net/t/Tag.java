package org.velreren.net.t;

/**
 * Marker type with no members; dispatchers receive it as their argument.
 */
public interface Tag {
}

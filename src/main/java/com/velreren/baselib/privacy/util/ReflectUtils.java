/*
 * Reads a field by name through reflection, either from a live object or, with no object, from a
 * class named by its text. The lookup starts at the wrapped type and walks up the superclass
 * chain, so the most derived declaration of a name is the one read. Every failure reaches the
 * caller as ReflectException: a missing class, a null target, a missing field, or an access error.
 */
package com.velreren.baselib.privacy.util;

import java.lang.reflect.Field;

/**
 * Reads (static or instance) fields by name, walking up the class hierarchy.
 */
public final class ReflectUtils {
    private final Class<?> type;
    private final Object target;

    private ReflectUtils(Class<?> type, Object target) {
        this.type = type;
        this.target = target;
    }

    public static ReflectUtils forClass(String className) throws ReflectException {
        try {
            // The target is null here, so only static fields can be read through this instance.
            return new ReflectUtils(Class.forName(className), null);
        } catch (ClassNotFoundException e) {
            throw new ReflectException(e);
        }
    }

    public static ReflectUtils wrap(Object target) throws ReflectException {
        if (target == null) {
            throw new ReflectException(new NullPointerException("target"));
        }
        // The runtime class is used rather than the declared type, so fields of subclasses are
        // found too.
        return new ReflectUtils(target.getClass(), target);
    }

    public Object getField(String name) throws ReflectException {
        // Stops at the first class that declares the name, so a subclass field hides a same-named
        // field higher up.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                // For a static field the target is ignored; for an instance field with a null
                // target this throws, and the error is wrapped below.
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException | RuntimeException e) {
                throw new ReflectException(e);
            }
        }
        // Reached only once the whole chain, up to Object, has no field of that name.
        throw new ReflectException(new NoSuchFieldException(name));
    }

    public static class ReflectException extends Exception {
        public ReflectException(Throwable cause) {
            super(cause);
        }
    }
}

package com.iqiyi.cable.process;

import java.lang.reflect.Modifier;

public class ClassChecks {

    /**
     * Validate the implementation class's qualifications:
     * - register class should be an interface
     * - implementation class should not be an interface
     * - should be public
     * - should be static if it is anonymous class, member class or local class
     * @param registerClass register class, must be an interface
     * @param implementationClass implementation class
     */
    public static void validateImplementation(Class<?> registerClass, Class<?> implementationClass) {
        if (!registerClass.isInterface()) {
            throw new IllegalArgumentException(registerClass.getName() + " should be interface");
        }

        if (implementationClass.isInterface()) {
            throw new IllegalArgumentException(implementationClass.getName() + " should not be interface");
        }

        // Checks the raw modifier bits, so a package-private or protected implementation is
        // rejected even when its interface is public.
        if ((implementationClass.getModifiers() & Modifier.PUBLIC) == 0) {
            throw new IllegalArgumentException(implementationClass.getName() + " should be public");
        }

        // Top-level classes skip this check. A non-static member, local or anonymous class needs
        // an enclosing instance to be constructed, so it fails here.
        if ((implementationClass.isAnonymousClass()
                || implementationClass.isMemberClass()
                || implementationClass.isLocalClass())
                && (implementationClass.getModifiers() & Modifier.STATIC) == 0) {
            throw new IllegalArgumentException(implementationClass.getName() + " should be static");
        }
    }

    /**
     * Throws IllegalStateException, not IllegalArgumentException, so a missing value surfaces as a
     * state error.
     */
    public static void checkNotNull(Object obj, String msg) {
        if (obj == null) {
            throw new IllegalStateException(msg);
        }
    }

}

/*
 * Produces placeholder values for any Java type: false for booleans, a zero of the matching type
 * for other primitives and their wrappers, an empty string, an empty array, and null for void.
 * When haveSubApi is set it also builds objects: a cached do-nothing dynamic proxy for interfaces,
 * a registered provider's instance, or a reflective no-arg instance. Each proxy method answers
 * with getDefault of its return type, so calls on a proxy return these placeholders instead of
 * doing work.
 */
package org.velreren.video.module.icommunication;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.velreren.video.module.utils.LogUtils;

// Default values and empty proxies for module API types
public class DefaultInstances {

    /**
     * Per-class instance sources that createDefault consults for concrete classes when haveSubApi
     * is true; when the map is null or lacks the class, reflection is used instead.
     */
    private static volatile Map<Class, Provider> sProviders;

    /**
     * Holds one proxy per interface, so repeated createProxy calls for the same interface return
     * the same object; it is read and written only inside the synchronized createProxy.
     */
    private static Map<Class, Object> sProxies;

    /**
     * Same as createDefault with haveSubApi false, so interfaces and other non-value classes come
     * back as null rather than as proxies or new instances.
     */
    public static Object getDefault(Class<?> clazz) {
        return createDefault(clazz, false);
    }

    public static Object createDefault(Class<?> clazz, boolean haveSubApi) {
        // Primitive types: void yields null, boolean yields false, and the other six get a boxed
        // zero of their own type, e.g. long.class gives 0L rather than the Integer 0.
        if (clazz.isPrimitive()) {
            if (clazz == void.class) {
                return null;
            } else if (clazz == boolean.class) {
                return false;
            } else {
                return zeroOf(clazz);
            }
        }

        if (clazz == String.class) {
            return "";
        } else if (clazz == Boolean.class) {
            return false;
        } else if (clazz == Byte.class || clazz == Character.class || clazz == Double.class ||
                clazz == Float.class || clazz == Integer.class || clazz == Long.class ||
                clazz == Short.class) {
            return zeroOf(clazz);
        } else if (clazz == Void.class) {
            return null;
        } else if (clazz.isArray()) {
            // Arrays of any component type, nested arrays included, come back empty with length
            // zero.
            return Array.newInstance(clazz.getComponentType(), 0);
        } else if (haveSubApi) {
            if (clazz.isInterface()) {
                // return empty proxy for interface
                return createProxy(clazz);
            } else if (sProviders != null && sProviders.containsKey(clazz)) {
                // return instance by provider
                return sProviders.get(clazz).get();
            } else {
                // Needs an accessible no-argument constructor; a missing one, an abstract class or
                // a throwing constructor is logged and yields null.
                try {
                    return clazz.newInstance();
                } catch (Exception e) {
                    LogUtils.e("EmptyModuleApi", e.getMessage());
                    return null;
                }
            }
        }

        // Reached for every non-value class when haveSubApi is false.
        return null;
    }

    public static synchronized <API> API createProxy(Class<API> clazz) {
        if (sProxies != null && sProxies.containsKey(clazz)) {
            return (API) sProxies.get(clazz);
        }

        // Proxy also routes toString, hashCode and equals to this handler, so a proxy prints as an
        // empty string, hashes to 0 and equals nothing, not even itself.
        Object proxy = Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[]{clazz}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                Class<?> clazz = method.getReturnType();
                // Uses getDefault rather than createDefault with true, so a method returning
                // another interface gives null instead of a nested proxy.
                return getDefault(clazz);
            }
        });

        if (sProxies == null) {
            sProxies = new HashMap<>();
        }
        sProxies.put(clazz, proxy);
        return (API) proxy;
    }

    /**
     * Boxes a zero of the exact type requested; int and Integer fall through to the final Integer
     * 0.
     */
    private static Object zeroOf(Class<?> clazz) {
        if (clazz == long.class || clazz == Long.class) return 0L;
        if (clazz == double.class || clazz == Double.class) return 0d;
        if (clazz == float.class || clazz == Float.class) return 0f;
        if (clazz == char.class || clazz == Character.class) return (char) 0;
        if (clazz == short.class || clazz == Short.class) return (short) 0;
        if (clazz == byte.class || clazz == Byte.class) return (byte) 0;
        return 0;
    }

    private interface Provider<TYPE> {
        TYPE get();
    }

}

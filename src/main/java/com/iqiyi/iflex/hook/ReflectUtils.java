/*
 * Reflection helpers that look up methods and fields, make them accessible, then invoke, read or
 * write them. The methods handle failure in three ways: some rethrow checked exceptions unchanged
 * through sneakyThrow without declaring them, some print the stack trace and return null or do
 * nothing, and some return null without printing. Lookups through getDeclaredMethod and
 * getDeclaredField only see members declared on the given class itself, not inherited ones;
 * invokePublicMethod is the only path that uses getMethod.
 */
package com.iqiyi.iflex.hook;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {

    /**
     * Parameter types come from the arguments' runtime classes, so passing Integer 5 looks for an
     * Integer parameter, not int, and a null argument throws NullPointerException; a null args
     * array searches for a no-argument method.
     */
    public static <T> T invokeMethod(
            Class clazz, String methodName, Object obj, Object... args) {
        Class<?>[] argsTypes = null;
        if (args != null) {
            argsTypes = new Class[args.length];
            for (int i = 0; i < args.length; ++i) {
                argsTypes[i] = args[i].getClass();
            }
        }
        Method method = findDeclaredMethod(clazz, methodName, argsTypes);
        try {
            // InvocationTargetException is rethrown as is, not unwrapped, so callers see the
            // wrapper rather than the target method's own exception.
            return (T) method.invoke(obj, args);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Use this variant when the runtime classes of the arguments do not match the declared
     * parameter types.
     */
    public static <T> T invokeMethodWithTypes(
            Class clazz, String methodName, Object obj,
            Class<?>[] argsTypes, Object... args) {
        Method method = findDeclaredMethod(clazz, methodName, argsTypes);
        try {
            return (T) method.invoke(obj, args);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw sneakyThrow(e);
        }
    }
    public static <T> T invokePublicMethod(
            Class clazz, String methodName, Object obj,
            Class<?>[] argsTypes, Object... args) {
        Method method = getPublicMethod(clazz, methodName, argsTypes);
        try {
            return (T) method.invoke(obj, args);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Takes obj before methodName, unlike invokeMethod, and catches every Exception, including the
     * undeclared checked ones rethrown below it, returning null instead.
     */
    public static <T> T invokeMethodQuietly(
            Class clazz, Object obj, String methodName, Object... args) {
        try {
            return invokeMethod(clazz, methodName, obj, args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * getMethod finds only public methods, inherited ones included.
     */
    private static Method getPublicMethod(Class clazz, String methodName, Class<?>[] argsTypes) {
        try {
            Method declaredMethod = clazz.getMethod(methodName, argsTypes);
            declaredMethod.setAccessible(true);
            return declaredMethod;
        } catch (NoSuchMethodException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Unlike findDeclaredMethod, a missing method is printed and returns null instead of being
     * thrown.
     */
    public static Method getDeclaredMethod(Class clazz, String methodName, Class<?>[] argsTypes) {
        try {
            Method declaredMethod = clazz.getDeclaredMethod(methodName, argsTypes);
            declaredMethod.setAccessible(true);
            return declaredMethod;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Method findDeclaredMethod(Class clazz, String methodName, Class<?>[] argsTypes) {
        try {
            Method declaredMethod = clazz.getDeclaredMethod(methodName, argsTypes);
            declaredMethod.setAccessible(true);
            return declaredMethod;
        } catch (NoSuchMethodException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * A missing field returns null; the stack trace is printed only when quiet is true.
     */
    public static Field getField(Class clazz, String fieldName, boolean quiet) {
        Field field = null;
        try {
            field = getDeclaredField(clazz, fieldName);
        } catch (Exception e) {
            // getDeclaredField rethrows NoSuchFieldException undeclared; anything else propagates
            if (!(e instanceof NoSuchFieldException)) {
                throw e;
            }
            if (quiet) {
                e.printStackTrace();
            }
        }
        return field;
    }

    public static Field getDeclaredField(Class clazz, String fieldName) {
        try {
            Field declaredField = clazz.getDeclaredField(fieldName);
            declaredField.setAccessible(true);
            return declaredField;
        } catch (NoSuchFieldException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The cast is unchecked, so a wrong T shows up as ClassCastException at the caller's
     * assignment, not here; a missing field or failed access gives null.
     */
    public static <T> T getFieldValueQuietly(Object obj, Class clazz, String fieldName, boolean quiet) {
        T value = null;
        Field field = getField(clazz, fieldName, quiet);
        if (field == null) {
            return null;
        }
        try {
            value = (T) field.get(obj);
        } catch (IllegalAccessException e) {
            if (quiet) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Missing fields and access failures propagate as undeclared checked exceptions.
     */
    public static <T> T getFieldValue(Object obj, Class clazz, String fieldName) {
        Field field = getDeclaredField(clazz, fieldName);
        try {
            return (T) field.get(obj);
        } catch (IllegalAccessException e) {
            throw sneakyThrow(e);
        }
    }

    public static void setFieldValue(Object obj, Class clazz, String fieldName, Object value) {
        // A missing field makes this a no-op after the stack trace is printed.
        Field field = getField(clazz, fieldName, true);
        if (field == null) return;
        try {
            field.set(obj, value);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes clazz before obj, the reverse of getFieldValue, and rethrows both lookup and access
     * failures.
     */
    public static Object getFieldValueOf(Class clazz, Object obj, String fieldName) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(obj);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw sneakyThrow(e);
        }
    }

    public static void setFieldValueOf(Class clazz, Object obj, String fieldName, Object value) {
        try {
            Field declaredField = clazz.getDeclaredField(fieldName);
            declaredField.setAccessible(true);
            declaredField.set(obj, value);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Expects a field that is already accessible; a null field or an access failure returns null.
     */
    public static <T> T getFieldValueFrom(Field field, Object value) {
        if (field == null) {
            return null;
        }
        try {
            return (T) field.get(value);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Rethrows a checked exception without wrapping or declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

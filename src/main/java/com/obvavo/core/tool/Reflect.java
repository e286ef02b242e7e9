/*
 * on() wraps a class, create() builds the instance and keeps it, and get() hands it out. Calling
 * get before create returns null.
 */
package com.obvavo.core.tool;

import java.lang.reflect.Constructor;

/**
 * Makes an object of a class through its no-argument constructor, a private one too.
 */
public class Reflect {
    private final Class<?> mClass;
    private Object mObject;

    private Reflect(Class<?> clazz) {
        mClass = clazz;
    }

    public static Reflect on(Class<?> clazz) {
        return new Reflect(clazz);
    }

    /**
     * setAccessible lets a private constructor run. Any reflective failure becomes an
     * IllegalStateException that names the class.
     */
    public Reflect create() {
        try {
            Constructor<?> constructor = mClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            mObject = constructor.newInstance();
            return this;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + mClass.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) mObject;
    }
}

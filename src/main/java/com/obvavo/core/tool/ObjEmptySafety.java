/*
 * Holds one volatile value. set replaces it in place, while map returns a new holder; the read
 * methods work on whatever value is current when called.
 */
package com.obvavo.core.tool;

import java.util.function.Function;

/**
 * Mutable holder of a value that may be absent.
 */
public class ObjEmptySafety<T> {
    private volatile T mValue;

    private ObjEmptySafety(T value) {
        mValue = value;
    }

    public static <T> ObjEmptySafety<T> ofNullable(T value) {
        return new ObjEmptySafety<>(value);
    }

    public static <T> ObjEmptySafety<T> createEmpty() {
        return new ObjEmptySafety<>(null);
    }

    public ObjEmptySafety<T> set(T value) {
        mValue = value;
        return this;
    }

    public T get() {
        return mValue;
    }

    public boolean isPresent() {
        return mValue != null;
    }

    /**
     * A null result of the mapper gives an empty holder.
     */
    public <R> ObjEmptySafety<R> map(Function<? super T, ? extends R> mapper) {
        // The volatile field is read once, so a concurrent set cannot turn the value null between
        // the check and the mapper call.
        T value = mValue;
        return new ObjEmptySafety<>(value == null ? null : mapper.apply(value));
    }

    public T orElse(T other) {
        T value = mValue;
        return value == null ? other : value;
    }

    public ObjEmptySafety<T> ifPresent(Enhance.Consumer<T> consumer) {
        T value = mValue;
        if (value != null) {
            consumer.accept(value);
        }
        return this;
    }

    /**
     * Returns this, so ifPresent and ifNotPresent chain to handle both cases of one holder.
     */
    public ObjEmptySafety<T> ifNotPresent(Runnable runnable) {
        if (mValue == null) {
            runnable.run();
        }
        return this;
    }
}

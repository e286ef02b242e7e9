/*
 * Static helpers that take the small callback interfaces declared here instead of
 * java.util.function types. Each helper stands alone; they share only RandomTool.sRandom and
 * LogTool.
 */
package com.obvavo.core.tool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Small collection helpers. filter and mapFilter change the given collection in place and return
 * it; forEach walks a copy, so a callee may change the collection while it is walked.
 */
public class Enhance {

    public interface Consumer<T> {
        void accept(T t);
    }

    public interface MapConsumer<K, V> {
        void accept(Map.Entry<K, V> entry);
    }

    public interface Predicate<T> {
        boolean test(T t);
    }

    public interface MapPredicate<K, V> {
        boolean test(K key, V value);
    }

    public static <T> void forEach(Collection<T> collection, Consumer<T> consumer) {
        for (T it : new ArrayList<>(collection)) {
            consumer.accept(it);
        }
    }

    public static <K, V> void forEach(Map<K, V> map, MapConsumer<K, V> consumer) {
        for (Map.Entry<K, V> entry : new ArrayList<>(map.entrySet())) {
            consumer.accept(entry);
        }
    }

    /**
     * Keeps the items the predicate accepts by removing the rest, so the collection must support
     * removal. The same object is returned for chaining.
     */
    public static <T, C extends Collection<T>> C filter(C collection, Predicate<T> predicate) {
        collection.removeIf(it -> !predicate.test(it));
        return collection;
    }

    public static <K, V, M extends Map<K, V>> M mapFilter(M map, MapPredicate<K, V> predicate) {
        map.entrySet().removeIf(entry -> !predicate.test(entry.getKey(), entry.getValue()));
        return map;
    }

    /**
     * Stops at the first match. Walking a copy lets the predicate change the collection without a
     * ConcurrentModificationException.
     */
    public static <T> boolean contains(Collection<T> collection, Predicate<T> predicate) {
        for (T it : new ArrayList<>(collection)) {
            if (predicate.test(it)) {
                return true;
            }
        }
        return false;
    }

    /**
     * One item drawn uniformly, or null from an empty collection.
     */
    public static <T> T random(Collection<T> collection) {
        List<T> list = new ArrayList<>(collection);
        // For three items, nextInt(3) yields 0, 1 or 2, each index equally likely.
        return list.isEmpty() ? null : list.get(RandomTool.sRandom.nextInt(list.size()));
    }

    /**
     * Catches any Throwable, Errors included, and only logs it, so the caller carries on as if the
     * runnable had returned.
     */
    public static void tryCatchRun(Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable throwable) {
            LogTool.e(Enhance.class.getSimpleName(), "tryCatchRun caught", throwable);
        }
    }
}

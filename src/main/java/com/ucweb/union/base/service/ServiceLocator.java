package com.ucweb.union.base.service;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * One shared instance per class, made on first use through its no-arg constructor, which may be
 * non-public.
 */
public final class ServiceLocator {
    private static final Map<Class<?>, Object> INSTANCES = new HashMap<Class<?>, Object>();

    /**
     * Synchronized on the class, so concurrent callers share one instance per type. A slow
     * constructor blocks every lookup while it runs.
     */
    public static synchronized <T> T get(Class<T> type) {
        Object instance = INSTANCES.get(type);
        if (instance == null) {
            try {
                Constructor<T> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                instance = constructor.newInstance();
            } catch (Exception e) {
                // Any failure, a missing no-arg constructor included, becomes unchecked. Nothing
                // is cached, so the next call tries again.
                throw new IllegalStateException("Cannot create " + type.getName(), e);
            }
            INSTANCES.put(type, instance);
        }
        return type.cast(instance);
    }
}

// Stand-in for the messaging SDK's entry point: one shared instance per service.
package com.netease.nimlib.sdk;

import java.util.HashMap;
import java.util.Map;

public final class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<>();

    public static <T> T getService(Class<T> service) {
        return service.cast(services.computeIfAbsent(service, type -> {
            try {
                return type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }));
    }
}

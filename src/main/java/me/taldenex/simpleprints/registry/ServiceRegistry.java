package me.taldenex.simpleprints.registry;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide service locator. SimplePrintsApp registers each service under its class TAG at
 * startup; callers look it up with the same key and cast it.
 */
public class ServiceRegistry {

    private static final Map<String, Object> services = new HashMap<>();

    public static void registerService(String key, Object service) {
        services.put(key, service);
    }

    public static Object getService(String key) {
        return services.get(key);
    }
}

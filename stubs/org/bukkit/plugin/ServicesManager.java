// Stand-in for the Paper API's ServicesManager: keeps the provider registered for each service,
// so that other plugins can look it up.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class ServicesManager {
    private final Map<Class<?>, Object> providers = new HashMap<>();

    public <T> void register(Class<T> service, T provider, JavaPlugin plugin, ServicePriority priority) {
        // Plugin and priority are ignored and a later provider replaces the earlier; Bukkit keeps
        // all and loads the highest priority.
        providers.put(service, provider);
    }

    public <T> T load(Class<T> service) {
        return service.cast(providers.get(service));
    }
}

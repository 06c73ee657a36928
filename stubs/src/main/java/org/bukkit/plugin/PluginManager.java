// Stand-in for Bukkit's PluginManager: the plugins by name, and event dispatch to @EventHandler methods.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public final class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler settings) {
    }

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    /**
     * Bukkit's PluginManager has no such method; here it is the only way a plugin becomes known.
     */
    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public List<Plugin> getPlugins() {
        return new ArrayList<>(plugins.values());
    }

    /**
     * Registers even for a disabled plugin, which Bukkit refuses by throwing an exception.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found here, while Bukkit also registers the private handler
        // methods that the listener's class declares.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler settings = method.getAnnotation(EventHandler.class);
            if (settings != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, method, settings));
            }
        }
    }

    public void unregisterEvents(Plugin plugin) {
        handlers.removeIf(handler -> handler.plugin() == plugin);
    }

    /**
     * Has no counterpart in Bukkit's PluginManager.
     */
    public int listenerCount(Plugin plugin) {
        return (int) handlers.stream().filter(handler -> handler.plugin() == plugin).count();
    }

    /** Calls the handlers of the event's type in priority order; ignoreCancelled ones skip a cancelled event. */
    public void callEvent(Event event) {
        List<Handler> matching = new ArrayList<>(handlers.stream()
                .filter(handler -> handler.method().getParameterTypes()[0].isInstance(event)).toList());
        matching.sort(Comparator.comparing(handler -> handler.settings().priority()));
        for (Handler handler : matching) {
            if (handler.settings().ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (IllegalAccessException | InvocationTargetException exception) {
                Throwable cause = exception instanceof InvocationTargetException ? exception.getCause() : exception;
                Logger.getLogger(handler.plugin().getName()).log(Level.SEVERE, "Could not pass event "
                        + event.getClass().getSimpleName() + " to " + handler.plugin().getName(), cause);
            }
        }
    }
}

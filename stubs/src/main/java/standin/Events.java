// Stand-in for the Paper server: the plug-in manager (plug-ins by name, listeners and event dispatch).
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class Events implements PluginManager {

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler info) { }

    private final List<JavaPlugin> plugins;
    private final List<Handler> handlers = new ArrayList<>();

    Events(List<JavaPlugin> plugins) { this.plugins = plugins; }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only methods the listener's own class declares are found, while Bukkit also takes the
        // public methods it inherits and refuses a plug-in that is not enabled.
        for (Method m : listener.getClass().getDeclaredMethods()) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            handlers.add(new Handler(plugin, listener, m, info));
        }
        // Stable sort: within a priority, registration order is kept.
        handlers.sort(Comparator.comparing(h -> h.info().priority()));
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public void callEvent(Event event) {
        for (Handler h : List.copyOf(handlers)) {
            if (!h.plugin().isEnabled() || !h.method().getParameterTypes()[0].isInstance(event)) continue;
            if (h.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                h.plugin().getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName()
                        + " to " + h.plugin().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

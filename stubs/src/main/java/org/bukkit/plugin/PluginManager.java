/* Stand-in for the Bukkit API: enables and disables plugins and hands the enabled ones events and commands. */
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

	private final Set<JavaPlugin> enabled = new LinkedHashSet<>();
	private final Map<Listener, JavaPlugin> listeners = new LinkedHashMap<>();

	/**
	 * Enabling again calls onEnable again here; Bukkit skips a plugin that is already enabled.
	 */
	public void enablePlugin(JavaPlugin plugin) {
		enabled.add(plugin);
		plugin.onEnable();
	}

	public void disablePlugin(JavaPlugin plugin) {
		if(enabled.remove(plugin))
			plugin.onDisable();
	}

	public void disablePlugins() {
		for (JavaPlugin plugin : new ArrayList<>(enabled))
			disablePlugin(plugin);
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.put(listener, plugin);
	}

	public void callEvent(Object event) {
		for (Map.Entry<Listener, JavaPlugin> entry : listeners.entrySet()) {
			if(!enabled.contains(entry.getValue()))
				continue;
			for (Method method : entry.getKey().getClass().getMethods()) {
				try {
					if(method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event))
						method.invoke(entry.getKey(), event);
				}
				catch (ReflectiveOperationException e) { e.printStackTrace(); }
			}
		}
	}

	public void dispatchCommand(CommandSender sender, String line) {
		String[] words = line.trim().split(" +");
		for (JavaPlugin plugin : enabled) {
			if(plugin.getDescription().getCommands().containsKey(words[0])) {
				// The result of onCommand is ignored here; Bukkit shows the usage text when it is
				// false.
				plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
				return;
			}
		}
		sender.sendMessage("Unknown command: " + words[0]);
	}
}

/* Stand-in for the Bukkit API: the static entry to the stand-in server's players, plugins and tasks. */
package org.bukkit;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Bukkit {

	static final Map<String, Player> players = new ConcurrentHashMap<>();
	private static final PluginManager pluginManager = new PluginManager();
	private static final BukkitScheduler scheduler = new BukkitScheduler();
	private static final CommandSender console = new CommandSender() {

		public void sendMessage(String message) {
			System.out.println(message);
		}

		public boolean hasPermission(String permission) {
			return true;
		}

		public String getName() {
			return "CONSOLE";
		}
	};

	public static PluginManager getPluginManager() {
		return pluginManager;
	}

	public static CommandSender getConsoleSender() {
		return console;
	}

	public static Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	public static BukkitScheduler getScheduler() {
		return scheduler;
	}

	// The player of that name, else an online player whose name starts with it
	public static Player getPlayer(String name) {
		String start = name.toLowerCase();
		if(players.containsKey(start))
			return players.get(start);
		for (String key : players.keySet())
			if(key.startsWith(start))
				return players.get(key);
		return null;
	}
}

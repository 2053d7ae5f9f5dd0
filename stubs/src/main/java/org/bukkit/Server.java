/* Stand-in for a Bukkit server: loads plugins/*.jar by their plugin.yml and runs the lines typed at its console. */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

	public static void main(String[] args) throws Exception {
		File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars)
			load(new URLClassLoader(new URL[] { jar.toURI().toURL() }));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");)
			run(line);
		stop();
		System.exit(0);
	}

	// Creates and enables the plugin that the plugin.yml seen by this class loader names
	public static void load(ClassLoader loader) throws Exception {
		String main = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml")).getMain();
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(main).getDeclaredConstructor().newInstance();
		Bukkit.getScheduler().runOnServerThread(() -> Bukkit.getPluginManager().enablePlugin(plugin));
	}

	// join NAME, op NAME, as NAME COMMAND LINE, or a command typed at the console
	public static void run(String line) throws Exception {
		String[] words = (line.trim() + " ").split(" +", 3);
		Bukkit.getScheduler().runOnServerThread(() -> {
			if(words[0].equals("join")) {
				Player player = new Player(words[1]);
				Bukkit.players.put(words[1].toLowerCase(), player);
				Bukkit.getPluginManager().callEvent(new PlayerJoinEvent(player));
			}
			else if(words[0].equals("op"))
				Bukkit.getPlayer(words[1]).setOp(true);
			else if(words[0].equals("as"))
				Bukkit.getPluginManager().dispatchCommand(Bukkit.getPlayer(words[1]), words[2]);
			else
				Bukkit.getPluginManager().dispatchCommand(Bukkit.getConsoleSender(), line);
		});
	}

	public static void stop() throws Exception {
		Bukkit.getScheduler().runOnServerThread(() -> Bukkit.getPluginManager().disablePlugins());
	}
}

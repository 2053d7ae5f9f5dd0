/*
 * Writes a default config.yml with database and message settings when the plugin's data folder has
 * none, and serves it to the other classes. The constructor sets the shared static file, so it
 * must run before any call to get().
 */
package dev.renrolin.coins;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;

public class Config {

	public static File file;
	private Main pl;

	public Config(Main plugin) {
		this.pl = plugin;
		file = new File(pl.getDataFolder(), "config.yml");
		// An existing file is left untouched, so values a server owner edited survive restarts.
		if(!file.exists()) {
			YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
			cfg.set("database.sql.name", "database");
			cfg.set("database.sql.pass", "password");
			cfg.set("database.sql.user", "root");
			cfg.set("database.sql.host", "127.0.0.1");
			cfg.set("database.sql.table", "CoinsLite");
			
			cfg.set("settings.mainprefix", "&aCoins Lite &7| ");
			cfg.set("settings.coinsprefix", "&f&lCoins");
			cfg.set("settings.coinsmessage", "&7You have &c&l{coins} &7Coins");
			try {
				cfg.save(file);
			}
			catch (IOException e) { e.printStackTrace(); }
		}
	}
	
	/**
	 * Rereads the file from disk on every call, so edits take effect without a restart, but every
	 * lookup costs a file load.
	 */
	public static YamlConfiguration get() {
		return YamlConfiguration.loadConfiguration(file);
	}
}

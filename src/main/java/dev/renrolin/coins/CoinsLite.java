package dev.renrolin.coins;

import org.bukkit.command.CommandSender;

public class CoinsLite {

	// The balance that the plugin holds for the sender; 0 where it holds none, as for the console
	public static int getCoins(CommandSender s) {
		return Main.instance.coins.getOrDefault(s, 0);
	}
}

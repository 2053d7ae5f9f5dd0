package dev.renrolin.coins;

import org.bukkit.command.CommandSender;

public class CoinsLite {

	// 0 where the plugin holds no balance, as for the console
	public static int getCoins(CommandSender s) {
		return Main.instance.coins.getOrDefault(s, 0);
	}
}

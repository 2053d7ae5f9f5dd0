/* Stand-in for the Bukkit API: colour and format codes in chat. */
package org.bukkit;

public class ChatColor {

	public static String translateAlternateColorCodes(char altColorChar, String text) {
		return text.replace(altColorChar, '§');
	}
}

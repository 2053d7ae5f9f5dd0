/* Stand-in for the Bukkit API: a command that a plugin's plugin.yml lists. */
package org.bukkit.command;

public class Command {
}

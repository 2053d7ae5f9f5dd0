/*
 * Runs the coin plugin: enabling writes default config, opens the database connection, creates the
 * coin table and gives every online player a row and cached balance, and joining does the same for
 * one player. Two player-keyed maps cache balances: cs is the last value read from the database,
 * coins the value updateCoins writes back. Commands turn transfers, grants and deductions into SQL
 * updates run on a delayed main-thread task, then refresh each online player's cache through
 * updateCoins. Disabling saves each online player's balance before closing the connection.
 */
package dev.renrolin.coins;

import java.sql.Connection;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

    public static MySQL mysql;
	public static Main instance;
	/**
	 * Balance that updateCoins writes to the database; replaced by the database value whenever
	 * that value differs from cs.
	 */
	public ConcurrentHashMap<Player, Integer> coins = new ConcurrentHashMap<>();
	/**
	 * Last balance read from the database per player, compared by updateCoins to detect changes
	 * made directly in the table.
	 */
	public ConcurrentHashMap<Player, Integer> cs = new ConcurrentHashMap<>();
	/**
	 * Fixed console prefix with & turned into § colour codes; it does not follow
	 * settings.mainprefix.
	 */
	public static String prefix = "&aCoins Lite &7| ".replace("&", "§");
	public static String m;
	public Connection c=null;
	private String driver;

	private String connectionString;

	// CONFIGURATIONS
	public static void configurations() {
		Config.get().getString("database.sql.name");
		Config.get().getString("database.sql.pass");
		Config.get().getString("database.sql.user");
		Config.get().getString("database.sql.host");
		Config.get().getString("database.sql.table");
		Config.get().getString("settings.mainprefix");
		Config.get().getString("settings.coinsprefix");
		Config.get().getString("settings.coinsmessage");
		// The port is fixed at 3306; host, database name, user and password come from the config,
		// each through a fresh file load.
		mysql = new MySQL(Config.get().getString("database.sql.host"),
 					  3306, 
 						Config.get().getString("database.sql.name"), Config.get().getString("database.sql.user"), Config.get().getString("database.sql.pass"));
		mysql.open();
	}

	// Escapes a value for use inside a single-quoted SQL string literal
	private static String sqlEscape(String value) {
		// Doubles backslashes and single quotes, e.g. O'Brien becomes O''Brien and a\b becomes
		// a\\b.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	public void onEnable() {
		instance = this;
		// Registering this instance as a listener is what makes onJoin receive join events.
		Bukkit.getPluginManager().registerEvents(this, this);
		// Must precede configurations(), because Config.get reads the static file this constructor
		// sets.
		new Config(this);
		configurations();
			
		    Bukkit.getConsoleSender().sendMessage("");
		    Bukkit.getConsoleSender().sendMessage(prefix + " §fEnabling §aCoins Lite §fv" + this.getDescription().getVersion());
		    Bukkit.getConsoleSender().sendMessage(prefix + " §fCreated by §eSampleDev@ExampleStudio");
		    Bukkit.getConsoleSender().sendMessage("");
			Bukkit.getConsoleSender().sendMessage(prefix + " §cYou are not permitted to decompile or anyhow editing your plugin");
			Bukkit.getConsoleSender().sendMessage(prefix + " §cand/or publishing it as yours!");
		    Bukkit.getConsoleSender().sendMessage("");
		
			
			// Without a connection the plugin disables itself, so no table or player rows are
			// touched.
			if(!mysql.isConnected())

	        {
				Bukkit.getConsoleSender().sendMessage(prefix + " §cConnection to database failed. Please check your config!");
				Bukkit.getConsoleSender().sendMessage(prefix + " §7In order for this plugin to work, you need database!");
				Bukkit.getConsoleSender().sendMessage(" ");
				Bukkit.getConsoleSender().sendMessage(prefix + " §cDisabling...");
				Bukkit.getPluginManager().disablePlugin(this);
	        }
	        else
	        {
	            // The unique username key is what lets the INSERT IGNORE statements below skip
	            // players that already have a row.
	            mysql.query("CREATE TABLE IF NOT EXISTS `" + Config.get().getString("database.sql.table") + "` ( `username` varchar(100) NOT NULL, `coins` int(16) NOT NULL, UNIQUE KEY `username` (`username`) ) ENGINE=InnoDB DEFAULT CHARSET=latin1;");
	            Bukkit.getConsoleSender().sendMessage(prefix + " §7§l§m----------------------------------------------");
	            Bukkit.getConsoleSender().sendMessage(" ");
	            Bukkit.getConsoleSender().sendMessage(prefix + " §7Database is §aConnected.");
	            Bukkit.getConsoleSender().sendMessage(prefix + " §7Plugin version: §a" + instance.getDescription().getVersion());
	            Bukkit.getConsoleSender().sendMessage(prefix + " §7Plugin hase been: §a§lEnabling");
	            Bukkit.getConsoleSender().sendMessage(prefix + " §7Plugin programing by: §e§lSampleDev@ExampleStudio");
	            Bukkit.getConsoleSender().sendMessage(" ");
	            Bukkit.getConsoleSender().sendMessage(prefix + " §7§l§m----------------------------------------------"); 
	             
	            // Players online while the plugin enables produce no join event here, so they get
	            // their row and cache now.
	            for (final Player p : Bukkit.getOnlinePlayers())
	            {
	      		    // Inserts a zero balance only for a new username; for an existing one the
	      		    // unique key makes it do nothing.
	      		    mysql.query("INSERT IGNORE INTO `" + Config.get().getString("database.sql.table") + "` (`username`, `coins`) VALUES ('" + sqlEscape(p.getName()) + "', '0');");
					// Loading runs off the main thread; loadCoins checks isOnline first in case
					// the player left in the meantime.
					Bukkit.getScheduler().runTaskAsynchronously(this, new Runnable() {
						
						@Override
						public void run() {
							loadCoins(p);
						}
					});
	            }
	        }
	 }
    public static MySQL getMySQL() {
        return mysql;
    }
	
	/**
	 * Balances live only in the maps, so each online player's value is written back before the
	 * connection closes.
	 */
	public void onDisable() {
        for (Player p : Bukkit.getOnlinePlayers())
        {
            updateCoins(p);
        }
        mysql.close();
    }
	  
    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        // Same zero-balance insert as in onEnable, after which the balance loads directly in the
        // join handler.
        mysql.query("INSERT IGNORE INTO `" + Config.get().getString("database.sql.table") + "` (`username`, `coins`) VALUES ('" + sqlEscape(e.getPlayer().getName()) + "', '0');");
        loadCoins(e.getPlayer());
    }
	  
    public void loadCoins(Player p) {
        // Offline players are skipped so neither map gains an entry for someone who has left.
        if (p.isOnline()) {
            int c = mysql.getValue(p);
            coins.put(p, Integer.valueOf(c));
            cs.put(p, Integer.valueOf(c));
        }
    }
	  
    public void updateCoins(Player p) {
        int c = mysql.getValue(p);
        // cs.get(p) is unboxed, so the player needs an entry from loadCoins first. If the database
        // changed since the last read, the database wins: cs 10, coins 15, database 20 sets both
        // maps to 20 and writes 20; database still 10 leaves coins at 15 and writes 15.
        if (instance.cs.get(p) != c) {
            instance.cs.put(p, Integer.valueOf(c));
            instance.coins.put(p, Integer.valueOf(c));
        }
        // Writes whichever value coins holds after the comparison above.
        mysql.setValue(p, (coins.get(p)).intValue());
    }
	  
    @Override
	public boolean onCommand(final CommandSender s, Command cmd, String label, String[] args)
    {    					
			// With no arguments a player sees the configured message with {coins} filled in, while
			// console gets usage lines for add and remove.
			if(args.length == 0)
			{
				s.sendMessage("");
				s.sendMessage("");
				if(s instanceof Player)
				s.sendMessage(ChatColor.translateAlternateColorCodes('&', Config.get().getString("settings.mainprefix")) +  " " + ChatColor.translateAlternateColorCodes('&', Config.get().getString("settings.coinsmessage") .replace("{coins}", String.valueOf(CoinsLite.getCoins(s)))));
				else
				{
				s.sendMessage("     " + ChatColor.translateAlternateColorCodes('&', Config.get().getString("settings.mainprefix")) + " §7is supported on console sender");
				s.sendMessage("     " + ChatColor.translateAlternateColorCodes('&', Config.get().getString("settings.mainprefix")) + " §7use /coins add <playername> <coinsbalance>");
				s.sendMessage("     " + ChatColor.translateAlternateColorCodes('&', Config.get().getString("settings.mainprefix")) + " §7use /coins remove <playername> <coinsbalance>");
				s.sendMessage(" ");
				}
			}
			else if((args.length == 1) && (args[0].equalsIgnoreCase("convert")))
			{
				// convert without a target and amount only prints usage.
				s.sendMessage(ChatColor.translateAlternateColorCodes('&', (Config.get().getString("settings.mainprefix"))) + " " + "§7use /coins convert <username> <coins>");
			}
			else if((args.length == 3) && (args[0].equalsIgnoreCase("convert")))
			{
				// Transfers coins from the sender to an online player; the amount must be positive
				// and no more than the sender's balance from CoinsLite.getCoins.
				if(s.hasPermission("coinslite.convert"))
				{
					final String username = args[1];
					    try {
						// Looks only among online players; a null result leads to the
						// not-registered message inside the task.
						final Player p = Bukkit.getPlayer(args[1]);
						// A non-numeric amount throws here and is caught below, echoing the typed
						// amount back as invalid.
						final int coins = Integer.parseInt(args[2]);
						// Checks and updates run on the main thread 10 ticks later, so the replies
						// arrive after that delay.
						Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
							
							@Override
							public void run() {
								// Zero and negative amounts both end here.
								if(coins > 0)
								{
									if(CoinsLite.getCoins(s) >= coins)
									{
										if(p != null)
										{
											s.sendMessage(ChatColor.translateAlternateColorCodes('&', (Config.get().getString("settings.mainprefix"))) + " " + "§7Sended to" + "§e " + username + " " + "§c§l" + coins + " " +
										    ChatColor.translateAlternateColorCodes('&',Config.get().getString("settings.coinsprefix")));
											p.sendMessage(ChatColor.translateAlternateColorCodes('&', Config.get().getString("settings.mainprefix") + " §7You were sent §c§l" + coins +
										    " §7Coins from » §c" + s.getName()));
										    // The target is credited first; the debit below runs
										    // only when the sender is a player.
										    mysql.query("UPDATE " + Config.get().getString("database.sql.table") + " SET coins = coins + '" + coins + "' WHERE username = '" + sqlEscape(p.getName()) + "'");
										    if(s instanceof Player)
										    mysql.query("UPDATE " + Config.get().getString("database.sql.table") + " SET coins = coins - '" + coins + "' WHERE username = '" + sqlEscape(s.getName()) + "'");
										    // Refreshes every online player's cache so the maps
										    // pick up the SQL changes just made.
										    for (Player p : Bukkit.getOnlinePlayers()) {
										    	updateCoins(p);
										    }
										}
										else
										{
											s.sendMessage("§7Player §c" + username + " §7not registered in the database.");
										}
									}
									else
									s.sendMessage("§cYou do not have enough or enough coin.");
								}
								else
								s.sendMessage("§cThe number of coins can not be §f0§c.");
							}
						}, 10L);
					} catch (Exception e1) 
						{
						  e1.printStackTrace();
						  s.sendMessage("§cThe number of coins can not be §f" + args[2] + "§c.");
						}
				}
				else
				s.sendMessage(ChatColor.translateAlternateColorCodes('&', (Config.get().getString("settings.mainprefix")) + " " + "§7You don't have permissions to this command!"));
			}
			else if(args.length == 0)
			{
				s.sendMessage(ChatColor.translateAlternateColorCodes('&', (Config.get().getString("settings.mainprefix"))) + "/coins add <username> <coins>");
			}
	        else if ((args.length == 3) && (args[0].equalsIgnoreCase("add")))
	        {
	        	if(s.hasPermission("coinslite.admin.addcoins"))
	        	{
				  final String username = args[1];	
				  
				    try {
						final Player p = Bukkit.getPlayer(args[1]);
						// Parsing then formatting keeps only a valid int, e.g. 007 becomes 7; the
						// result is still escaped in the query.
						final String coins = String.valueOf(Integer.parseInt(args[2]));
						
						 // The confirmation below is sent at once, before this delayed update has
						 // run.
						 Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
								
								@Override
								public void run() {
									    // Uses the online player's exact name when found, else the
									    // typed username, so offline players with a row can be
									    // credited; a name with no row matches nothing.
									    mysql.query("UPDATE " + Config.get().getString("database.sql.table") + " SET coins = coins + '" + sqlEscape(coins) + "' WHERE username = '" + sqlEscape(p != null ? p.getName() : username) + "'");
									    for (Player p : Bukkit.getOnlinePlayers()) {
									    	updateCoins(p);
									    }
								}
						 }, 10L);
					    	
						   s.sendMessage(ChatColor.translateAlternateColorCodes('&', (Config.get().getString("settings.mainprefix"))) + " " + "§7Added to" + "§e " + username + " " + "§c§l" + coins + " " + 
						   ChatColor.translateAlternateColorCodes('&', Config.get().getString("settings.coinsprefix")));
						   // Only an online target gets a message.
						   if(p != null)
						   p.sendMessage(ChatColor.translateAlternateColorCodes('&', (Config.get().getString("settings.mainprefix")) + " " + "§7You have been added §c§l" + coins + " §7coins"));
				    }
				    catch (Exception e1)
				    {
				      e1.printStackTrace();
				      s.sendMessage("§cThe number of coins can not be §f" + args[2] + "§c.");
				    }
	        	}
	        	else
	        	s.sendMessage("§4§lError §7You don't have permissions to this command!");
	        }
	        else if ((args.length == 3) && (args[0].equalsIgnoreCase("remove")))
	        {
	        	// Mirrors the add branch, subtracting the amount instead of adding it.
	        	if(s.hasPermission("coinslite.admin.removecoins"))
	        	{
				  final String username = args[1];	
				  
				    try {
						final Player p = Bukkit.getPlayer(args[1]);
						final String coins = String.valueOf(Integer.parseInt(args[2]));
						
						 Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
								
								@Override
								public void run() {
									    // Same name choice as in add: online player's exact name,
									    // otherwise the typed username.
									    mysql.query("UPDATE " + Config.get().getString("database.sql.table") + " SET coins = coins - '" + sqlEscape(coins) + "' WHERE username = '" + sqlEscape(p != null ? p.getName() : username) + "'");
									    for (Player p : Bukkit.getOnlinePlayers()) {
									    	updateCoins(p);
									    }
								}
						 }, 10L);
					    	
						   s.sendMessage(ChatColor.translateAlternateColorCodes('&', (Config.get().getString("settings.mainprefix"))) + " " + "§7Removed from" + "§e " + username + " " + "§c§l" + coins + " " + 
						   ChatColor.translateAlternateColorCodes('&', Config.get().getString("settings.coinsprefix")));
						   // Only an online target gets a message.
						   if(p != null)
						   p.sendMessage(ChatColor.translateAlternateColorCodes('&', (Config.get().getString("settings.mainprefix")) + " " + "§7You have been removed §c§l" + coins + " §7coins"));
				    }
				    catch (Exception e1)
				    {
				      e1.printStackTrace();
				      s.sendMessage("§cThe number of coins can not be §f" + args[2] + "§c.");
				    }
	        	}
	        	else
	        	s.sendMessage("§4§lError §7You don't have permissions to this command!");
	        }
	        // Returning true for every input keeps the server from printing the command's usage
	        // text, even for unknown subcommands.
	        return true;
    }
}

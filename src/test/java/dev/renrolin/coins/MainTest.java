package dev.renrolin.coins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Each test starts the plugin on the stand-in server against MariaDB
class MainTest {

	static final ByteArrayOutputStream out = new ByteArrayOutputStream();
	static Connection db;

	@BeforeAll
	static void connect() throws Exception {
		// Sends every println from the plugin, the players and the console into out; autoflush
		// makes each message visible at once.
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/database", "root", "password");
	}

	@BeforeEach
	void start() throws Exception {
		// Dropping the table and deleting the config makes each load behave like a first install;
		// Config.file is null until a first load has set it, which is why it is checked.
		db.createStatement().execute("DROP TABLE IF EXISTS CoinsLite");
		if(Config.file != null)
			Config.file.delete();
		load();
		// Clears the start-up messages so that shows sees only what the test causes; tests that
		// check start-up output stop and load again.
		out.reset();
	}

	@AfterEach
	void stop() throws Exception {
		Server.stop();
	}

	static void load() throws Exception {
		Server.load(MainTest.class.getClassLoader());
		settle();
	}

	// Waits for the tasks due in 10 ticks, then for the async ones
	static void settle() throws Exception {
		CompletableFuture<Void> done = new CompletableFuture<>();
		// The sync task waits 11 ticks (550 ms in the scheduler), one tick after the 10-tick
		// tasks, and only then queues on the single async thread, so done completes after any
		// async work queued before it.
		Bukkit.getScheduler().scheduleSyncDelayedTask(null, () -> Bukkit.getScheduler().runTaskAsynchronously(null, () -> done.complete(null)), 11);
		done.get();
	}

	static void run(String... lines) throws Exception {
		for (String line : lines)
			Server.run(line);
		settle();
	}

	// Each message is in the output, where the main prefix stands as "|"
	static void shows(String... messages) {
		for (String message : messages)
			assertTrue(out.toString(StandardCharsets.UTF_8).replace("§aCoins Lite §7|", "|").contains(message), message);
	}

	static void insert(String name, int coins) throws Exception {
		PreparedStatement st = db.prepareStatement("INSERT INTO CoinsLite VALUES (?, ?)");
		st.setString(1, name);
		st.setInt(2, coins);
		st.executeUpdate();
	}

	static int coins(String name) throws Exception {
		PreparedStatement st = db.prepareStatement("SELECT coins FROM CoinsLite WHERE username = ?");
		st.setString(1, name);
		ResultSet rs = st.executeQuery();
		// Fails the test when the name has no row, rather than falling back to a default.
		assertTrue(rs.next(), name);
		return rs.getInt(1);
	}

	static int held(String name) {
		// Reads the plugin's in-memory balance, not the database row.
		return CoinsLite.getCoins(Bukkit.getPlayer(name));
	}

	@Test
	void startLoadsEachOnlinePlayer() throws Exception {
		// Stops the plugin that the setup started, so that Ann joins while it is off and the next
		// load has to pick her up from the online players.
		Server.stop();
		run("join Ann");
		load();
		shows("Database is §aConnected.", "Plugin version: §a1.0");
		assertEquals(0, coins("Ann"));
		assertEquals(0, Main.instance.coins.get(Bukkit.getPlayer("Ann")));
	}

	@Test
	void startWithoutTheDatabaseDisablesThePlugin() throws Exception {
		Server.stop();
		// Config.file exists from the setup's load, so a wrong password here makes the next load
		// fail to connect.
		YamlConfiguration cfg = YamlConfiguration.loadConfiguration(Config.file);
		cfg.set("database.sql.pass", "wrong");
		cfg.save(Config.file);
		load();
		run("coins", "join Cid");
		// Unknown command shows that the plugin ended up disabled, since commands reach only
		// enabled plugins.
		shows("Connection to database failed", "Unknown command: coins");
		assertNull(Main.instance.coins.get(Bukkit.getPlayer("Cid")));
	}

	@Test
	void joinAddsANewNameAndLoadsAKnownOne() throws Exception {
		insert("Dan", 7);
		run("join Dan", "join Eve");
		assertEquals(7, coins("Dan"));
		assertEquals(0, coins("Eve"));
		assertEquals(7, held("Dan"));
		assertEquals(0, Main.instance.coins.get(Bukkit.getPlayer("Eve")));
	}

	@Test
	void stopWritesEachBalanceBack() throws Exception {
		run("join Fay");
		// Only the in-memory balance changes, so 42 can reach the row only through the write made
		// on disable.
		Main.instance.coins.put(Bukkit.getPlayer("Fay"), 42);
		Server.stop();
		assertEquals(42, coins("Fay"));
	}

	@Test
	void coinsShowsTheBalanceOrTheConsoleHelp() throws Exception {
		insert("Gus", 12);
		run("join Gus", "as Gus coins", "coins");
		shows("[Gus] |  §7You have §c§l12 §7Coins", "§7use /coins remove <playername> <coinsbalance>");
	}

	@Test
	void convertAloneShowsItsUsage() throws Exception {
		run("coins convert");
		shows("§7use /coins convert <username> <coins>");
	}

	@Test
	void convertMovesCoinsToAnOnlinePlayer() throws Exception {
		insert("Hal", 10);
		// Iv is a name prefix that getPlayer resolves to Ivy, while Hal's message repeats the
		// typed Iv; Hal goes from 10 - 3 = 7.
		run("join Hal", "join Ivy", "op Hal", "as Hal coins convert Iv 3");
		assertEquals(7, coins("Hal"));
		assertEquals(3, coins("Ivy"));
		assertEquals(7, held("Hal"));
		assertEquals(3, held("Ivy"));
		shows("[Hal] |  §7Sended to§e Iv §c§l3 §f§lCoins", "[Ivy] |  §7You were sent §c§l3 §7Coins from » §cHal");
	}

	@Test
	void convertRefusesWhatItCannotSend() throws Exception {
		insert("Jon", 5);
		// Kim is not op, 0 is refused, 6 is more than Jon's 5, and Nobody has no row, so both
		// balances end unchanged.
		run("join Jon", "join Kim", "as Kim coins convert Jon 1", "op Jon", "as Jon coins convert Kim 0", "as Jon coins convert Kim 6", "as Jon coins convert Kim 0.5", "as Jon coins convert Nobody 1");
		shows("[Kim] |  §7You don't have permissions to this command!", "[Jon] §cThe number of coins can not be §f0§c.",
				"[Jon] §cYou do not have enough or enough coin.", "[Jon] §7Player §cNobody §7not registered in the database.");
		assertEquals(5, coins("Jon"));
		assertEquals(0, coins("Kim"));
	}

	@Test
	void addAndRemoveMoveAPlayersCoins() throws Exception {
		// Lea ends at 10 - 4 = 6; her own add fails because she is not op, so it changes nothing.
		run("join Lea", "join Max", "op Max", "coins add Lea 10", "as Max coins remove Lea 4", "as Lea coins add Lea 5");
		assertEquals(6, coins("Lea"));
		assertEquals(6, held("Lea"));
		shows("§7Added to§e Lea §c§l10 §f§lCoins", "[Lea] |  §7You have been added §c§l10 §7coins",
				"[Max] |  §7Removed from§e Lea §c§l4 §f§lCoins", "[Lea] |  §7You have been removed §c§l4 §7coins",
				"[Lea] §4§lError §7You don't have permissions to this command!");
	}
}

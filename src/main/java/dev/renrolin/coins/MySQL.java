/*
 * Keeps one JDBC connection to a MySQL database, and reads and writes a player's coin balance by
 * player name in the table that the config names under database.sql.table. Call open before query,
 * getValue or setValue. Each of them uses the connection field, which stays null if connecting
 * failed. Errors are printed rather than thrown, so getValue returns 0 both for a name with no row
 * and for a read that failed.
 */
package dev.renrolin.coins;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.bukkit.entity.Player;

public class MySQL {

	private String url;
	private String user;
	private String password;
	private Connection connection;

	public MySQL(String host, int port, String database, String user, String password) {
		this.url = "jdbc:mysql://" + host + ":" + port + "/" + database;
		this.user = user;
		this.password = password;
	}

	public void open() {
		try {
			connection = DriverManager.getConnection(url, user, password);
		}
		catch (SQLException e) { System.out.println("Could not connect to the database: " + e.getMessage()); }
	}

	/**
	 * This is true once open has succeeded, and it stays true after close, because the field is
	 * never reset.
	 */
	public boolean isConnected() {
		return connection != null;
	}

	public void close() {
		try {
			if(isConnected())
				connection.close();
		}
		catch (SQLException e) { e.printStackTrace(); }
	}

	public void query(String sql) {
		try (Statement st = connection.createStatement()) {
			st.execute(sql);
		}
		catch (SQLException e) { e.printStackTrace(); }
	}

	public int getValue(Player p) {
		try (PreparedStatement st = connection.prepareStatement("SELECT `coins` FROM `" + Config.get().getString("database.sql.table") + "` WHERE `username` = ?")) {
			st.setString(1, p.getName());
			ResultSet rs = st.executeQuery();
			if(rs.next())
				return rs.getInt("coins");
		}
		catch (SQLException e) { e.printStackTrace(); }
		return 0;
	}

	public void setValue(Player p, int coins) {
		// Changes only an existing row, so a name with no row is left as it is; the row has to be
		// inserted first, for example through query.
		try (PreparedStatement st = connection.prepareStatement("UPDATE `" + Config.get().getString("database.sql.table") + "` SET `coins` = ? WHERE `username` = ?")) {
			st.setInt(1, coins);
			st.setString(2, p.getName());
			st.executeUpdate();
		}
		catch (SQLException e) { e.printStackTrace(); }
	}
}

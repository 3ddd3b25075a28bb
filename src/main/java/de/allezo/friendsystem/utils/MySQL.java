package de.allezo.friendsystem.utils;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * The connection to the database that holds the table friends.
 */
public class MySQL {

	private final Connection con;

	// Connects with the MySQL settings of config.yml and creates the table friends if it is missing
	public MySQL(File config) throws IOException, SQLException {
		Configuration cfg = ConfigurationProvider.getProvider(YamlConfiguration.class).load(config).getSection("MySQL");
		con = DriverManager.getConnection("jdbc:mysql://" + cfg.getString("Host") + ":" + cfg.getInt("Port") + "/" + cfg.getString("Database"), cfg.getString("User"), cfg.getString("Password"));
		update("CREATE TABLE IF NOT EXISTS friends (UUID VARCHAR(64), USERNAME VARCHAR(64), FRIENDS LONGTEXT, REQUESTS LONGTEXT, SETTINGS LONGTEXT, LASTLOGIN BIGINT, FIRSTLOGIN BIGINT)");
	}

	// Closing the returned ResultSet also closes its Statement
	public ResultSet query(String qry) throws SQLException {
		Statement st = con.createStatement();
		st.closeOnCompletion();
		return st.executeQuery(qry);
	}

	public void update(String qry) {
		try(Statement st = con.createStatement()){
			st.executeUpdate(qry);
		} catch(SQLException ex){
			ex.printStackTrace();
		}
	}

	public void close() {
		try{
			con.close();
		} catch(SQLException ex){
			ex.printStackTrace();
		}
	}

}

/*
 * Starts the plug-in: on first run it copies the bundled config.yml into the data folder, then
 * opens the shared static MySQL connection from it, and registers JoinListener only if copying and
 * connecting both succeeded; onDisable closes the connection when one was opened.
 */
package de.allezo.friendsystem.main;

import de.allezo.friendsystem.listener.JoinListener;
import de.allezo.friendsystem.utils.MySQL;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.SQLException;

import net.md_5.bungee.api.plugin.Plugin;

/**
 * The class the proxy starts: connects to MySQL with the settings of config.yml and registers the
 * listener.
 */
public class Main extends Plugin {

	public static String Prefix = "§8[§6Freunde§8] §7";
	public static MySQL mysql;

	@Override
	public void onEnable() {
		File config = new File(getDataFolder(), "config.yml");
		try{
			if(!config.exists()){
				getDataFolder().mkdirs();
				Files.copy(getResourceAsStream("config.yml"), config.toPath());
			}
			mysql = new MySQL(config);
		} catch(IOException | SQLException ex){
			getLogger().severe("Keine Verbindung zur MySQL-Datenbank: " + ex);
			// Returning here leaves the listener unregistered, so no join events reach it while
			// mysql is unassigned.
			return;
		}
		getProxy().getPluginManager().registerListener(this, new JoinListener());
	}

	@Override
	public void onDisable() {
		if(mysql != null)mysql.close();
	}

}

/*
 * Stores friend data in a MySQL table "friends" with one row per player UUID. FRIENDS, REQUESTS
 * and SETTINGS are each a single text column holding entries that each end with ";". Every getter
 * runs a fresh query. Every add or delete reads the whole column, edits the string in Java and
 * writes the full string back. Values are concatenated into the SQL after esc, and a missing row
 * or an SQLException comes back as false or null instead of being thrown.
 */
package de.allezo.friendsystem.utils;

import de.allezo.friendsystem.main.Main;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FriendManager {
	
	// Escapes a value for use inside a single-quoted SQL string literal
	private static String esc(String value) {
		if(value == null)return null;
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	public static boolean playerExists (String UUID) {
		try(ResultSet rs = Main.mysql.query("SELECT * FROM friends WHERE UUID='" + esc(UUID) + "'")){
			// This returns true only when a row matches and its UUID column is non-null; a query
			// error counts as not existing.
			if(!rs.next())return false;
			if(rs.getString("UUID") != null)return true;
			return false;
		} catch(SQLException ex){
			return false;
		}
	}
	
	public static void createPlayer(String UUID, String Name){
		if(!playerExists(UUID)){
			// New rows start with empty FRIENDS, REQUESTS and SETTINGS, and both timestamps are
			// stored as epoch milliseconds in string form.
			Main.mysql.update("INSERT INTO friends(UUID, USERNAME, FRIENDS, REQUESTS, SETTINGS, LASTLOGIN, FIRSTLOGIN) VALUES ('" + esc(UUID) + "', '" + esc(Name) + "', '', '', '', '" + System.currentTimeMillis() + "', '" + System.currentTimeMillis() + "')");
		}else{
			// An existing player only gets their username and LASTLOGIN refreshed.
			updatePlayer(UUID, Name);
		}
	}
	
	
	public static boolean nameExists (String Name) {
		try(ResultSet rs = Main.mysql.query("SELECT * FROM friends WHERE USERNAME='" + esc(Name) + "'")){
			if(!rs.next())return false;
			if(rs.getString("USERNAME") != null)return true;
			return false;
		} catch(SQLException ex){
			return false;
		}
	}
	
	public static String getUUID(String Name){
		try(ResultSet rs = Main.mysql.query("SELECT * FROM friends WHERE USERNAME='" + esc(Name) + "'")){
			// If several rows share a username, the first row the database returns decides the
			// result.
			if(!rs.next())return null;
			return rs.getString("UUID");
		} catch(SQLException ex){
			return null;
		}
	}
	
	public static String getName(String UUID){
		try(ResultSet rs = Main.mysql.query("SELECT * FROM friends WHERE UUID='" + esc(UUID) + "'")){
			if(!rs.next())return null;
			return rs.getString("USERNAME");
		} catch(SQLException ex){
			return null;
		}
	}
	
	
	public static void updatePlayer(String UUID, String newName){
		if (playerExists(UUID)) {
			Main.mysql.update("UPDATE friends SET USERNAME='" + esc(newName) + "', LASTLOGIN='" + System.currentTimeMillis() + "' WHERE UUID='" + esc(UUID) + "'");
		}
	}

	// FRIENDS!
	
	public static void updateFriendString(String UUID, String newString){
		if (playerExists(UUID)) {
			// The whole column is overwritten, so the caller must pass the complete new list.
			Main.mysql.update("UPDATE friends SET FRIENDS='" + esc(newString) + "' WHERE UUID='" + esc(UUID) + "'");
		}
	}
	
	/**
	 * This returns null for an unknown player or a query error, and "" for a player who has no
	 * friends yet.
	 */
	public static String getRAWFriends(String UUID){
		if (playerExists(UUID)) {
			try(ResultSet rs = Main.mysql.query("SELECT * FROM friends WHERE UUID='" + esc(UUID) + "'")){
				if(!rs.next())return null;
				return rs.getString("FRIENDS");
			} catch(SQLException ex){
				return null;
			}
		} else {
			return null;
		}
	}
	
	public static void addFriend(String UUID, String FriendUUID){
		if (getRAWFriends(UUID) != null) {
			// Appending adds a terminator, so "a;" plus b gives "a;b;". Duplicates are not
			// checked, and the column is queried twice.
			String newString = getRAWFriends(UUID) + FriendUUID + ";";
			updateFriendString(UUID, newString);
		} else {
			updateFriendString(UUID, FriendUUID + ";");
		}
	}
	
	public static void delFriend(String UUID, String FriendUUID){
		// Every "id;" occurrence is removed, so "a;b;a;" minus a gives "b;". The player must
		// exist, because the raw string is used without a null check.
		String newString = getRAWFriends(UUID).replace(FriendUUID + ";", "");
		updateFriendString(UUID, newString);
	}
	
	// REQUESTS!
	
	public static void updateRequestString(String UUID, String newString){
		if (playerExists(UUID)) {
			Main.mysql.update("UPDATE friends SET REQUESTS='" + esc(newString) + "' WHERE UUID='" + esc(UUID) + "'");
		}
	}
	
	public static String getRAWRequests(String UUID){
		if (playerExists(UUID)) {
			try(ResultSet rs = Main.mysql.query("SELECT * FROM friends WHERE UUID='" + esc(UUID) + "'")){
				if(!rs.next())return null;
				return rs.getString("REQUESTS");
			} catch(SQLException ex){
				return null;
			}
		} else {
			return null;
		}
	}
	
	public static void addRequest(String UUID, String FriendUUID){
		if (getRAWRequests(UUID) != null) {
			String newString = getRAWRequests(UUID) + FriendUUID + ";";
			updateRequestString(UUID, newString);
		} else {
			updateRequestString(UUID, FriendUUID + ";");
		}
	}
	
	public static void delRequest(String UUID, String FriendUUID){
		// Like delFriend, this needs an existing row.
		String newString = getRAWRequests(UUID).replace(FriendUUID + ";", "");
		updateRequestString(UUID, newString);
	}
	
	public static boolean hasRequest(String UUID, String FriendUUID){
		if(getRAWRequests(UUID) != null){
			// This is a substring test on the raw column rather than a per-entry comparison.
			if(getRAWRequests(UUID).contains(FriendUUID)){
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	public static boolean isFriend(String UUID, String FriendUUID){
		if(getRAWFriends(UUID) != null){
			if(getRAWFriends(UUID).contains(FriendUUID)){
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	// SETTINGS!
	
	public static void updateSettingsString(String UUID, String newString){
		if (playerExists(UUID)) {
			Main.mysql.update("UPDATE friends SET SETTINGS='" + esc(newString) + "' WHERE UUID='" + esc(UUID) + "'");
		}
	}
	
	public static String getRAWSettings(String UUID){
		if (playerExists(UUID)) {
			try(ResultSet rs = Main.mysql.query("SELECT * FROM friends WHERE UUID='" + esc(UUID) + "'")){
				if(!rs.next())return null;
				return rs.getString("SETTINGS");
			} catch(SQLException ex){
				return null;
			}
		} else {
			return null;
		}
	}
	
	public static void addSetting(String UUID, String Setting){
		if (getRAWSettings(UUID) != null) {
			// The setting name is appended with its terminator, the same way addFriend appends
			// entries.
			String newString = getRAWSettings(UUID) + Setting + ";";
			updateSettingsString(UUID, newString);
		} else {
			updateSettingsString(UUID, Setting + ";");
		}
	}
	
	public static void delSetting(String UUID, String Setting){
		String newString = getRAWSettings(UUID).replace(Setting + ";", "");
		updateSettingsString(UUID, newString);
	}
	
	public static boolean hasSetting(String UUID, String Setting){
		if(getRAWSettings(UUID) != null){
			// Settings are matched by substring as well, so the setting name only needs to appear
			// somewhere in the string.
			if(getRAWSettings(UUID).contains(Setting)){
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	public static List<String> getFriendsList(String UUID){
		List<String> friendlist = new ArrayList<String>();
		String raw = getRAWFriends(UUID);
		// An unknown or empty column yields an empty list. split drops the trailing empty piece,
		// so "a;b;" gives [a, b].
		if(raw == null || raw.isEmpty())return friendlist;
		String[] friends = raw.split(";");
		for(int i=0; i < friends.length; i++){
			friendlist.add(friends[i]);
		}
		return friendlist;
	}
	
	public static List<String> getRequestsList(String UUID){
		List<String> reqlist = new ArrayList<String>();
		String raw = getRAWRequests(UUID);
		if(raw == null || raw.isEmpty())return reqlist;
		String[] reqs = raw.split(";");
		for(int i=0; i < reqs.length; i++){
			reqlist.add(reqs[i]);
		}
		return reqlist;
	}
	
	public static Integer countFriends(String UUID){
		// Each call runs the queries again instead of using a cached count.
		return getFriendsList(UUID).size();
	}
	public static Integer countRequests(String UUID){
		return getRequestsList(UUID).size();
	}
	
}

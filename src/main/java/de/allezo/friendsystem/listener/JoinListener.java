/*
 * Keeps a player's friends informed of their presence on the proxy. After login it creates or
 * refreshes the player's stored row through FriendManager, then sends an online notice to each
 * online friend. On disconnect it sends the matching offline notice. Friends are stored as UUID
 * strings and resolved to connected players by UUID.
 */
package de.allezo.friendsystem.listener;

import de.allezo.friendsystem.main.Main;
import de.allezo.friendsystem.utils.FriendManager;

import java.util.UUID;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class JoinListener implements Listener {

	@EventHandler
	public void onFinalJoin (PostLoginEvent e) {
		ProxiedPlayer p = e.getPlayer();
		// The row is created before the friend list is read, so a first-time player has a row and
		// an empty list, and no notices go out.
		FriendManager.createPlayer(p.getUniqueId().toString(), p.getName());
		for(String friendUUID : FriendManager.getFriendsList(p.getUniqueId().toString())){
			ProxiedPlayer target = getOnlinePlayer(friendUUID);
			// A notice goes out only when the friend is online, is not the player themself, and
			// has no "onlinemessages" entry in their settings; storing that setting turns the
			// notices off.
			if(target != null && !target.getUniqueId().toString().equals(p.getUniqueId().toString()) && !FriendManager.getRAWSettings(friendUUID).contains("onlinemessages")){
				target.sendMessage(Main.Prefix + "§6" + p.getName() + " §7ist nun §aOnline");
			}
		}
	}
	
	@EventHandler
	public void onQuit (PlayerDisconnectEvent e) {
		ProxiedPlayer p = e.getPlayer();
		// There is no createPlayer call here, because the row written at login is expected to
		// exist already.
		for(String friendUUID : FriendManager.getFriendsList(p.getUniqueId().toString())){
			ProxiedPlayer target = getOnlinePlayer(friendUUID);
			if(target != null && !target.getUniqueId().toString().equals(p.getUniqueId().toString()) && !FriendManager.getRAWSettings(friendUUID).contains("onlinemessages")){
				target.sendMessage(Main.Prefix + "§6" + p.getName() + " §7ist nun §cOffline");
			}
		}
	}
	
	// Friends are stored by UUID, so look them up by UUID rather than by name
	private static ProxiedPlayer getOnlinePlayer(String uuid) {
		// UUID.fromString throws IllegalArgumentException for a malformed stored entry, and that
		// entry is then treated as offline.
		try{
			return BungeeCord.getInstance().getPlayer(UUID.fromString(uuid));
		} catch(IllegalArgumentException ex){
			return null;
		}
	}
	
}

/*
 * Tests FriendManager's static methods against the live MySQL database, opened once in connect()
 * and stored in Main.mysql. JoinListenerIT also calls connect(). Each test uses fresh random
 * UUIDs, so rows left over from earlier runs or other tests don't affect its assertions.
 */
package de.allezo.friendsystem.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.allezo.friendsystem.main.Main;

import com.mysql.cj.jdbc.JdbcConnection;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs against the database of the default config.yml; each test makes players of its own.
 */
public class FriendManagerTest {

	@BeforeClass
	public static void connect() throws Exception {
		// This relative path resolves against the working directory, which must be the module
		// root.
		Main.mysql = new MySQL(new File("src/main/resources/config.yml"));
	}

	private static String newPlayer() {
		String uuid = UUID.randomUUID().toString();
		FriendManager.createPlayer(uuid, "Spieler");
		return uuid;
	}

	@Test
	public void createPlayerRenamesAnExistingRow() {
		// The name holds a quote and a backslash, so the round trip checks that they are stored
		// and matched literally; appending the UUID keeps the name unique across runs.
		String uuid = newPlayer(), name = "it's\\x" + uuid;
		// A second createPlayer for the same UUID must update the existing name: getUUID(name)
		// finding the same UUID shows that no separate player was made.
		FriendManager.createPlayer(uuid, name);
		assertEquals(name, FriendManager.getName(uuid));
		assertEquals(uuid, FriendManager.getUUID(name));
		assertTrue(FriendManager.nameExists(name));
	}

	@Test
	public void lookupsCloseTheirStatements() throws Exception {
		// Reads the private connection by reflection and casts it to the MySQL driver's class to
		// count its open statements. A lookup that leaves its ResultSet open also keeps its
		// Statement open, which raises the count.
		Field con = MySQL.class.getDeclaredField("con");
		con.setAccessible(true);
		JdbcConnection connection = (JdbcConnection) con.get(Main.mysql);
		int before = connection.getActiveStatementCount();
		String uuid = newPlayer();
		FriendManager.getUUID(FriendManager.getName(uuid));
		FriendManager.nameExists("Spieler");
		FriendManager.getFriendsList(uuid);
		FriendManager.getRequestsList(uuid);
		FriendManager.hasSetting(uuid, "onlinemessages");
		assertEquals(before, connection.getActiveStatementCount());
	}

	@Test
	public void friends() {
		String uuid = newPlayer(), a = UUID.randomUUID().toString(), b = UUID.randomUUID().toString();
		FriendManager.addFriend(uuid, a);
		FriendManager.addFriend(uuid, b);
		// Friends come back in the order they were added.
		assertEquals(Arrays.asList(a, b), FriendManager.getFriendsList(uuid));
		// The cast unboxes the count, so assertEquals compares numbers rather than objects.
		assertEquals(2, (int) FriendManager.countFriends(uuid));
		assertTrue(FriendManager.isFriend(uuid, b));
		FriendManager.delFriend(uuid, a);
		assertEquals(Arrays.asList(b), FriendManager.getFriendsList(uuid));
	}

	@Test
	public void playerWithoutRow() {
		String uuid = UUID.randomUUID().toString();
		// Adding a friend for a UUID with no row creates nothing: the raw friends value stays null
		// and playerExists stays false.
		FriendManager.addFriend(uuid, "a");
		assertNull(FriendManager.getRAWFriends(uuid));
		assertFalse(FriendManager.isFriend(uuid, "a"));
		assertFalse(FriendManager.playerExists(uuid));
	}

	@Test
	public void requests() {
		String uuid = newPlayer(), a = UUID.randomUUID().toString();
		// A fresh player has an empty request list, not null.
		assertTrue(FriendManager.getRequestsList(uuid).isEmpty());
		FriendManager.addRequest(uuid, a);
		assertTrue(FriendManager.hasRequest(uuid, a));
		assertEquals(Arrays.asList(a), FriendManager.getRequestsList(uuid));
		assertEquals(1, (int) FriendManager.countRequests(uuid));
		FriendManager.delRequest(uuid, a);
		assertFalse(FriendManager.hasRequest(uuid, a));
	}

	@Test
	public void settings() {
		String uuid = newPlayer();
		FriendManager.addSetting(uuid, "onlinemessages");
		assertTrue(FriendManager.hasSetting(uuid, "onlinemessages"));
		// Settings are stored raw as names, each followed by ';', so one setting gives
		// "onlinemessages;".
		assertEquals("onlinemessages;", FriendManager.getRAWSettings(uuid));
		FriendManager.delSetting(uuid, "onlinemessages");
		assertFalse(FriendManager.hasSetting(uuid, "onlinemessages"));
	}

}

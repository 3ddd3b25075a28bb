package de.allezo.friendsystem.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.allezo.friendsystem.main.Main;
import de.allezo.friendsystem.utils.FriendManager;
import de.allezo.friendsystem.utils.FriendManagerTest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.UUID;

import org.junit.Test;

/**
 * Starts the stand-in proxy with the built plug-in jar in a new plugins/ folder, as the README
 * does, and types join and quit lines at its console.
 */
public class JoinListenerIT {

	@Test
	public void onlineFriendsHearOfJoinAndQuit() throws Exception {
		// FriendManager is called directly in this JVM, so Main.mysql must be set here as well;
		// the proxy copies the bundled config.yml into its fresh folder.
		FriendManagerTest.connect();
		String paul = UUID.randomUUID().toString(), felix = UUID.randomUUID().toString(), mia = UUID.randomUUID().toString();
		FriendManager.createPlayer(paul, "Paul");
		FriendManager.createPlayer(mia, "Mia");
		// Mia has this setting and is still online, and she is asserted to receive no message at
		// all.
		FriendManager.addSetting(mia, "onlinemessages");
		// This friend entry is not a UUID, and the output must still contain no "Exception".
		FriendManager.addFriend(paul, "keine-uuid");
		// Felix has no row yet, and the last assertion expects his join to store his name.
		FriendManager.addFriend(paul, felix);
		FriendManager.addFriend(paul, mia);

		Path dir = Files.createTempDirectory("proxy");
		Files.createDirectory(dir.resolve("plugins"));
		Files.copy(Paths.get("target/FriendSystem.jar"), dir.resolve("plugins/FriendSystem.jar"));
		Process proxy = new ProcessBuilder("java", "-Dfile.encoding=UTF-8", "-jar", new File("stubs/target/BungeeCord.jar").getAbsolutePath())
				.directory(dir.toFile()).redirectErrorStream(true).start();
		// Felix and Mia join before Paul, so both are online when Paul's join and quit events
		// fire.
		proxy.getOutputStream().write(("join Felix " + felix + "\njoin Mia " + mia + "\njoin Paul " + paul + "\nquit Paul\n").getBytes());
		// Closing standard input ends the proxy's console loop, so the process disables its
		// plug-ins and exits, and the read below reaches end of stream.
		proxy.getOutputStream().close();
		// The delimiter \A means the single token is the whole output up to end of stream.
		String out = new Scanner(proxy.getInputStream(), "UTF-8").useDelimiter("\\A").next();

		assertTrue(out, out.contains("[Felix] " + Main.Prefix + "§6Paul §7ist nun §aOnline\n[Felix] " + Main.Prefix + "§6Paul §7ist nun §cOffline\n"));
		assertFalse(out, out.contains("[Mia]") || out.contains("Exception"));
		assertEquals("Felix", FriendManager.getName(felix));
	}

}

// Stand-in for the BungeeCord proxy, which no registry serves. It opens no network port: it loads
// the plug-ins in plugins/ through the API's PluginManager, then takes "join NAME UUID" and
// "quit NAME" at its console and prints what a player is sent as "[NAME] message".
package net.md_5.bungee;

import java.io.*;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import net.md_5.bungee.api.*;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.*;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.*;
import net.md_5.bungee.api.plugin.*;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class BungeeCord extends ProxyServer {

	private final Logger logger = Logger.getLogger("BungeeCord");
	private final PluginManager pluginManager = new PluginManager(this);
	private final Map<String, ProxiedPlayer> players = new ConcurrentHashMap<>();

	public static BungeeCord getInstance() {
		return (BungeeCord) ProxyServer.getInstance();
	}

	public static void main(String[] args) throws IOException {
		BungeeCord bungee = new BungeeCord();
		ProxyServer.setInstance(bungee);
		bungee.pluginManager.detectPlugins(bungee.getPluginsFolder());
		bungee.pluginManager.loadPlugins();
		bungee.pluginManager.enablePlugins();
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for(String line; (line = console.readLine()) != null;){
			String[] words = line.trim().split("\\s+");
			if(words.length == 3 && words[0].equals("join")){
				ProxiedPlayer player = player(words[1], UUID.fromString(words[2]));
				bungee.players.put(player.getName(), player);
				bungee.pluginManager.callEvent(new PostLoginEvent(player, null, (result, error) -> {}));
			} else if(words.length == 2 && words[0].equals("quit") && bungee.players.containsKey(words[1])){
				bungee.pluginManager.callEvent(new PlayerDisconnectEvent(bungee.players.get(words[1])));
				bungee.players.remove(words[1]);
			} else {
				bungee.logger.warning("Usage: join NAME UUID | quit NAME");
			}
		}
		for(Plugin plugin : bungee.pluginManager.getPlugins()){
			plugin.onDisable();
		}
	}

	// A connected player: name, UUID and chat messages, printed on standard output
	private static ProxiedPlayer player(String name, UUID uuid) {
		return (ProxiedPlayer) Proxy.newProxyInstance(ProxiedPlayer.class.getClassLoader(), new Class<?>[]{ProxiedPlayer.class}, (proxy, method, args) -> {
			switch(method.getName()){
				case "getName": case "toString": return name;
				case "getUniqueId": return uuid;
				case "sendMessage":
					if(args[0] instanceof String){
						System.out.println("[" + name + "] " + args[0]);
						return null;
					}
			}
			// Any other player method, and sendMessage with chat components, throws here, whereas
			// a real BungeeCord player supports them.
			throw new UnsupportedOperationException(method.getName());
		});
	}

	@Override public String getName() { return "BungeeCord"; }
	@Override public String getVersion() { return "stand-in"; }
	@Override public Logger getLogger() { return logger; }
	@Override public Collection<ProxiedPlayer> getPlayers() { return players.values(); }
	@Override public ProxiedPlayer getPlayer(String name) { return players.get(name); }
	@Override public PluginManager getPluginManager() { return pluginManager; }
	@Override public File getPluginsFolder() { return new File("plugins"); }

	@Override
	public ProxiedPlayer getPlayer(UUID uuid) {
		for(ProxiedPlayer player : players.values()){
			if(player.getUniqueId().equals(uuid))return player;
		}
		return null;
	}

	// Not used by this stand-in's plug-ins
	private static UnsupportedOperationException unsupported() { return new UnsupportedOperationException(); }
	/**
	 * From here on every method throws, whereas the real proxy implements each one.
	 */
	@Override public String getTranslation(String name, Object... args) { throw unsupported(); }
	@Override public Map<String, ServerInfo> getServers() { throw unsupported(); }
	@Override public ServerInfo getServerInfo(String name) { throw unsupported(); }
	@Override public ConfigurationAdapter getConfigurationAdapter() { throw unsupported(); }
	@Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw unsupported(); }
	@Override public ReconnectHandler getReconnectHandler() { throw unsupported(); }
	@Override public void setReconnectHandler(ReconnectHandler handler) { throw unsupported(); }
	@Override public void stop() { throw unsupported(); }
	@Override public void stop(String reason) { throw unsupported(); }
	@Override public void registerChannel(String channel) { throw unsupported(); }
	@Override public void unregisterChannel(String channel) { throw unsupported(); }
	@Override public Collection<String> getChannels() { throw unsupported(); }
	@Override public String getGameVersion() { throw unsupported(); }
	@Override public int getProtocolVersion() { throw unsupported(); }
	@Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw unsupported(); }
	@Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw unsupported(); }
	@Override public CommandSender getConsole() { throw unsupported(); }
	@Override public TaskScheduler getScheduler() { throw unsupported(); }
	@Override public int getOnlineCount() { throw unsupported(); }
	@Override public void broadcast(String message) { throw unsupported(); }
	@Override public void broadcast(BaseComponent... message) { throw unsupported(); }
	@Override public void broadcast(BaseComponent message) { throw unsupported(); }
	@Override public Collection<String> getDisabledCommands() { throw unsupported(); }
	@Override public ProxyConfig getConfig() { throw unsupported(); }
	@Override public Collection<ProxiedPlayer> matchPlayer(String name) { throw unsupported(); }
	@Override public Title createTitle() { throw unsupported(); }
	@Override public Unsafe unsafe() { throw unsupported(); }
}

/*
 * Stand-in for the Bukkit server API: a small host that runs the one plugin whose plugin.yml is on
 * the classpath, in a server folder given as the first argument (the working folder by default).
 * It reads console lines until "stop": join <name> <address>, quit <name>, op <name>,
 * as <name> <command> [args] (that player types the command); any other line is a console command.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server
{
	final Set<String> played = new LinkedHashSet<>();
	final Set<String> ops = new HashSet<>();
	private final Map<String, Player> online = new LinkedHashMap<>();
	private final File folder;
	private final Path playedFile;
	private final Logger logger = Logger.getAnonymousLogger();
	private final PluginManager pluginManager = new PluginManager(logger);
	private final CommandSender console = new CommandSender()
	{
		public void sendMessage(String text)
		{
			logger.info(text);
		}

		public boolean hasPermission(String permission)
		{
			return true;
		}
	};
	private JavaPlugin plugin;

	public Server(File folder) throws IOException
	{
		this.folder = folder;
		// Plugins live in plugins/; each one's data folder is made by the plugin itself.
		new File(folder, "plugins").mkdirs();
		// The names of those who have played, so that a restart remembers them.
		playedFile = new File(folder, "players.txt").toPath();
		if (Files.exists(playedFile))
			played.addAll(Files.readAllLines(playedFile));
	}

	public static void main(String[] args) throws Exception
	{
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
		Server server = new Server(new File(args.length > 0 ? args[0] : "."));
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");)
		{
			try
			{
				server.type(line);
			}
			catch (Exception e)
			{
				server.logger.warning("Could not run '" + line + "': " + e);
			}
		}
		server.stop();
	}

	/** Creates the plugin named by plugin.yml and enables it. */
	public JavaPlugin start() throws ReflectiveOperationException
	{
		PluginDescriptionFile description = new PluginDescriptionFile(Server.class.getClassLoader().getResourceAsStream("plugin.yml"));
		plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
		pluginManager.enablePlugin(plugin);
		return plugin;
	}

	public void stop()
	{
		pluginManager.disablePlugin(plugin);
	}

	/** Runs one console line. */
	public void type(String line) throws IOException
	{
		String[] words = line.trim().split("\\s+");
		switch (words[0])
		{
			case "" -> { }
			case "join" -> join(words[1], words[2]);
			case "quit" -> online.remove(words[1]);
			case "op" -> ops.add(words[1]);
			case "as" -> dispatch(online.get(words[1]), Arrays.copyOfRange(words, 2, words.length));
			default -> dispatch(console, words);
		}
	}

	private void join(String name, String address) throws IOException
	{
		Player player = new Player(this, name, address);
		online.put(name, player);
		pluginManager.callEvent(new PlayerJoinEvent(player));
		if (played.add(name))
			Files.write(playedFile, played);
	}

	private void dispatch(CommandSender sender, String[] words)
	{
		if (!pluginManager.dispatch(sender, words[0], Arrays.copyOfRange(words, 1, words.length)))
			sender.sendMessage("Unknown command: " + words[0]);
	}

	public PluginManager getPluginManager()
	{
		return pluginManager;
	}

	public Logger getLogger()
	{
		return logger;
	}

	public Collection<Player> getOnlinePlayers()
	{
		return online.values();
	}

	public OfflinePlayer[] getOfflinePlayers()
	{
		return played.stream().map(this::getOfflinePlayer).toArray(OfflinePlayer[]::new);
	}

	public Player getPlayerExact(String name)
	{
		return online.get(name);
	}

	public OfflinePlayer getOfflinePlayer(String name)
	{
		return new OfflinePlayer(this, name);
	}
}

/*
 * Checks the plugin's config.yml key "Notify first join" alongside its join and command behaviour,
 * with the same harness: start builds a Server in the temporary folder, log collects every message
 * across restarts, and type feeds console lines. writeConfig and read touch the data folder
 * directly, so a test can change the flag between restarts or before antithreat reload and then
 * check what the plugin left on disk. Commands from non-operator players are expected to be
 * refused, while the console may run them all.
 */
package me.Fenvemex.Threat;

import static org.bukkit.ChatColor.AQUA;
import static org.bukkit.ChatColor.GRAY;
import static org.bukkit.ChatColor.GREEN;
import static org.bukkit.ChatColor.RED;
import static org.bukkit.ChatColor.WHITE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the plugin on the stand-in server in a temporary folder, as the start does. */
class ThreatTest
{
	static final String PREFIX = GREEN + "[" + AQUA + "AntiThreat" + GREEN + "] " + GRAY;

	@TempDir
	File dir;
	final List<String> log = new ArrayList<>();
	Server server;
	Threat plugin;

	void start(String... lines) throws Exception
	{
		server = new Server(dir);
		server.getLogger().setUseParentHandlers(false);
		server.getLogger().addHandler(new Handler()
		{
			public void publish(LogRecord record)
			{
				log.add(record.getMessage());
			}

			public void flush()
			{
			}

			public void close()
			{
			}
		});
		plugin = (Threat) server.start();
		type(lines);
	}

	void type(String... lines) throws Exception
	{
		for (String line : lines)
			server.type(line);
	}

	String uuid(String name)
	{
		return server.getOfflinePlayer(name).getUniqueId().toString();
	}

	String read(String file) throws Exception
	{
		return Files.readString(new File(dir, "plugins/AntiThreat/" + file).toPath());
	}

	void writeConfig(String text) throws Exception
	{
		// Overwrites config.yml on disk; the plugin sees the change only after a restart or
		// antithreat reload.
		Files.writeString(new File(dir, "plugins/AntiThreat/config.yml").toPath(), text);
	}

	@Test
	void enableCreatesDataFolderIpsFileAndDefaultConfig() throws Exception
	{
		start();
		assertTrue(log.contains("[AntiThreat] Plugin enabled. Developed by Lumen, You are running version 2.0"));
		assertTrue(new File(dir, "plugins/AntiThreat/ips.yml").isFile());
		// With no config.yml the plugin writes the default, exactly this one line.
		assertEquals("Notify first join: true\n", read("config.yml"));
		server.stop();
		// "maybe" is no boolean, so the next enable is expected to log a reset to true and rewrite
		// the file; log.clear keeps the check to that second start.
		writeConfig("Notify first join: maybe\n");
		log.clear();
		start();
		assertTrue(log.contains("[AntiThreat] Set field 'Notify first join' to 'true'"));
		assertEquals("Notify first join: true\n", read("config.yml"));
	}

	@Test
	void firstJoinTellsOperatorsOfEveryStoredPlayerFromTheSameNetwork() throws Exception
	{
		start("op Admin", "join Admin 127.0.0.1", "join Bob 127.0.0.2", "quit Bob", "join Zed 127.0.0.9", "join Carol 127.0.0.2");
		assertEquals("127.0.0.2", plugin.ips.getString(uuid("Carol")));
		assertTrue(log.contains("[AntiThreat] Stored Carol's IP for alt recognition"));
		int first = log.indexOf("Admin <- " + PREFIX + "Warning: This is the first time player " + WHITE + "Carol" + GRAY + " joined");
		assertEquals("Admin <- " + PREFIX + "Warning: Other people have connected from " + WHITE + "Carol" + GRAY
			+ "'s network! These players are: " + WHITE + "Bob", log.get(first + 1));
		assertTrue(log.contains("Admin <- " + PREFIX + "No people from the same network as " + WHITE + "Zed" + GRAY + " have ever joined."));
		// Zed is no operator, so he is sent nothing, though his join is reported to Admin.
		assertFalse(log.stream().anyMatch(line -> line.startsWith("Zed <- ")));
	}

	@Test
	void rejoinFromAnotherAddressUpdatesAndLogsIt() throws Exception
	{
		start("join Bob 127.0.0.2", "quit Bob", "join Bob 127.0.0.2", "quit Bob", "join Bob 127.0.0.3");
		assertEquals("127.0.0.3", plugin.ips.getString(uuid("Bob")));
		assertEquals(List.of("[AntiThreat] Stored Bob's (new) IP for alt recognition: 127.0.0.2 -> 127.0.0.3"),
			log.stream().filter(line -> line.contains("(new)")).toList());
	}

	@Test
	void commandsCheckPermissionsAndReloadRereadsConfigAndWritesIps() throws Exception
	{
		// Help now has three lines; the operator's reply goes to him with the prefix but without
		// the white name; Bob, no operator, is refused in red without prefix for both alt and
		// reload, while the console needs no permission.
		start("op Admin", "join Admin 127.0.0.1", "join Bob 127.0.0.2", "join Carol 127.0.0.2", "quit Carol", "join Zed 127.0.0.9",
			"antithreat", "antithreat alt", "antithreat alt Nobody", "antithreat alt Bob", "as Admin antithreat alt Zed",
			"antithreat foo", "as Bob antithreat alt Carol", "as Bob antithreat reload");
		assertEquals(List.of("[AntiThreat] AntiThreat commands:",
			"[AntiThreat] /antithreat alt <player>  -  Check for alts on a player's network",
			"[AntiThreat] /antithreat reload  -  Reloads the plugins configuration file",
			"[AntiThreat] Please specify a player.",
			"[AntiThreat] Sorry, But that player's IP hasn't been stored yet. They will have to join first",
			"[AntiThreat] Other people have connected from Bob's network. These players are: Carol",
			"Admin <- " + PREFIX + "No people from the same network as Zed have ever joined.",
			"[AntiThreat] Unknown AntiThreat command",
			"Bob <- " + RED + "You are not permitted to do that!",
			"Bob <- " + RED + "You are not permitted to do that!"),
			log.subList(log.size() - 10, log.size()));
		// Setting the flag false and then reloading should stop first-time warnings: Dave's first
		// join yields only the network line, and reload also writes ips.yml.
		writeConfig("Notify first join: false\n");
		type("antithreat reload", "join Dave 127.0.0.4");
		assertTrue(log.contains("[AntiThreat] Configuration reloaded."));
		assertTrue(read("ips.yml").contains(uuid("Bob") + ": 127.0.0.2"));
		assertEquals("Admin <- " + PREFIX + "No people from the same network as " + WHITE + "Dave" + GRAY + " have ever joined.",
			log.get(log.size() - 1));
		assertFalse(log.get(log.size() - 2).contains("first time player"));
	}

	@Test
	void disableAndRestartKeepConfigAndIps() throws Exception
	{
		start("join Bob 127.0.0.2");
		server.stop();
		// Written while stopped, so the restart must keep false instead of writing the default;
		// Admin's first join then gets no warning, and Bob's address, restored from ips.yml, is
		// shared by nobody.
		writeConfig("Notify first join: false\n");
		start("op Admin", "join Admin 127.0.0.1", "antithreat alt Bob");
		assertEquals("Notify first join: false\n", read("config.yml"));
		assertTrue(log.contains("[AntiThreat] No people from the same network as Bob have ever joined."));
		assertFalse(log.stream().anyMatch(line -> line.contains("first time player")));
	}
}

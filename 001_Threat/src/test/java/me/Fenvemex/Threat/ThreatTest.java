/*
 * Drives the plugin end to end: each test builds a Server in a JUnit temporary folder, copies
 * every logged message into log, feeds it console lines and checks that text, ips.yml and the
 * plugin's ips entries. start must come before type, uuid or plugin; a second start replaces
 * server and plugin but keeps appending to the same log, so index and tail checks count every
 * message since the test began.
 */
package me.Fenvemex.Threat;

import static org.bukkit.ChatColor.AQUA;
import static org.bukkit.ChatColor.GRAY;
import static org.bukkit.ChatColor.GREEN;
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
	/**
	 * Colour tag before messages to players, each colour printing as a section sign and its code;
	 * console replies carry a plain [AntiThreat] instead.
	 */
	static final String PREFIX = GREEN + "[" + AQUA + "AntiThreat" + GREEN + "] " + GRAY;

	/**
	 * Fresh for each test, so no saved file leaks between tests; a second start within one test
	 * reads them back.
	 */
	@TempDir
	File dir;
	final List<String> log = new ArrayList<>();
	Server server;
	Threat plugin;

	void start(String... lines) throws Exception
	{
		server = new Server(dir);
		// Keeps records off the root console handler, leaving the one below as their only
		// receiver.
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
		// Lines run after onEnable, so the plugin already hears joins.
		type(lines);
	}

	void type(String... lines) throws Exception
	{
		for (String line : lines)
			server.type(line);
	}

	String uuid(String name)
	{
		// Name-based, so it equals the key the plugin stored, even after a restart.
		return server.getOfflinePlayer(name).getUniqueId().toString();
	}

	String ipsYml() throws Exception
	{
		return Files.readString(new File(dir, "plugins/AntiThreat/ips.yml").toPath());
	}

	@Test
	void enableLogsAndCreatesIpsFile() throws Exception
	{
		start();
		assertTrue(log.contains("[AntiThreat] Plugin enabled. Developed by Quillon, You are running version 1.0"));
		assertTrue(new File(dir, "plugins/AntiThreat/ips.yml").isFile());
	}

	@Test
	void firstJoinStoresAddressAndTellsOperatorsOfEveryStoredPlayerFromTheSameNetwork() throws Exception
	{
		// Dave has quit before Eve joins yet is still listed, so the list comes from stored
		// addresses, not online players; Admin and Eve herself are left out.
		start("op Admin", "join Admin 127.0.0.1", "join Bob 127.0.0.2", "join Carol 127.0.0.2", "join Dave 127.0.0.2",
			"quit Dave", "join Eve 127.0.0.2");
		assertEquals("127.0.0.2", plugin.ips.getString(uuid("Eve")));
		assertTrue(log.contains("[AntiThreat] Stored Eve's IP for alt recognition"));
		int first = log.indexOf("Admin <- " + PREFIX + "Warning: This is the first time player " + WHITE + "Eve" + GRAY + " joined");
		assertEquals("Admin <- " + PREFIX + "Warning: Other people have connected from " + WHITE + "Eve" + GRAY
			+ "'s network! These players are: " + WHITE + "Bob, Carol, Dave", log.get(first + 1));
		assertTrue(log.contains("Admin <- " + PREFIX + "No people from the same network as " + WHITE + "Admin" + GRAY + " have ever joined."));
		assertFalse(log.stream().anyMatch(line -> line.startsWith("Bob <- ")));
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
	void commandsAnswerTheConsoleInTheLogAndPlayersWithThePrefix() throws Exception
	{
		// Dave is listed though offline, and Bob, no operator, still gets help, which here has two
		// lines.
		start("join Bob 127.0.0.2", "join Carol 127.0.0.2", "join Dave 127.0.0.2", "quit Dave", "join Zed 127.0.0.9",
			"antithreat", "antithreat alt", "antithreat alt Nobody", "antithreat alt Bob", "antithreat alt Zed",
			"antithreat foo", "as Bob antithreat");
		assertEquals(List.of("[AntiThreat] AntiThreat commands:",
			"[AntiThreat] /antithreat alt <player>  -  Check for alts on a player's network",
			"[AntiThreat] Please specify a player.",
			"[AntiThreat] Sorry, But that player's IP hasn't been stored yet. They will have to join first",
			"[AntiThreat] Other people have connected from Bob's network. These players are: Carol, Dave",
			"[AntiThreat] No people from the same network as Zed have ever joined.",
			"[AntiThreat] Unknown AntiThreat command",
			"Bob <- " + PREFIX + "AntiThreat commands:",
			"Bob <- " + PREFIX + "/antithreat alt <player>  -  Check for alts on a player's network"),
			log.subList(log.size() - 9, log.size()));
	}

	@Test
	void disableWritesIpsForTheNextStartAndReloadConfigWritesThemToo() throws Exception
	{
		start("join Bob 127.0.0.2");
		server.stop();
		// Stopping runs onDisable, which must have saved Bob as a uuid: address line.
		assertTrue(ipsYml().contains(uuid("Bob") + ": 127.0.0.2"));
		start("join Carol 127.0.0.2", "antithreat alt Bob", "join Dave 127.0.0.4");
		assertTrue(log.contains("[AntiThreat] Other people have connected from Bob's network. These players are: Carol"));
		plugin.reloadConfig();
		// Dave joined after the restart, so his entry here shows reloadConfig saving ips too.
		assertTrue(ipsYml().contains(uuid("Dave") + ": 127.0.0.4"));
	}
}

/* Stand-in for the Bukkit server API: a player known by name, online or not. */
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class OfflinePlayer
{
	protected final Server server;
	private final String name;

	public OfflinePlayer(Server server, String name)
	{
		this.server = server;
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/** The name-based UUID that an offline-mode server gives. */
	public UUID getUniqueId()
	{
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public boolean hasPlayedBefore()
	{
		return server.played.contains(name);
	}

	public boolean isOp()
	{
		return server.ops.contains(name);
	}
}

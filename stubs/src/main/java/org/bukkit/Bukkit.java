/* Stand-in for the Bukkit server API: static access to the running server. */
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public final class Bukkit
{
	static Server server;

	public static Player getPlayer(UUID id)
	{
		for (Player player : server.getOnlinePlayers())
			if (player.getUniqueId().equals(id))
				return player;
		return null;
	}
}

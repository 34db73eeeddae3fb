/* Stand-in for the Bukkit server API: an online player. What they are sent shows on the console. */
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player extends OfflinePlayer implements CommandSender
{
	private final InetSocketAddress address;

	public Player(Server server, String name, String host)
	{
		super(server, name);
		address = InetSocketAddress.createUnresolved(host, 0);
	}

	public InetSocketAddress getAddress()
	{
		return address;
	}

	public void sendMessage(String text)
	{
		server.getLogger().info(getName() + " <- " + text);
	}

	public boolean hasPermission(String permission)
	{
		return isOp();
	}
}

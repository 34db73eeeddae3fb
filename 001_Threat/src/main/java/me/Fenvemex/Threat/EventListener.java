/*
 * Records each joining player's network address in the plugin's ips configuration, keyed by UUID
 * string. On a first join it tells every online player with antithreat.message which other
 * recorded players share that address. It reads and writes the ips field and calls log and
 * sendMessage on the Threat instance given to its constructor, so ips must be loaded before any
 * join event arrives.
 */
package me.Fenvemex.Threat;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class EventListener implements Listener
{
	Threat main;
	
	public EventListener (Threat instance)
	{
		main = instance;
	}
	
	@EventHandler
	public void onPlayerJoin (PlayerJoinEvent e)
	{
		if (!e.getPlayer().hasPlayedBefore())
		{
			String ip = e.getPlayer().getAddress().getHostString();
			main.ips.set(e.getPlayer().getUniqueId().toString(), ip);			
			main.log("Stored " + e.getPlayer().getName() + "'s IP for alt recognition");
			boolean otherJoins = false;
			String others = "";
			for (OfflinePlayer p : main.getServer().getOfflinePlayers())
			{
				if (main.ips.contains(p.getUniqueId().toString()))
				{
					String pip = main.ips.getString(p.getUniqueId().toString());
					if (pip.equalsIgnoreCase(ip) && !p.getUniqueId().equals(e.getPlayer().getUniqueId()))
					{
						// The separator is added only after the first match, so matches A then B
						// give "A, B".
						others += otherJoins ? ", " : "";
						others += p.getName();
						otherJoins = true;
					}
				}
			}
			for (Player p : main.getServer().getOnlinePlayers())
			{
				if (p.hasPermission("antithreat.message"))
				{
					main.sendMessage(p, "Warning: This is the first time player " + ChatColor.WHITE + e.getPlayer().getName() + ChatColor.GRAY + " joined");
					if (otherJoins)
						main.sendMessage(p, "Warning: Other people have connected from " + ChatColor.WHITE + e.getPlayer().getName() + ChatColor.GRAY + "'s network! These players are: "+ ChatColor.WHITE + others);
					else
						main.sendMessage(p, "No people from the same network as " + ChatColor.WHITE + e.getPlayer().getName() + ChatColor.GRAY + " have ever joined.");
				}
			}
			return;
		}
		// For returning players the old address is read before it is overwritten, so a change can
		// be logged; prev is null when ips has no entry for this UUID.
		String prev = main.ips.getString(e.getPlayer().getUniqueId().toString());
		main.ips.set(e.getPlayer().getUniqueId().toString(), e.getPlayer().getAddress().getHostString());
		if (prev == null || !prev.equalsIgnoreCase(e.getPlayer().getAddress().getHostString()))
		{
			main.log("Stored " + e.getPlayer().getName() + "'s (new) IP for alt recognition: " + prev + " -> " +
				e.getPlayer().getAddress().getHostString());
		}
	}
}

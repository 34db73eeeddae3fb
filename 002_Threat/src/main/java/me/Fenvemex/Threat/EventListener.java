/*
 * Tracks player network addresses on join for alt detection. On a first join it stores the
 * player's address under their UUID in the plugin's shared ips data, gathers the names of every
 * recorded offline player with the same address, and tells online players holding
 * antithreat.message. On later joins it only overwrites the stored address and logs when it
 * changed.
 */
package me.Fenvemex.Threat;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class EventListener implements Listener{

	/**
	 * Plugin whose ips data, config flag and message helpers this listener uses.
	 */
	Threat main;
	
	public EventListener(Threat main) {
		this.main = main;
	}
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		
		// The player is new
		if(!e.getPlayer().hasPlayedBefore())
		{
			// Add player UUID to list with IP
			String ip = e.getPlayer().getAddress().getHostString();
			// Stored before the scan below, so the scan also finds this player and must skip them.
			main.ips.set(e.getPlayer().getUniqueId().toString(), ip);
			main.log("Stored " + e.getPlayer().getName() + "'s IP for alt recognition");
			
			// Check other players that have the same IP
			boolean otherJoins = false;
			String others = "";
			
			for(OfflinePlayer p : main.getServer().getOfflinePlayers())
			{				
				// Checking contains first avoids calling equalsIgnoreCase on a null address.
				if(main.ips.contains(p.getUniqueId().toString()))
				{
					String pip = main.ips.getString(p.getUniqueId().toString());
					if(pip.equalsIgnoreCase(ip))
					{					
						if(!p.getUniqueId().equals(e.getPlayer().getUniqueId()))
						{
							// Separator goes before every name but the first: matches A then B
							// give "A, B".
							others += (otherJoins ? ", " : "") + p.getName();
							otherJoins = true;
						}
					}
				}
			}
			
			for(Player p : main.getServer().getOnlinePlayers())
			{
				if(p.hasPermission("antithreat.message")) 
				{
					// Only the first-join notice depends on the config flag; the network result is
					// always sent.
					if(main.doTellFirstJoin)
						main.sendMessage(p, "Warning: This is the first time player " + ChatColor.WHITE + e.getPlayer().getName() + ChatColor.GRAY + " joined");
					
					if(otherJoins)
					{
						main.sendMessage(p, "Warning: Other people have connected from " + ChatColor.WHITE + e.getPlayer().getName() + ChatColor.GRAY + "'s network! These players are: " +  ChatColor.WHITE + others);
					}
					else 
					{
						main.sendMessage(p, "No people from the same network as " + ChatColor.WHITE + e.getPlayer().getName() + ChatColor.GRAY + " have ever joined.");
					}
				}
			}
		}
		// The player is known - Just update their IP...
		else
		{
			// Get IP
			String prev = main.ips.getString(e.getPlayer().getUniqueId().toString());
			if(prev == null)
			{
				// Fallback so the comparison below never runs on null; with it, a player with no
				// stored address normally gets a change logged.
				prev = "1.1.1.1";
			}
			
			// Save new IP
			main.ips.set(e.getPlayer().getUniqueId().toString(), e.getPlayer().getAddress().getHostString());
			
			if(!prev.equalsIgnoreCase(e.getPlayer().getAddress().getHostString()))
			{
				main.log("Stored " + e.getPlayer().getName() + "'s (new) IP for alt recognition: " + prev + " -> " + e.getPlayer().getAddress().getHostString());
			}
		}
	}
}

/*
 * Plugin entry point that keeps a UUID-to-address map in ips.yml inside the plugin's data folder
 * and answers the /antithreat alt command from it. onEnable registers the join listener, creates
 * the data folder, and then setup loads the file into ips. The listener and onCommand both read
 * and write that shared ips object, and saveIps writes it back on disable and on reloadConfig.
 * Changes made at runtime live only in memory until one of those saves.
 */
package me.Fenvemex.Threat;

import java.io.File;
import java.io.IOException;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Threat extends JavaPlugin
{
	EventListener listener = new EventListener(this);
	FileConfiguration ips;
	File ipf;
	
	public void onEnable ()
	{
		this.getServer().getPluginManager().registerEvents(listener, this);
		// The folder must exist before setup, because createNewFile throws an IOException when the
		// parent directory is missing.
		this.getDataFolder().mkdir();
		setup();
		this.log("Plugin enabled. Developed by Quillon, You are running version " + this.getDescription().getVersion());
	}
	
	public void onDisable ()
	{
		this.saveConfig();
		saveIps();
	}
	
	public boolean onCommand (CommandSender sender, Command command, String label, String[] args)
	{
		if (label.equalsIgnoreCase("antithreat"))
		{
			if (args.length == 0)
			{
				sendMessage(sender, "AntiThreat commands:");
				sendMessage(sender, "/antithreat alt <player>  -  Check for alts on a player's network");
			}
			else if (args[0].equalsIgnoreCase("alt"))
			{
				if (args.length == 1)
					sendMessage(sender, "Please specify a player.");
				else
				{
					// An exact-name match among online players is tried first; otherwise the name
					// is resolved through getOfflinePlayer.
					OfflinePlayer ofP = getServer().getPlayerExact(args[1]);
					if (ofP == null)
						ofP = getServer().getOfflinePlayer(args[1]);
					if (ofP == null)
						sendMessage(sender, "Didn't find that player!");
					else
					{
						String playerUUID = ofP.getUniqueId().toString();
						// ips holds only UUIDs recorded by the join listener, so a player who has
						// not joined while the plugin was running has no entry.
						if (!ips.contains(playerUUID))
						{
							sendMessage(sender, "Sorry, But that player's IP hasn't been stored yet. They" +
								" will have to join first");
						}
						else
						{
							String playerIp = ips.getString(playerUUID);
							boolean otherJoins = false;
							String others = "";
							for (OfflinePlayer p : getServer().getOfflinePlayers())
							{
								if (ips.contains(p.getUniqueId().toString()))
								{
									String pip = ips.getString(p.getUniqueId().toString());
									// The comparison ignores case and excludes the queried
									// player's own UUID, the same rule the join listener uses.
									if (pip.equalsIgnoreCase(playerIp) && !p.getUniqueId().toString().equals(playerUUID))
									{
										others += otherJoins ? ", " : "";
										others += p.getName();
										otherJoins = true;
									}
								}
							}
							if (otherJoins)
								sendMessage(sender, "Other people have connected from " + ofP.getName() + "'s network. These players are: " + others);
							else
								sendMessage(sender, "No people from the same network as " + ofP.getName() + " have ever joined.");
						}
					}
				}
			}
			else
				sendMessage(sender,  "Unknown AntiThreat command");
		}
		// Returning true for every command keeps Bukkit from printing the command's usage message.
		return true;
	}
	
	private void setup () 
	{
        ipf = new File(this.getDataFolder(), "ips.yml");

        if (!ipf.exists())
        {
            try
            {
            	ipf.createNewFile();
            	ips = YamlConfiguration.loadConfiguration(ipf);
            }
            catch (IOException e)
            {
                getServer().getLogger().severe(ChatColor.RED + "[" + this.getDescription().getName() + "] [Disable] Could not create ips.yml! Plugin disabled.");
                getServer().getPluginManager().disablePlugin(this);
            }
        }
        else
        	ips = YamlConfiguration.loadConfiguration(ipf);
    }
	
	@Override
	public void reloadConfig ()
	{
		// Saves ips alongside the normal config reload so that the address map on disk stays
		// current.
		super.reloadConfig();
		this.saveIps();
	}

    private void saveIps ()
    {
    	// ips is null when setup could not create ips.yml, and there is nothing to write.
    	if (ips == null)
    		return;
        try {
        	ips.save(ipf);
        }
        catch (IOException e)
        {
            log("Couldn't save ips.yml!");
        }	
    }
	
	public void log (String text)
	{
		this.getServer().getLogger().info("[" + this.getDescription().getName() + "] " + text);
	}
	
	public void sendMessage (Player p, String text)
	{
		p.sendMessage(ChatColor.GREEN + "[" + ChatColor.AQUA + this.getDescription().getName() + ChatColor.GREEN + "] " + 
				ChatColor.GRAY + text);
	}
	
	/**
	 * Sends players the coloured chat form and sends any other sender, such as the console, to the
	 * log.
	 */
	public void sendMessage (CommandSender p, String text)
	{
		if (p instanceof Player)
			sendMessage((Player)p, text);
		else
			sendConsoleMessage(text);
	}
	
	public void sendConsoleMessage (String text)
	{
		log(text);
	}
}

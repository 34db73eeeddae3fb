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

/**
 * Plugin entry point. Player IPs are kept in ips.yml in the data folder, keyed by UUID string.
 */
public class Threat extends JavaPlugin{
	
	/**
	 * This listener is created with the plugin instance but is only registered once onEnable runs.
	 */
	EventListener listener = new EventListener(this);
	
	FileConfiguration ips;
	File ipf;
	
	public boolean doTellFirstJoin = true;
	
	public void onEnable() 
	{
		// Enable listener
		getServer().getPluginManager().registerEvents(listener, this);
		
		// Generate data folder
		this.getDataFolder().mkdir();
		// Runs after mkdir so that ips.yml can be created inside the data folder.
		setup();
		log("Plugin enabled. Developed by Lumen, You are running version " + this.getDescription().getVersion());
	}
	
	public void onDisable()
	{
		// IPs reach disk only here and on reload; a crash loses everything recorded since then.
		this.saveConfig();
		saveIps();
	}
	
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) 
	{
		if(label.equalsIgnoreCase("antithreat"))
		{
			if(args.length == 0)
			{
				sendMessage(sender,"AntiThreat commands:");
				sendMessage(sender,"/antithreat alt <player>  -  Check for alts on a player's network");
				sendMessage(sender,"/antithreat reload  -  Reloads the plugins configuration file");
				return true;
			}
			else if(args[0].equalsIgnoreCase("alt"))
			{
				// Console and other non-player senders skip the permission check.
				if(!(sender instanceof Player) || sender.hasPermission("antithreat.alt"))
				{
					if(args.length != 1){
						// Get player object
						OfflinePlayer p = this.getServer().getPlayerExact(args[1]);
						// An online player matching the exact name is tried first; otherwise the
						// lookup falls back to getOfflinePlayer.
						if(p == null) {
							p = this.getServer().getOfflinePlayer(args[1]);
							if(p == null) {
								sendMessage(sender,"Didn't find that player!");
								return true;
							}
						}	
						
						// Get player IP
						String pUUID = p.getUniqueId().toString();
						// Only players with a stored IP can be checked; a name that never joined
						// stops here.
						if(!ips.contains(pUUID)) {
							sendMessage(sender,"Sorry, But that player's IP hasn't been stored yet. They will have to join first");
							return true;
						}
						String pIp = ips.getString(pUUID);
						
						// Check other players to see if they have the same IP as this player
						boolean otherJoins = false;
						String others = "";
						
						for(OfflinePlayer ofP : this.getServer().getOfflinePlayers())
						{				
							if(ips.contains(ofP.getUniqueId().toString()))
							{
								String pip = ips.getString(ofP.getUniqueId().toString());
								if(pip.equalsIgnoreCase(pIp))
								{					
									if(!ofP.getUniqueId().toString().equals(pUUID))
									{
										others += (otherJoins ? ", " : "") + ofP.getName();
										otherJoins = true;
									}
								}
							}
						}
						
						if(otherJoins)
							sendMessage(sender, "Other people have connected from " + p.getName() + "'s network. These players are: " + others);
						else
							sendMessage(sender, "No people from the same network as " + p.getName() + " have ever joined.");
						
						return true;
					}
					else {
						sendMessage(sender,"Please specify a player.");
						return true;
					}
				}else{
					// After this message, the command falls through to the final return true.
					sender.sendMessage(ChatColor.RED + "You are not permitted to do that!");
				}
			}
			else if(args[0].equalsIgnoreCase("reload"))
			{
				if(!(sender instanceof Player) || sender.hasPermission("antithreat.reload"))
				{
					// Refresh config
					this.reloadConfig();
					checkConfig();
					sendMessage(sender,"Configuration reloaded.");
					return true;
				} else { sender.sendMessage(ChatColor.RED + "You are not permitted to do that!"); }
			}
			else
			{
				sendMessage(sender,"Unknown AntiThreat command");
				return true;
			}
		}
		// This always returns true, so Bukkit never prints the command's usage text.
		return true;
	}
	
	private void checkConfig()
	{		
		log("Checking configuration");
		// A setting that is missing or fails the check is written back as true.
		doTellFirstJoin = checkBool("Notify first join", true);
		log("Configuration check done");
		// Writes any defaults that checkBool set back to config.yml.
		this.saveConfig();
	}
	
	private void setup() 
	{				
		// setup ips file
		ipf = new File(this.getDataFolder(), "ips.yml");
		
		// prep ips file
		if(!ipf.exists()){
			// If creating the file fails, ips stays null and the plugin disables itself.
			try {
				ipf.createNewFile();
			
				// Load ips config
				ips = YamlConfiguration.loadConfiguration(ipf);
			} catch (IOException e) {
	        	this.getServer().getLogger().severe(e.getMessage());
				this.getServer().getLogger().severe(ChatColor.RED + "[" + this.getDescription().getName() + "] [Disable] Could not create ips.yml! Plugin disabled.");
				this.getServer().getPluginManager().disablePlugin(this);
			}
		}else{
			// Load ips config
			ips = YamlConfiguration.loadConfiguration(ipf);
		}
							
		// Check config
		checkConfig();
	}
	
	/**
	 * Writes def into the field when the check holds, then returns the stored boolean.
	 */
	private boolean checkBool(String field, boolean def)
	{
		if(!"true".equals(getConfig().getString(field)) && !"false".equals(getConfig().getString(field))){
			getConfig().set(field, def);
			log("Set field '" + field + "' to '" + def + "'");
		}
		return getConfig().getBoolean(field);
	}
	
	@Override
	public void reloadConfig(){
		super.reloadConfig();
		// Reloading also flushes recorded IPs to ips.yml.
		saveIps();
	}
	
	private void saveIps() {
		// ips is null when setup could not create ips.yml, and there is nothing to write.
		if(ips == null)
			return;
		try{
			ips.save(ipf);
		}catch(IOException e) {
			// A failed save is only logged, and the data stays in memory until the next save.
			log("Couldn't save ips.yml!");
		}
	}
	
	/**
	 * Logs a message to the console.
	 * @param text
	 */
	public void log(String text)
	{
		getServer().getLogger().info("[" + this.getDescription().getName() + "] " + text);
	}
	
	/**
	 * Sends a message to a player, including header.
	 * @param p - Player to send the message to
	 * @param text - Text to send
	 */
	public void sendMessage(Player p, String text)
	{
		p.sendMessage(ChatColor.GREEN + "[" + ChatColor.AQUA + this.getDescription().getName() + ChatColor.GREEN + "] " + ChatColor.GRAY + text);
	}
	
	/**
	 * Sends a message to a CommandSender. Calls sendConsoleMessage if that CommandSender is not a player!
	 * @param p - Player to send the message to
	 * @param text - Text to send
	 */
	public void sendMessage(CommandSender p, String text)
	{
		// Non-player senders get the text in the server log under the plugin-name prefix, without
		// the coloured chat header.
		if(p instanceof Player) { sendMessage((Player)p, text); } else {
			sendConsoleMessage(text);
		}
	}
	
	/**
	 * Sends a message to the console, same as log
	 * @param text - Message
	 */
	public void sendConsoleMessage(String text)
	{
		log(text);
	}
}

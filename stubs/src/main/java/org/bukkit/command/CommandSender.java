/* Stand-in for the Bukkit server API: whoever typed a command, a player or the console. */
package org.bukkit.command;

public interface CommandSender
{
	void sendMessage(String text);

	boolean hasPermission(String permission);
}

/* Stand-in for the Bukkit server API: the command that onCommand is given; the plugins read none of it. */
package org.bukkit.command;

public class Command
{
}

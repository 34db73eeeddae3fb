/* Stand-in for the Bukkit server API: the chat colours, whose text is the colour code. */
package org.bukkit;

public enum ChatColor
{
	AQUA('b'), GRAY('7'), GREEN('a'), RED('c'), WHITE('f');

	private final char code;

	ChatColor(char code)
	{
		this.code = code;
	}

	@Override
	public String toString()
	{
		return "\u00A7" + code;
	}
}

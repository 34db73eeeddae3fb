/* Stand-in for the Bukkit server API: flat keys with their values, saved to a file. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public abstract class FileConfiguration
{
	protected final Map<String, Object> values = new LinkedHashMap<>();

	public void set(String key, Object value)
	{
		values.put(key, value);
	}

	public boolean contains(String key)
	{
		return values.containsKey(key);
	}

	public String getString(String key)
	{
		return Objects.toString(values.get(key), null);
	}

	public boolean getBoolean(String key)
	{
		return Boolean.parseBoolean(getString(key));
	}

	public abstract void save(File file) throws IOException;
}

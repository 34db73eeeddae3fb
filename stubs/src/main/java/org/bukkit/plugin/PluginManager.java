/* Stand-in for the Bukkit server API: enables and disables plugins and hands them events and commands. */
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager
{
	private final Map<JavaPlugin, List<Listener>> enabled = new LinkedHashMap<>();
	private final Logger logger;

	public PluginManager(Logger logger)
	{
		this.logger = logger;
	}

	public void enablePlugin(JavaPlugin plugin)
	{
		enabled.put(plugin, new ArrayList<>());
		plugin.onEnable();
	}

	public void disablePlugin(JavaPlugin plugin)
	{
		if (enabled.remove(plugin) != null)
			plugin.onDisable();
	}

	public void registerEvents(Listener listener, JavaPlugin plugin)
	{
		enabled.get(plugin).add(listener);
	}

	/** Calls each enabled plugin's @EventHandler methods that take this kind of event. */
	public void callEvent(Object event)
	{
		for (List<Listener> listeners : List.copyOf(enabled.values()))
			for (Listener listener : listeners)
				for (Method method : listener.getClass().getMethods())
					if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
						&& method.getParameterTypes()[0].isInstance(event))
					{
						try
						{
							method.invoke(listener, event);
						}
						catch (ReflectiveOperationException e)
						{
							logger.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + method, e);
						}
					}
	}

	/** Hands a typed command to the enabled plugin whose plugin.yml declares it; false when none does. */
	public boolean dispatch(CommandSender sender, String label, String[] args)
	{
		for (JavaPlugin plugin : List.copyOf(enabled.keySet()))
			if (plugin.getDescription().getCommands().containsKey(label))
			{
				plugin.onCommand(sender, new Command(), label, args);
				return true;
			}
		return false;
	}
}

// Stand-in for Bukkit's Plugin.
package org.bukkit.plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;

/**
 * Declares far fewer methods than Bukkit's Plugin interface.
 */
public interface Plugin {
    String getName();

    boolean isEnabled();

    PluginMeta getPluginMeta();
}

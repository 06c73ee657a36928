// Stand-in for Paper's PluginMeta: what a plugin.yml declares.
package io.papermc.paper.plugin.configuration;

import java.util.Map;

public record PluginMeta(String name, String mainClass, String version, Map<String, Map<String, Object>> commands,
        Map<String, Map<String, Object>> permissions) {
    public String getVersion() {
        return version;
    }
}

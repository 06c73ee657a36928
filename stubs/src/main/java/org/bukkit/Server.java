// Stand-in for the Paper server: loads plugins by their plugin.yml, enables and disables them, dispatches commands, runs ticks.
package org.bukkit;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class Server {
    private static final Logger LOGGER = Logger.getLogger("Server");
    private final File pluginsFolder;
    private final String minecraftVersion;
    private final Thread mainThread = Thread.currentThread();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new World("world");
    private final List<Player> players = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    public final ConsoleCommandSender console = new ConsoleCommandSender();

    /** The server runs in root; the thread that builds it is its main thread. */
    public Server(File root, String minecraftVersion) {
        this.pluginsFolder = new File(root, "plugins");
        this.minecraftVersion = minecraftVersion;
        Bukkit.server = this;
    }

    public String getMinecraftVersion() {
        return minecraftVersion;
    }

    public File getPluginsFolder() {
        return pluginsFolder;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public World getWorld() {
        return world;
    }

    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(players);
    }

    public Player getPlayer(UUID id) {
        return players.stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public Player addPlayer(String name) {
        Player player = new Player(this, name);
        players.add(player);
        return player;
    }

    public void removePlayer(Player player) {
        players.remove(player);
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    public String permissionDefault(String node) {
        return permissionDefaults.getOrDefault(node, "op");
    }

    /** Loads a plugin jar (or classes folder) the way Paper does: plugin.yml names the main class, version and commands. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(File file) throws ReflectiveOperationException, java.io.IOException {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> yml;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            yml = new Yaml().load(in);
        }
        PluginMeta meta = new PluginMeta((String) yml.get("name"), (String) yml.get("main"), String.valueOf(yml.get("version")),
                (Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of()),
                (Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of()));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(meta.mainClass()).getDeclaredConstructor().newInstance();
        return addPlugin(plugin, meta, loader);
    }

    @SuppressWarnings("unchecked")
    public JavaPlugin addPlugin(JavaPlugin plugin, PluginMeta meta, ClassLoader loader) {
        plugin.init(this, meta, loader);
        pluginManager.addPlugin(plugin);
        meta.commands().forEach((name, declaration) -> {
            List<String> aliases = declaration == null ? List.of() : (List<String>) declaration.getOrDefault("aliases", List.of());
            PluginCommand command = new PluginCommand(name, plugin);
            commands.put(name, command);
            aliases.forEach(alias -> commands.putIfAbsent(alias, command));
        });
        meta.permissions().forEach((node, declaration) ->
                permissionDefaults.put(node, String.valueOf(declaration.getOrDefault("default", "op"))));
        return plugin;
    }

    /** An onEnable that throws is logged and the plugin disabled. */
    public void enablePlugin(JavaPlugin plugin) {
        LOGGER.info("Enabling " + plugin.getName() + " v" + plugin.getPluginMeta().getVersion());
        try {
            plugin.setEnabled(true);
        } catch (Throwable error) {
            LOGGER.log(Level.SEVERE, "Error occurred while enabling " + plugin.getName() + " (Is it up to date?)", error);
            disablePlugin(plugin);
        }
    }

    /** Calls onDisable, then drops the plugin's listeners and tasks. */
    public void disablePlugin(JavaPlugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        LOGGER.info("Disabling " + plugin.getName());
        try {
            plugin.setEnabled(false);
        } catch (Throwable error) {
            LOGGER.log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), error);
        }
        pluginManager.unregisterEvents(plugin);
        scheduler.cancelTasks(plugin);
    }

    public void shutdown() {
        List<org.bukkit.plugin.Plugin> plugins = pluginManager.getPlugins();
        for (int index = plugins.size() - 1; index >= 0; index--) {
            disablePlugin((JavaPlugin) plugins.get(index));
        }
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        PluginCommand command = getPluginCommand(words[0]);
        // A disabled plugin's command reads as unknown here, whereas Bukkit's PluginCommand throws
        // a CommandException for it.
        if (command == null || !command.getPlugin().isEnabled()) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return false;
        }
        try {
            return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException error) {
            LOGGER.log(Level.SEVERE, "Unhandled exception executing '" + commandLine + "'", error);
            sender.sendMessage(Component.text("An internal error occurred while attempting to perform this command"));
            return false;
        }
    }

    /** Completes the last word of a command line that may end in a space. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void tick() {
        // Scheduled tasks advance only when a caller ticks this server; nothing runs on its own.
        scheduler.tick();
    }

    /** A hopper moving the first stack's worth of one item from one inventory into another. */
    public InventoryMoveItemEvent hopperMove(Inventory source, Inventory destination) {
        // This event carries no item, so listeners can only cancel it; Bukkit's event names the
        // moved stack and lets a listener replace it.
        InventoryMoveItemEvent event = new InventoryMoveItemEvent(source, destination);
        pluginManager.callEvent(event);
        for (int slot = 0; slot < source.getSize() && !event.isCancelled(); slot++) {
            ItemStack stack = source.getItem(slot);
            if (stack != null) {
                destination.addItem(new ItemStack(stack.getType()));
                stack.setAmount(stack.getAmount() - 1);
                source.setItem(slot, stack);
                break;
            }
        }
        return event;
    }

    /** A hopper taking up an item lying on it. */
    public InventoryPickupItemEvent hopperPickup(Inventory inventory, ItemStack item) {
        // Built without the item, so listeners see only the inventory; Bukkit's event also gives
        // the picked-up item.
        InventoryPickupItemEvent event = new InventoryPickupItemEvent(inventory);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            inventory.addItem(item);
        }
        return event;
    }
}

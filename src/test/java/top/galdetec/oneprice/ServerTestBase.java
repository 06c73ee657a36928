/*
 * Base for JUnit tests. Before each test it boots a server in a fresh temporary folder, enables
 * QuickShop-Hikari unless its version is null, then loads and enables the plugin compiled into
 * target/classes. After each test it shuts the server down. A root-logger handler copies every log
 * record into log for the whole test. The helpers place chests along x at y 64, z 0, send commands
 * as a player or the console, read the sign on a chest's east side, and create shops either
 * through /qs oneprice or directly through QuickShop's shop manager.
 */
package top.galdetec.oneprice;

import com.ghostchu.quickshop.api.QuickShopAPI;
import com.ghostchu.quickshop.api.shop.Info;
import com.ghostchu.quickshop.api.shop.Shop;
import com.ghostchu.quickshop.api.shop.ShopAction;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.QuickShopPlugin;

/** Runs the stand-in server with the stand-in QuickShop-Hikari and the plugin from target/classes. */
abstract class ServerTestBase {
    /**
     * JUnit injects a new temporary directory for each test and it becomes the server's root
     * folder, so no files carry over between tests.
     */
    @TempDir
    Path root;
    Server server;
    /**
     * Assigned only when boot gets a QuickShop version; with null it keeps whatever it held
     * before, so shopAt and selling need a booted QuickShop.
     */
    QuickShopAPI api;
    JavaPlugin plugin;
    /**
     * Each entry is the level, the raw message and, if a throwable is attached, its message,
     * joined by spaces, as in "SEVERE Could not load boom"; getMessage gives the text before any
     * {0} parameters are filled in.
     */
    final List<String> log = new ArrayList<>();
    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            log.add(record.getLevel() + " " + record.getMessage() + (record.getThrown() == null ? "" : " " + record.getThrown().getMessage()));
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @BeforeEach
    void boot() throws Exception {
        boot("1.21.4", "6.3.0.0");
    }

    /** A new server; a null QuickShop-Hikari version leaves it out. */
    void boot(String minecraft, String quickShopVersion) throws Exception {
        // On the root logger the handler sees records from every logger that passes them up to its
        // parents, so plugin log lines reach log.
        Logger.getLogger("").addHandler(handler);
        server = new Server(root.toFile(), minecraft);
        if (quickShopVersion != null) {
            // QuickShop-Hikari is loaded and enabled before the plugin under test is even loaded,
            // so it is already running when that plugin enables.
            QuickShopPlugin quickShop = QuickShopPlugin.load(server, quickShopVersion);
            server.enablePlugin(quickShop);
            api = quickShop.api();
        }
        // The path is relative to the working directory, so the main classes and resources must be
        // built before the tests run.
        plugin = server.loadPlugin(new File("target/classes"));
        server.enablePlugin(plugin);
    }

    @AfterEach
    void shutdown() {
        server.shutdown();
        // The root logger outlives the test, so a handler left on it would keep adding later
        // tests' records to this instance's list.
        Logger.getLogger("").removeHandler(handler);
    }

    String logged() {
        return String.join("\n", log);
    }

    static String text(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    static String last(Player player) {
        return text(player.messages.getLast());
    }

    Player player(String name) {
        return server.addPlayer(name);
    }

    void run(CommandSender sender, String line) {
        server.dispatchCommand(sender, line);
    }

    /** Sets a config value on disk and reloads the plugin from the console. */
    void config(String path, Object value) {
        // Saving before the reload command lets the reload read the new value from the file; set
        // alone changes only the in-memory config.
        plugin.getConfig().set(path, value);
        plugin.saveConfig();
        run(server.console, "oneprice reload");
    }

    Block chest(int x, ItemStack... items) {
        Block block = server.getWorld().getBlockAt(x, 64, 0);
        block.setType(Material.CHEST);
        // getState(false) gives Paper's non-snapshot state, so setItem writes to the block's live
        // inventory with no update() call. chest(3, a, b) puts a in slot 0 and b in slot 1 of the
        // chest at (3, 64, 0).
        for (int slot = 0; slot < items.length; slot++) {
            ((Container) block.getState(false)).getInventory().setItem(slot, items[slot]);
        }
        return block;
    }

    static String sign(Block chest, int line) {
        // line is zero-based, so sign(chest, 0) is the top line; it reads the block east of the
        // chest, the face onePrice looks at and the sign block selling names.
        return text(((Sign) chest.getRelative(BlockFace.EAST).getState(false)).line(line));
    }

    Shop<?, ?> shopAt(Block block) {
        return api.getShopManager().getShopIncludeAttached(block.getLocation());
    }

    /** Quick-creates a one-price shop as the owner, looking at the chest's east face. */
    Shop<?, ?> onePrice(Player owner, Block chest, String price) {
        // The east face matters because sign() reads from that side, and the command acts on the
        // block under the player's crosshair.
        owner.lookAt(chest, BlockFace.EAST);
        run(owner, "qs oneprice " + price);
        return shopAt(chest);
    }

    /** A normal selling shop of the chest's first item, created the way QuickShop creates one. */
    Shop<?, ?> selling(Player owner, Block chest, String price) {
        // Copies slot 0 and sets the amount to 1, so the shop item is one unit, apart from the
        // chest's stack. An empty slot 0 makes getItem return null, and this line then throws a
        // NullPointerException.
        ItemStack item = ((Container) chest.getState(false)).getInventory().getItem(0).clone();
        item.setAmount(1);
        // The anonymous Info is fixed: getAction always gives CREATE_SELL and setAction ignores
        // its argument. The shop location is the chest and its sign block is east of it, while
        // hasChanged and isBypassed always give false.
        api.getShopManager().actionCreate(owner, new Info() {
            public ShopAction getAction() {
                return ShopAction.CREATE_SELL;
            }

            public void setAction(ShopAction action) {
            }

            public ItemStack getItem() {
                return item;
            }

            public boolean hasChanged(Shop shop) {
                return false;
            }

            public boolean isBypassed() {
                return false;
            }

            public Location getLocation() {
                return chest.getLocation();
            }

            public Block getSignBlock() {
                return chest.getRelative(BlockFace.EAST);
            }
        }, price);
        return shopAt(chest);
    }
}

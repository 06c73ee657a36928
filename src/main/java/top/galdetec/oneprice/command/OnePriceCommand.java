/*
 * Handles the oneprice subcommand for players and listens for QuickShop shop creation so that
 * quick-created shops become one-price shops. A single unrecognized argument is taken as a price:
 * it records a pending creation keyed by the targeted container's block location, then asks
 * QuickShop to create a shop there. onShopCreate matches later events against that record,
 * switching the shop type in the pre-cancellable phase and marking and syncing the shop in the
 * main phase. With no arguments it converts the shop being looked at, "toggle" converts or reverts
 * by runtime id, "preview" opens a panel and "reload" reloads. The pendingCreations map is shared
 * by onCommand, the scheduled expiry tasks and the event handler.
 */
package top.galdetec.oneprice.command;

import com.ghostchu.quickshop.api.QuickShopAPI;
import com.ghostchu.quickshop.api.command.CommandHandler;
import com.ghostchu.quickshop.api.command.CommandParser;
import com.ghostchu.quickshop.api.event.Phase;
import com.ghostchu.quickshop.api.event.management.ShopCreateEvent;
import com.ghostchu.quickshop.api.shop.Info;
import com.ghostchu.quickshop.api.shop.Shop;
import com.ghostchu.quickshop.api.shop.ShopAction;
import com.ghostchu.quickshop.api.shop.permission.BuiltInShopPermission;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import top.galdetec.oneprice.QSHOnePrice;
import top.galdetec.oneprice.config.PluginSettings;
import top.galdetec.oneprice.localization.Localizer;
import top.galdetec.oneprice.panel.PanelService;
import top.galdetec.oneprice.permission.Permissions;
import top.galdetec.oneprice.shop.DisplayBackendGuard;
import top.galdetec.oneprice.shop.OnePriceShopRegistry;
import top.galdetec.oneprice.shop.OnePriceShops;
import top.galdetec.oneprice.shop.OnePriceType;
import top.galdetec.oneprice.shop.StockService;

public final class OnePriceCommand implements CommandHandler<Player>, Listener {
  /**
   * Links a container location to the requesting player, an absolute expiry in epoch milliseconds,
   * and the raw price text that is echoed back when creation completes.
   */
  private record PendingCreation(UUID playerId, long expiresAt, String price) {
    boolean expired() {
      return System.currentTimeMillis() > expiresAt;
    }
  }

  private final QSHOnePrice plugin;
  private final QuickShopAPI quickShop;
  private final OnePriceType type;
  private final Localizer localizer;
  private final PluginSettings settings;
  private final StockService stockService;
  private final OnePriceShopRegistry registry;
  private final PanelService panelService;
  private final DisplayBackendGuard displayBackend;
  /**
   * Keyed by the container's block location, so a second request at the same block replaces the
   * first.
   */
  private final Map<Location, PendingCreation> pendingCreations = new HashMap<>();

  public OnePriceCommand(
    QSHOnePrice plugin,
    QuickShopAPI quickShop,
    OnePriceType type,
    Localizer localizer,
    PluginSettings settings,
    StockService stockService,
    OnePriceShopRegistry registry,
    PanelService panelService,
    DisplayBackendGuard displayBackend
  ) {
    this.plugin = plugin;
    this.quickShop = quickShop;
    this.type = type;
    this.localizer = localizer;
    this.settings = settings;
    this.stockService = stockService;
    this.registry = registry;
    this.panelService = panelService;
    this.displayBackend = displayBackend;
  }

  @Override
  public void onCommand(@NotNull Player sender, @NotNull String commandLabel, @NotNull CommandParser parser) {
    var args = parser.getArgs();
    var commandPath = "/" + commandLabel + " oneprice";

    // Keywords are matched before the price branch, so a single argument "reload" is never taken
    // as a price; preview and toggle need exactly two arguments.
    if (args.size() == 1 && "reload".equalsIgnoreCase(args.getFirst())) {
      if (!sender.hasPermission(Permissions.RELOAD)) {
        localizer.send(sender, "no-permission");
        return;
      }
      plugin.reloadPlugin(sender);
      return;
    }

    if (args.size() == 2 && "preview".equalsIgnoreCase(args.getFirst())) {
      preview(sender, args.get(1));
      return;
    }

    if (args.size() == 2 && "toggle".equalsIgnoreCase(args.getFirst())) {
      toggle(sender, args.get(1));
      return;
    }

    if (args.isEmpty()) {
      if (!settings.convertExistingEnabled()) {
        localizer.send(sender, "conversion-disabled");
        return;
      }
      if (!sender.hasPermission(Permissions.COMMAND_CONVERT)) {
        localizer.send(sender, "no-permission");
        return;
      }
      var shop = getLookingShop(sender);
      if (shop == null) {
        localizer.send(sender, "not-looking-at-shop");
        return;
      }
      convert(sender, shop);
      return;
    }

    // Any argument count other than one ends here; when quick-create is disabled, even a single
    // argument gets the disabled message instead of the usage text.
    if (args.size() != 1 || !settings.quickCreateEnabled()) {
      if (settings.quickCreateEnabled()) {
        localizer.send(sender, "command-usage", commandPath);
      } else {
        localizer.send(sender, "quick-create-disabled");
      }
      return;
    }

    if (!sender.hasPermission(Permissions.COMMAND_CREATE)) {
      localizer.send(sender, "no-permission");
      return;
    }
    if (getLookingShop(sender) != null) {
      localizer.send(sender, "price-on-existing-shop", commandPath);
      return;
    }

    // The container must be within 10 blocks and its state must hold an inventory; getState(false)
    // reads it without taking a snapshot.
    var container = sender.getTargetBlockExact(10);
    if (container == null || !(container.getState(false) instanceof InventoryHolder holder)) {
      localizer.send(sender, "not-looking-at-container");
      return;
    }
    // Also looks for shops attached to this block, so a request is refused wherever QuickShop
    // already has a shop covering the container.
    if (quickShop.getShopManager().getShopIncludeAttached(container.getLocation()) != null) {
      localizer.send(sender, "shop-already-exists", commandPath);
      return;
    }

    var location = container.getLocation();
    // Expiry and scheduler delay use the same setting, for example 30 seconds gives now plus 30000
    // ms and a delay of 600 ticks; the two-argument remove only drops the entry while it still
    // maps to this exact record.
    var pending = new PendingCreation(
      sender.getUniqueId(),
      System.currentTimeMillis() + settings.creationTimeoutSeconds() * 1000L,
      args.getFirst()
    );
    pendingCreations.put(location, pending);
    // Drop the pending request once the timeout elapses, unless it was replaced meanwhile
    plugin.getServer().getScheduler().runTaskLater(
      plugin,
      () -> pendingCreations.remove(location, pending),
      settings.creationTimeoutSeconds() * 20L
    );

    // Place the sign on the face the player is looking at, or the side facing the player
    var trace = sender.rayTraceBlocks(10D);
    var targetFace = trace == null ? null : trace.getHitBlockFace();
    var sign = container.getRelative(targetFace == null ? sender.getFacing().getOppositeFace() : targetFace);
    // The first stored item becomes the shop item; an empty container falls back to a placeholder
    // of the configured material, and the raw argument is passed to QuickShop as the price text.
    var representative = stockService.firstItemOrNull(holder.getInventory().getStorageContents());
    quickShop.getShopManager().actionCreate(
      sender,
      new CreationInfo(location, sign, representative == null
        ? new ItemStack(settings.emptyPlaceholderMaterial())
        : representative),
      args.getFirst()
    );
    plugin.debug("Submitted quick-create request at " + location + " for " + sender.getUniqueId());
  }

  @EventHandler(priority = EventPriority.LOWEST)
  public void onShopCreate(ShopCreateEvent event) {
    // Normalizes to block coordinates so the lookup matches the key stored from
    // container.getLocation().
    var location = event.location().getBlock().getLocation();
    var pending = pendingCreations.get(location);
    // Events with no record, an expired record or a different player are ignored; expired records
    // are purged here as well as by the scheduled task.
    if (pending == null || pending.expired() || !pending.playerId().equals(event.user().getUniqueId())) {
      if (pending != null && pending.expired()) {
        pendingCreations.remove(location);
      }
      return;
    }

    var shop = event.shop().orElse(null);
    if (shop == null) {
      return;
    }

    // Switch the shop to the one-price type before creation is finalized
    if (event.isPhase(Phase.PRE_CANCELLABLE)) {
      shop.shopType(type);
      // Unlimited is turned off, matching convert, which refuses unlimited shops.
      shop.setUnlimited(false);
      displayBackend.reconcile(shop);
      return;
    }
    // Only the main phase finalizes; the record is removed here and not in the earlier phase, so
    // both phases can find it.
    if (!event.isPhase(Phase.MAIN)) {
      return;
    }

    pendingCreations.remove(location);
    registry.mark(shop);
    stockService.synchronizeRepresentative(shop);
    shop.setSignText();
    // Persistence runs through the returned future; a failure is only logged, and the player is
    // still told creation completed.
    shop.update().exceptionally(error -> {
      plugin.getLogger().severe(
        "Failed to persist new oneprice shop " + shop.getShopId() + ": " + error.getMessage()
      );
      return null;
    });
    // The requester is looked up by id because they may have gone offline, in which case no
    // message is sent.
    var player = plugin.getServer().getPlayer(pending.playerId());
    if (player != null) {
      localizer.send(player, "creation-complete", pending.price());
    }
    plugin.debug("Completed quick-create for shop " + shop.getShopId());
  }

  private void preview(Player player, String runtimeId) {
    if (!player.hasPermission(Permissions.PREVIEW)) {
      localizer.send(player, "no-permission");
      return;
    }
    var shop = resolveShop(runtimeId);
    // An unknown or malformed id and a shop that is not one-price both produce shop-not-found.
    if (!OnePriceShops.isOnePrice(shop)) {
      localizer.send(player, "shop-not-found");
      return;
    }
    panelService.openPreview(player, shop);
  }

  /**
   * Converts a shop that is not one-price through convert; otherwise reverts it to the SELLING
   * type after the same permission check.
   */
  private void toggle(Player player, String runtimeId) {
    if (!settings.convertExistingEnabled()) {
      localizer.send(player, "conversion-disabled");
      return;
    }
    if (!player.hasPermission(Permissions.COMMAND_CONVERT)) {
      localizer.send(player, "no-permission");
      return;
    }
    var shop = resolveShop(runtimeId);
    if (shop == null) {
      localizer.send(player, "shop-not-found");
      return;
    }
    if (!OnePriceShops.isOnePrice(shop)) {
      convert(player, shop);
      return;
    }
    // Administrators skip the per-shop SET_SHOPTYPE permission check.
    if (!plugin.isAdministrator(player)
        && !shop.playerAuthorize(player.getUniqueId(), BuiltInShopPermission.SET_SHOPTYPE)) {
      localizer.send(player, "not-shop-owner");
      return;
    }
    // The registry mark is cleared before the type changes back, then the sign is redrawn and the
    // change persisted.
    registry.unmark(shop);
    shop.shopType(quickShop.getShopManager().shopTypeOrDefault("SELLING"));
    shop.setSignText();
    shop.update().exceptionally(error -> {
      plugin.getLogger().severe(
        "Failed to persist reverted oneprice shop " + shop.getShopId() + ": " + error.getMessage()
      );
      return null;
    });
    localizer.send(player, "type-reverted");
    plugin.debug("Reverted shop " + shop.getShopId() + " to SELLING");
  }

  /**
   * The runtime id must parse as a UUID; a malformed id makes UUID.fromString throw, which is
   * turned into null so callers report shop-not-found.
   */
  private Shop<?, ?> resolveShop(String runtimeId) {
    try {
      return panelService.findLoadedShop(UUID.fromString(runtimeId));
    } catch (IllegalArgumentException invalidUuid) {
      return null;
    }
  }

  /**
   * Checks run in order: already one-price, unlimited, then ownership or admin rights; only after
   * all pass is anything changed.
   */
  private void convert(Player player, Shop<?, ?> shop) {
    if (OnePriceShops.isOnePrice(shop)) {
      localizer.send(player, "already-oneprice");
      return;
    }
    if (shop.isUnlimited()) {
      localizer.send(player, "unlimited-not-supported");
      return;
    }
    if (!plugin.isAdministrator(player)
        && !shop.playerAuthorize(player.getUniqueId(), BuiltInShopPermission.SET_SHOPTYPE)) {
      localizer.send(player, "not-shop-owner");
      return;
    }
    // mark records the shop and switches its type to one-price.
    registry.mark(shop);
    // After marking, the display backend, representative item and sign are brought in line with
    // the new type before saving.
    displayBackend.reconcile(shop);
    stockService.synchronizeRepresentative(shop);
    shop.setSignText();
    shop.update().exceptionally(error -> {
      plugin.getLogger()
        .severe("Failed to persist oneprice shop " + shop.getShopId() + ": " + error.getMessage());
      return null;
    });
    localizer.send(player, "type-enabled");
    plugin.debug("Converted shop " + shop.getShopId() + " to ONEPRICE");
  }

  @Override
  public @NotNull List<String> onTabComplete(@NotNull Player sender, @NotNull String commandLabel, @NotNull CommandParser parser) {
    // Only the first argument gets suggestions: the localized price placeholder, plus reload for
    // those allowed to use it; preview and toggle are never suggested.
    if (parser.getArgs().size() > 1) {
      return Collections.emptyList();
    }
    if (sender.hasPermission(Permissions.RELOAD)) {
      return List.of(localizer.plain(sender, "price-placeholder"), "reload");
    }
    return List.of(localizer.plain(sender, "price-placeholder"));
  }

  // Creation request handed to QuickShop for a quick-created shop
  private static final class CreationInfo implements Info {
    private final Location location;
    private final Block signBlock;
    private final ItemStack item;
    /**
     * Starts as a sell creation; QuickShop may change it through setAction.
     */
    private ShopAction action = ShopAction.CREATE_SELL;

    private CreationInfo(Location location, Block signBlock, ItemStack item) {
      // Location and item are cloned here and again in each getter, so neither the caller nor
      // QuickShop can alter the stored copies.
      this.location = location.clone();
      this.signBlock = signBlock;
      this.item = item.clone();
    }

    @Override
    public @NotNull ShopAction getAction() {
      return action;
    }

    @Override
    public void setAction(@NotNull ShopAction action) {
      this.action = action;
    }

    @Override
    public @NotNull ItemStack getItem() {
      return item.clone();
    }

    @Override
    public boolean hasChanged(@NotNull Shop shop) {
      // Always reports no change and no bypass for this request.
      return false;
    }

    @Override
    public boolean isBypassed() {
      return false;
    }

    @Override
    public @NotNull Location getLocation() {
      return location.clone();
    }

    @Override
    public @Nullable Block getSignBlock() {
      return signBlock;
    }
  }
}

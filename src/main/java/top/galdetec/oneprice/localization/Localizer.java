/*
 * Loads the plugin's YAML language files and registers every top-level translation key with
 * QuickShop's text manager, once for each locale QuickShop offers. registerTranslations first
 * copies any missing bundled files into the data folder. It then loads the jar copies and the
 * on-disk copies, merging new bundled keys into matching disk files. For each QuickShop locale it
 * picks a file through selectLocale. The component, plain and send helpers add the same key
 * prefix, so callers pass bare keys and resolve them through the text manager.
 */
package top.galdetec.oneprice.localization;

import com.ghostchu.quickshop.api.localization.text.TextManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Loads the plugin's language files and registers their translations with QuickShop's text manager.
 */
public final class Localizer {
    /**
     * Added to every key this class registers or looks up, so keys in the language files and in
     * callers stay unprefixed.
     */
    private static final String KEY_PREFIX = "qsh-oneprice.";
    private static final String BUILT_IN_FALLBACK_LOCALE = "en-US";
    /**
     * Each entry needs a matching lang/<locale>.yml resource in the jar, or loadBundledLocales
     * throws.
     */
    private static final List<String> BUNDLED_LOCALES = List.of("en-US", "zh-CN", "zh-TW");
    private final JavaPlugin plugin;
    private final TextManager textManager;

    public Localizer(final JavaPlugin plugin, final TextManager textManager) {
        this.plugin = plugin;
        this.textManager = textManager;
    }

    /**
     * Saves missing bundled files, merges new keys, and registers all QuickShop's available locales.
     *
     * @param configuredFallbackLocale QuickShop's effective fallback locale.
     */
    public void registerTranslations(final String configuredFallbackLocale) {
        for (final String locale : BUNDLED_LOCALES) {
            final String path = "lang/" + locale + ".yml";
            if (!new File(plugin.getDataFolder(), path).isFile()) {
                plugin.saveResource(path, false);
            }
        }
        // Jar copies come first because they serve as defaults when the disk copies are merged.
        final Map<String, YamlConfiguration> bundled = loadBundledLocales();
        final Map<String, YamlConfiguration> localeFiles = loadLocaleFiles(bundled);
        final YamlConfiguration builtInFallback = bundled.get(normalize(BUILT_IN_FALLBACK_LOCALE));
        // The configured fallback goes through the same matching as player locales; when nothing
        // matches, the jar's en-US copy is used.
        final YamlConfiguration fallback = selectLocale(localeFiles, configuredFallbackLocale, builtInFallback);
        // Only top-level keys of the jar's en-US file are registered, so a key present only in
        // another language file is never registered.
        final Set<String> keys = new LinkedHashSet<>(builtInFallback.getKeys(false));
        for (final String quickShopLocale : textManager.getAvailableLocales()) {
            final YamlConfiguration selected = selectLocale(localeFiles, quickShopLocale, fallback);
            for (final String key : keys) {
                // Lookup chain: the chosen file, then the fallback file, then the jar's en-US
                // text, and finally the bare key itself, so a missing text shows its key instead
                // of null.
                final String value = selected.getString(key, fallback.getString(key, builtInFallback.getString(key, key)));
                textManager.register(quickShopLocale, KEY_PREFIX + key, value);
            }
        }
    }

    /**
     * Resolves the text in the receiver's own locale as the text manager determines it.
     */
    public Component component(final CommandSender receiver, final String key, final Object... arguments) {
        return textManager.of(receiver, KEY_PREFIX + key, arguments).forLocale();
    }

    public Component component(final UUID receiver, final String key, final Object... arguments) {
        return textManager.of(receiver, KEY_PREFIX + key, arguments).forLocale();
    }

    /**
     * Resolves in an explicitly named locale, for cases where the locale is known but no sender or
     * UUID is at hand.
     */
    public Component component(final String locale, final String key, final Object... arguments) {
        return textManager.of(KEY_PREFIX + key, arguments).forLocale(locale);
    }

    /**
     * No receiver is given, so the text manager's default locale is used.
     */
    public Component component(final String key, final Object... arguments) {
        return textManager.of(KEY_PREFIX + key, arguments).forLocale();
    }

    /**
     * Same lookup as component, but the result is flattened to plain text.
     */
    public String plain(final CommandSender receiver, final String key, final Object... arguments) {
        return textManager.of(receiver, KEY_PREFIX + key, arguments).plain();
    }

    public void send(final CommandSender receiver, final String key, final Object... arguments) {
        receiver.sendMessage(component(receiver, key, arguments));
    }

    /**
     * Reads the jar copies under normalized names such as "zh-cn". A missing resource or a read
     * error is treated as fatal and raises IllegalStateException.
     */
    private Map<String, YamlConfiguration> loadBundledLocales() {
        final Map<String, YamlConfiguration> bundled = new HashMap<>();
        for (final String locale : BUNDLED_LOCALES) {
            try (final InputStream stream = plugin.getResource("lang/" + locale + ".yml")) {
                if (stream == null) {
                    throw new IllegalStateException("Missing bundled locale: " + locale);
                }
                bundled.put(normalize(locale), YamlConfiguration.loadConfiguration(new InputStreamReader(stream, StandardCharsets.UTF_8)));
            } catch (final IOException exception) {
                throw new IllegalStateException("Failed to read bundled locale: " + locale, exception);
            }
        }
        return bundled;
    }

    /**
     * Loads every .yml file in the data folder's lang directory, including ones not bundled. A
     * file whose name matches a bundled locale gets that locale's keys added as defaults and is
     * written back. A failed write is only logged, and the in-memory copy is still used.
     */
    private Map<String, YamlConfiguration> loadLocaleFiles(final Map<String, YamlConfiguration> bundled) {
        final File directory = new File(plugin.getDataFolder(), "lang");
        // The extension test ignores case, so the four-character cut below always removes ".yml"
        // or ".YML".
        final File[] files = directory.listFiles((ignored, name) -> name.toLowerCase(Locale.ROOT).endsWith(".yml"));
        if (files == null) {
            // listFiles returns null when the directory is missing or unreadable.
            throw new IllegalStateException("Unable to read locale directory: " + directory);
        }
        final List<File> orderedFiles = new ArrayList<>(List.of(files));
        // Sorting by name makes the result deterministic when two files normalize to the same key.
        // For example, "en-US.yml" and "en_US.yml" both become "en-us", and the one sorting last
        // ('_' sorts after '-') replaces the other in the map.
        orderedFiles.sort(Comparator.comparing(File::getName));
        final Map<String, YamlConfiguration> locales = new HashMap<>();
        for (final File file : orderedFiles) {
            final String localeName = file.getName().substring(0, file.getName().length() - 4);
            final String normalized = normalize(localeName);
            final YamlConfiguration configuration = YamlConfiguration.loadConfiguration(file);
            final YamlConfiguration defaults = bundled.get(normalized);
            if (defaults != null) {
                configuration.setDefaults(defaults);
                configuration.options().copyDefaults(true);
                try {
                    configuration.save(file);
                } catch (final IOException exception) {
                    plugin.getLogger().warning("Failed to merge new translation keys into " + file.getName() + ": " + exception.getMessage());
                }
            }
            locales.put(normalized, configuration);
        }
        return locales;
    }

    /**
     * Picks a file for a requested locale in this order: exact normalized match, then fixed
     * Chinese region mappings, then any file sharing the language part, then the given fallback.
     * For example, "pt_BR" with only "pt-pt" present gives "pt-pt", and "en" matches "en-us".
     */
    private YamlConfiguration selectLocale(final Map<String, YamlConfiguration> files, final String requested, final YamlConfiguration fallback) {
        final String normalized = normalize(requested);
        final YamlConfiguration exact = files.get(normalized);
        if (exact != null) {
            return exact;
        }
        // Hong Kong and Macau map to the zh-TW file and Singapore maps to the zh-CN file. The
        // fallback is used only when that file is absent, not after trying other zh files.
        if (normalized.equals("zh-hk") || normalized.equals("zh-mo")) {
            return files.getOrDefault("zh-tw", fallback);
        }
        if (normalized.equals("zh-sg")) {
            return files.getOrDefault("zh-cn", fallback);
        }
        // A locale without a hyphen is its own language part, so "de" matches "de" or any "de-…"
        // file.
        final String language = normalized.contains("-") ? normalized.substring(0, normalized.indexOf('-')) : normalized;
        return files.entrySet().stream()
            .filter(entry -> entry.getKey().equals(language) || entry.getKey().startsWith(language + "-"))
            .sorted(Map.Entry.comparingByKey())
            .map(Map.Entry::getValue)
            .findFirst()
            .orElse(fallback);
    }

    /**
     * Makes "zh_CN", "zh-CN" and "ZH-cn" all equal "zh-cn", so file names, QuickShop locale codes
     * and bundled names compare equally.
     */
    private static String normalize(final String locale) {
        return locale.replace('_', '-').toLowerCase(Locale.ROOT);
    }
}

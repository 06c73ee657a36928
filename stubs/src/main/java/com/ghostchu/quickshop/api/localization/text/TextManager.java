// Stand-in for QuickShop-Hikari's TextManager: texts per locale, rendered with MiniMessage for the receiver's locale.
package com.ghostchu.quickshop.api.localization.text;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class TextManager {
    private static final String DEFAULT_LOCALE = "en_us";
    private static final List<String> LOCALES = List.of(DEFAULT_LOCALE, "zh_cn", "zh_tw", "zh_hk", "de_de");
    private final Map<String, Map<String, String>> texts = new HashMap<>();

    /** Forgets every registered text but the built-in ones. */
    public void reset() {
        texts.clear();
        for (String locale : LOCALES) {
            register(locale, "signs.selling", "Selling {0}");
            register(locale, "signs.buying", "Buying {0}");
            register(locale, "signs.out-of-stock", "<red>Out of stock");
        }
    }

    public List<String> getAvailableLocales() {
        return LOCALES;
    }

    public void register(String locale, String key, String text) {
        texts.computeIfAbsent(locale, ignored -> new HashMap<>()).put(key, text);
    }

    public Text of(CommandSender receiver, String key, Object... args) {
        return new Text(receiver instanceof Player player ? player.getLocale() : DEFAULT_LOCALE, key, args);
    }

    public Text of(UUID receiver, String key, Object... args) {
        String locale = Bukkit.getOnlinePlayers().stream().filter(player -> player.getUniqueId().equals(receiver))
                .map(Player::getLocale).findFirst().orElse(DEFAULT_LOCALE);
        return new Text(locale, key, args);
    }

    public Text of(String key, Object... args) {
        return new Text(DEFAULT_LOCALE, key, args);
    }

    public final class Text {
        private final String locale;
        private final String key;
        private final Object[] args;

        private Text(String locale, String key, Object[] args) {
            this.locale = locale;
            this.key = key;
            this.args = args;
        }

        public Component forLocale() {
            return forLocale(locale);
        }

        /** The registered text, or the key itself, with {0}, {1} … filled from the arguments. */
        public Component forLocale(String locale) {
            String text = texts.getOrDefault(locale, Map.of()).getOrDefault(key, key);
            for (int index = 0; index < args.length; index++) {
                String argument = args[index] instanceof Component component ? MiniMessage.miniMessage().serialize(component)
                        : MiniMessage.miniMessage().escapeTags(String.valueOf(args[index]));
                text = text.replace("{" + index + "}", argument);
            }
            return MiniMessage.miniMessage().deserialize(text);
        }

        public String plain() {
            return PlainTextComponentSerializer.plainText().serialize(forLocale());
        }
    }
}

// Stand-in for QuickShop-Hikari's CommandContainer: a /qs subcommand's prefix, permission, description and handler.
package com.ghostchu.quickshop.api.command;

import java.util.function.Function;

import net.kyori.adventure.text.Component;

public record CommandContainer(String prefix, String permission, Function<String, Component> description,
        CommandHandler<?> executor) {
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String prefix;
        private String permission;
        private Function<String, Component> description;
        private CommandHandler<?> executor;

        public Builder prefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public Builder permission(String permission) {
            this.permission = permission;
            return this;
        }

        public Builder description(Function<String, Component> description) {
            this.description = description;
            return this;
        }

        public Builder executor(CommandHandler<?> executor) {
            this.executor = executor;
            return this;
        }

        public CommandContainer build() {
            return new CommandContainer(prefix, permission, description, executor);
        }
    }
}

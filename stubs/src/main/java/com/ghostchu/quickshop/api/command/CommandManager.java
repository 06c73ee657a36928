// Stand-in for QuickShop-Hikari's CommandManager: the registered /qs subcommands.
package com.ghostchu.quickshop.api.command;

import java.util.ArrayList;
import java.util.List;

public final class CommandManager {
    private final List<CommandContainer> commands = new ArrayList<>();

    public void registerCmd(CommandContainer container) {
        commands.add(container);
    }

    public void unregisterCmd(CommandContainer container) {
        commands.remove(container);
    }

    public List<CommandContainer> getRegisteredCommands() {
        return List.copyOf(commands);
    }
}

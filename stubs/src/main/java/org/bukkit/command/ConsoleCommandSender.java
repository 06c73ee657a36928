// Stand-in for the server console: holds every permission and prints what it is sent.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public final class ConsoleCommandSender implements CommandSender {
    public final List<Component> messages = new ArrayList<>();

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String permission) {
        // True even for nodes that default to false, unlike Bukkit's console.
        return true;
    }

    @Override
    public void sendMessage(Component message) {
        messages.add(message);
        System.out.println(PlainTextComponentSerializer.plainText().serialize(message));
    }
}

// Stand-in for QuickShop-Hikari's CommandParser: the arguments after the subcommand.
package com.ghostchu.quickshop.api.command;

import java.util.List;

public record CommandParser(List<String> getArgs) {
}

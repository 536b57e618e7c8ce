// Stand-in for the Paper API's TabCompleter: the completions pressing Tab shows.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}

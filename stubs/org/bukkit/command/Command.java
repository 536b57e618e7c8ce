// Stand-in for the Paper API's PluginCommand: a command of plugin.yml, with its aliases, its
// usage line, and the executor and tab completer the plugin sets.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the set executor for its name or aliases and sends the usage lines when it returns false;
 * unlike Paper, it checks no permission and, with no completer, completes nothing.
 */
public class Command {
    private final String name;
    private final List<String> aliases;
    private final String usage;
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public Command(String name, List<String> aliases, String usage) {
        this.name = name;
        this.aliases = aliases;
        this.usage = usage;
    }

    public boolean answersTo(String label) {
        return name.equalsIgnoreCase(label) || aliases.stream().anyMatch(label::equalsIgnoreCase);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    public void execute(CommandSender sender, String label, String[] args) {
        if (executor != null && !executor.onCommand(sender, this, label, args) && !usage.isEmpty()) {
            for (String line : usage.replace("<command>", label).split("\n")) {
                sender.sendMessage(line);
            }
        }
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return tabCompleter == null ? new ArrayList<>() : tabCompleter.onTabComplete(sender, this, alias, args);
    }
}

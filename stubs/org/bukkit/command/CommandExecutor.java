// Stand-in for the Paper API's CommandExecutor: runs a command; false makes the server send the
// command's usage line.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}

/*
 * Answers a command with a fixed list of the plugin's commands and their arguments, sent line by
 * line to whoever ran it. Only an empty argument list or a first argument of "help" (in any case)
 * produces the list. The command label is not checked, so every alias bound to this executor
 * behaves the same way.
 */
package com.zalteria;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class EconomyShop999Command implements CommandExecutor {
    private final ZalteRia plugin;

    public EconomyShop999Command(ZalteRia plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // args.length is tested first so that args[0] is read only when at least one argument
        // exists. Any other first argument, such as "reload", falls through to return false, which
        // Bukkit treats as a failed command and answers with the usage text from the command's
        // registration.
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            // Each entry is its own chat message, with the syntax in gold and the description in
            // white. The ChatColor codes are prefixed directly here rather than passed through
            // Util.
            sender.sendMessage(ChatColor.GREEN + "--- ZalteRia Help ---");
            sender.sendMessage(ChatColor.GOLD + "/shop " + ChatColor.WHITE + "- Opens the main shop GUI.");
            sender.sendMessage(ChatColor.GOLD + "/auctionhouse sell <price> <amount> [stacks] " + ChatColor.WHITE + "- List multiple stacks in one command.");
            sender.sendMessage(ChatColor.GOLD + "/auctionhouse claim " + ChatColor.WHITE + "- Claim expired auction returns.");
            sender.sendMessage(ChatColor.GOLD + "/shopadmin reload " + ChatColor.WHITE + "- Reloads the plugin configuration.");
            sender.sendMessage(ChatColor.GOLD + "/shopadmin add <category> <item_identifier> <buy> <sell> <gui_slot> " + ChatColor.WHITE + "- Adds an item to a shop category.");
            sender.sendMessage(ChatColor.GOLD + "/shopadmin remove <category> <item_identifier> " + ChatColor.WHITE + "- Removes an item from a shop category.");
            sender.sendMessage(ChatColor.GOLD + "/shopadmin setprice <category> <item_identifier> <buy> <sell> <gui_slot> " + ChatColor.WHITE + "- Sets the buy and sell prices for an item.");
            sender.sendMessage(ChatColor.GOLD + "/shopadmin createcategory <name> <display_item> " + ChatColor.WHITE + "- Creates a new shop category.");
            sender.sendMessage(ChatColor.GOLD + "/shopadmin deletecategory <name> " + ChatColor.WHITE + "- Deletes a shop category.");
            sender.sendMessage(ChatColor.GOLD + "/customitem add <id> " + ChatColor.WHITE + "- Adds the item in hand as a custom item.");
            sender.sendMessage(ChatColor.GOLD + "/customitem scan " + ChatColor.WHITE + "- Scans your inventory for custom items.");
            sender.sendMessage(ChatColor.GOLD + "/zalteria help " + ChatColor.WHITE + "- Displays this help message.");
            return true;
        }
        return false;
    }
}

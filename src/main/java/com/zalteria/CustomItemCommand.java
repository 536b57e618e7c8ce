/*
 * Handles /customitem for players with the zalteria.admin permission. The add subcommand stores
 * the main-hand item under a given id through CustomItemManager. The scan subcommand lists
 * inventory items that carry a display name or lore and prints a ready-made add command for each.
 * Console senders, players without the permission and unknown subcommands get only a message.
 */
package com.zalteria;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class CustomItemCommand implements CommandExecutor {

    private final ZalteRia plugin;

    public CustomItemCommand(ZalteRia plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(Constants.PLAYER_ONLY_COMMAND);
            return true;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("zalteria.admin")) {
            player.sendMessage(ChatColor.RED + "You do not have permission to use custom item commands.");
            return true;
        }

        if (args.length == 0) {
            player.sendMessage(ChatColor.RED + "Usage: /customitem <add|scan> ...");
            return true;
        }

        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "add":
                if (args.length < 2) {
                    player.sendMessage(ChatColor.RED + "Usage: /customitem add <id>");
                    return true;
                }
                // The id is stored exactly as typed, without lowercasing, and saving under an
                // existing id replaces the item stored there.
                String id = args[1];
                ItemStack itemInHand = player.getInventory().getItemInMainHand();

                // Both null and an air stack count as an empty hand, and either one stops the
                // command before anything is written.
                if (itemInHand == null || itemInHand.getType().isAir()) {
                    player.sendMessage(ChatColor.RED + "You must be holding an item to add it as a custom item.");
                    return true;
                }

                plugin.getCustomItemManager().saveCustomItem(id, itemInHand);
                player.sendMessage(ChatColor.GREEN + "Custom item '" + id + "' saved.");
                break;

            case "scan":
                player.sendMessage(ChatColor.YELLOW + "Scanning your inventory for custom items...");
                for (ItemStack item : player.getInventory().getContents()) {
                    if (item != null && !item.getType().isAir() && item.hasItemMeta()) {
                        // Items with a display name or lore are treated as custom
                        if (item.getItemMeta().hasDisplayName() || item.getItemMeta().hasLore()) {
                            // The suggestion is the lowercased material name plus the stack size,
                            // so 3 named PAPER gives paper_3. Two stacks of the same type and size
                            // get the same suggestion.
                            String suggestedId = item.getType().name().toLowerCase() + "_" + item.getAmount();
                            player.sendMessage(ChatColor.GRAY + "Found custom item: " + item.getType().name());
                            player.sendMessage(ChatColor.GREEN + "Suggested command: /customitem add " + suggestedId);
                        }
                    }
                }
                break;

            default:
                player.sendMessage(ChatColor.RED + "Unknown subcommand. Usage: /customitem <add|scan>");
                break;
        }

        // Returning true on every path stops Bukkit from also printing the usage line from
        // plugin.yml.
        return true;
    }
}

/*
 * Handles the auction-house command for players. With no arguments or "list" it opens the auction
 * GUI at a zero-based page, and "sell" takes items from the player's inventory and turns them into
 * one or more auctions. "cancel" gives listed items back and removes those auctions, and "claim"
 * asks the auction manager to deliver items waiting for the player. The class keeps no state of
 * its own: everything goes through the auction manager, config manager and economy reached via the
 * plugin passed to the constructor.
 */
package com.zalteria;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class AuctionCommand implements CommandExecutor {

    private final ZalteRia plugin;

    public AuctionCommand(ZalteRia plugin) {
        this.plugin = plugin;
    }

    @SuppressWarnings("null")
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The pattern binding gives a typed player. Console and other non-player senders are
        // turned away before any subcommand runs, and every path returns true.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command can only be used by players.");
            return true;
        }

        if (args.length == 0) {
            // Open the auction GUI on the first page
            plugin.getAuctionManager().openAuctionGUI(player, 0);
            return true;
        }

        // Only the subcommand is lowercased here; handleCancel lowercases its own target.
        String subCommand = args[0].toLowerCase();
        switch (subCommand) {
            case "sell":
                handleSell(player, args);
                break;
            case "list":
                int page = 0;
                if (args.length > 1)
                    try {
                        // Players type one-based pages while the GUI takes zero-based ones, so
                        // "list 3" opens page index 2. Text that is not a number falls back to the
                        // first page.
                        page = Integer.parseInt(args[1]) - 1;
                    } catch (NumberFormatException e) {
                        page = 0;
                    }
                plugin.getAuctionManager().openAuctionGUI(player, page);
                break;
            case "cancel":
                handleCancel(player, args);
                break;
            case "claim":
                handleClaim(player);
                break;
            default:
                // Any unrecognised subcommand, such as a typo, lands here and shows the full usage
                // line.
                player.sendMessage(ChatColor.RED
                        + "Usage: /auctionhouse [sell <price> <amount> [stacks] | list | cancel [all|<auction_id>] | claim]");
                break;
        }

        return true;
    }

    /**
     * Checks run in a fixed order: price, price limits, auction count, amount, stacks, the auction
     * count with the stacks, held item, then inventory total. Items are taken out only after every
     * check has passed, so a rejected command never costs the player anything.
     */
    private void handleSell(Player player, String[] args) {
        // Price and amount are required; stacks is an optional fourth argument that defaults to 1.
        if (args.length < 3) {
            player.sendMessage(ChatColor.RED + "Usage: /auctionhouse sell <price> <amount> [stacks]");
            return;
        }

        double price;
        int amount;
        int stacks = 1; // Default to 1 stack if not specified

        try {
            price = Double.parseDouble(args[1]);
            // parseDouble accepts "NaN" and "Infinity". NaN would pass the "price <= 0" test and
            // every limit comparison, so non-finite values are rejected first.
            if (!Double.isFinite(price)) {
                player.sendMessage(ChatColor.RED + "Invalid price. Please enter a valid number.");
                return;
            }
            if (price <= 0) {
                player.sendMessage(ChatColor.RED + "Price must be greater than 0.");
                return;
            }
        } catch (NumberFormatException e) {
            player.sendMessage(ChatColor.RED + "Invalid price. Please enter a valid number.");
            return;
        }

        // Enforce per-auction price limits
        double minPrice = plugin.getConfigManager().getAuctionMinPrice();
        double maxPrice = plugin.getConfigManager().getAuctionMaxPrice();
        // Both limits are read every time but enforced only when enabled. The bounds are
        // inclusive, so a price exactly equal to the minimum or maximum is accepted.
        if (plugin.getConfigManager().isPriceLimitsEnabled()) {
            if (price < minPrice) {
                player.sendMessage(
                        ChatColor.RED + "Price cannot be less than " + plugin.getEconomy().format(minPrice));
                return;
            }
            if (price > maxPrice) {
                player.sendMessage(
                        ChatColor.RED + "Price cannot be more than " + plugin.getEconomy().format(maxPrice));
                return;
            }
        }

        // Check max auctions per player before creating any auctions
        int maxAuctions = plugin.getConfigManager().getMaxAuctionsPerPlayer();
        // This is the player's current active auction count. A player already at the limit is
        // stopped here, before the amount or stacks are even parsed.
        int currentAuctions = plugin.getAuctionManager().getAuctionsByPlayer(player.getUniqueId()).size();
        if (currentAuctions >= maxAuctions) {
            player.sendMessage(ChatColor.RED + "You have reached the maximum number of active auctions (" + maxAuctions
                    + ").");
            return;
        }

        try {
            amount = Integer.parseInt(args[2]);
            // Only the lower bound is checked here; the upper bound depends on the held item and
            // is checked after the hand is read.
            if (amount <= 0) {
                player.sendMessage(ChatColor.RED + "Amount must be greater than 0.");
                return;
            }
        } catch (NumberFormatException e) {
            player.sendMessage(ChatColor.RED + "Invalid amount. Please enter a valid number.");
            return;
        }

        // Parse optional stacks parameter
        if (args.length >= 4) {
            try {
                stacks = Integer.parseInt(args[3]);
                if (stacks <= 0) {
                    player.sendMessage(ChatColor.RED + "Stacks must be greater than 0.");
                    return;
                }
            } catch (NumberFormatException e) {
                player.sendMessage(ChatColor.RED + "Invalid stacks count. Please enter a valid number.");
                return;
            }
        }
        // Each stack is an auction of its own, so all of them must fit under the maximum
        if (currentAuctions + stacks > maxAuctions) {
            // For example, with a maximum of 10, 8 current auctions and 3 stacks, 11 > 10 is
            // rejected and the message offers 2 more.
            player.sendMessage(ChatColor.RED + "You can only create " + (maxAuctions - currentAuctions)
                    + " more auction(s) (maximum " + maxAuctions + ").");
            return;
        }

        ItemStack itemInHand = player.getInventory().getItemInMainHand();
        // An empty hand is reported as AIR, so both that and null mean nothing is held.
        if (itemInHand == null || itemInHand.getType() == Material.AIR) {
            player.sendMessage(ChatColor.RED + "You must be holding an item to sell it in the auction house.");
            return;
        } else {
            // Validate amount does not exceed max stack size
            int maxStackSize = itemInHand.getMaxStackSize();
            // Amount is the size of each single auction, so it cannot exceed one stack of this
            // item; an item with a max stack size of 16 rejects an amount of 20.
            if (amount > maxStackSize) {
                player.sendMessage(
                        ChatColor.RED + "Amount cannot exceed the max stack size of " + maxStackSize + " for this item.");
                return;
            }
            // Check if player has enough items for all stacks
            int availableAmount = 0;
            // isSimilar matches type and meta but ignores count, so every matching stack in the
            // inventory contents is totalled, including the held one.
            for (ItemStack invItem : player.getInventory().getContents()) {
                if (invItem != null && invItem.isSimilar(itemInHand)) {
                    availableAmount += invItem.getAmount();
                }
            }
            
            // The product is computed as a long so that a huge stacks value cannot wrap to a small
            // or negative int. Once the check passes, totalRequired is at most availableAmount, so
            // the int cast below cannot truncate.
            long totalRequired = (long) amount * stacks;
            if (availableAmount < totalRequired) {
                player.sendMessage(ChatColor.RED
                        + "You do not have enough items in your inventory to create this auction.");
                return;
            }
            
            // Remove items from inventory for all stacks
            int remaining = (int) totalRequired;
            // Slots are walked in order, emptying whole matching stacks and trimming the last one.
            // Needing 30 with stacks of 10 and 64 clears the first (20 left) and cuts the second
            // to 44.
            for (int i = 0; i < player.getInventory().getContents().length && remaining > 0; i++) {
                ItemStack invItem = player.getInventory().getItem(i);
                if (invItem != null && invItem.isSimilar(itemInHand)) {
                    if (invItem.getAmount() <= remaining) {
                        remaining -= invItem.getAmount();
                        player.getInventory().setItem(i, null);
                    } else {
                        int newAmount = invItem.getAmount() - remaining;
                        invItem.setAmount(newAmount);
                        // Setting remaining to zero ends the loop after the partial stack.
                        remaining = 0;
                    }
                }
            }
            // Calculate end time in milliseconds since epoch (configurable duration)
            long endTime = System.currentTimeMillis() + (plugin.getConfigManager().getAuctionDurationHours() * 60L * 60L * 1000L);
            
            // Create multiple auction stacks
            for (int i = 0; i < stacks; i++) {
                // Clone the item stack for each auction (important: create new ItemStack, don't reuse)
                ItemStack auctionItemStack = itemInHand.clone();
                // The count is set on each copy because the held stack's own count may already
                // have changed during removal above.
                auctionItemStack.setAmount(amount);
                
                // Generate a unique auction ID for each stack
                long auctionId = plugin.getAuctionManager().generateAuctionId();
                plugin.getAuctionManager().createAuction(player.getUniqueId(), auctionId, endTime, price, auctionItemStack, player.getName());
            }
            
            if (stacks == 1) {
                // The single-stack message formats the raw double, while the multi-stack message
                // uses the economy's formatting.
                player.sendMessage(ChatColor.GREEN + String.format("Auction created successfully for %s item(s) at $%s", amount, price));
            } else {
                player.sendMessage(ChatColor.GREEN + "Created " + stacks + " auction(s) of " + amount + " item(s) at " 
                    + plugin.getEconomy().format(price) + " each.");
            }
        }
    }

    /**
     * Both modes return a copy of each item to the player before removing its auction. Only the
     * sender's own auctions are searched, which limits cancelling to auctions they own.
     */
    private void handleCancel(Player player, String[] args) {
        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /auctionhouse cancel [all|<auction_id>]");
            return;
        }
        // Lowercasing lets "ALL" work and leaves numeric ids unaffected.
        String target = args[1].toLowerCase();
        java.util.List<AuctionItem> playerAuctions = plugin.getAuctionManager().getAuctionsByPlayer(player.getUniqueId());
        
        // This runs before the id is parsed, so a player with no auctions gets this message even
        // for an invalid id.
        if (playerAuctions.isEmpty()) {
            player.sendMessage(ChatColor.RED + "You don't have any active auctions.");
            return;
        }
        
        if (target.equals("all")) {
            int cancelledCount = 0;
            // The loop runs over a copy, so it does not depend on whether removeAuction changes
            // the list the manager returned.
            for (AuctionItem auction : new java.util.ArrayList<>(playerAuctions)) {
                ItemStack item = auction.getItem();
                Util.giveItemOrDrop(player, item.clone());
                plugin.getAuctionManager().removeAuction(auction);
                cancelledCount++;
            }
            player.sendMessage(ChatColor.GREEN + "Cancelled " + cancelledCount + " auction(s). Items returned to your inventory.");
        } else {
            try {
                long auctionId = Long.parseLong(target);
                AuctionItem targetAuction = null;
                // This is a linear search over the player's auctions. An id belonging to someone
                // else gets the same not-found reply as an id that does not exist.
                for (AuctionItem auction : playerAuctions) {
                    if (auction.getAuctionId() == auctionId) {
                        targetAuction = auction;
                        break;
                    }
                }
                if (targetAuction == null) {
                    player.sendMessage(ChatColor.RED + "Auction not found or you don't own this auction.");
                    return;
                }
                ItemStack item = targetAuction.getItem();
                Util.giveItemOrDrop(player, item.clone());
                plugin.getAuctionManager().removeAuction(targetAuction);
                player.sendMessage(ChatColor.GREEN + "Auction cancelled. Item returned to your inventory.");
            } catch (NumberFormatException e) {
                player.sendMessage(ChatColor.RED + "Invalid auction ID. Use a number or 'all'.");
            }
        }
    }

    private void handleClaim(Player player) {
        // The returned count drives the reply; zero gives a yellow notice instead of a success
        // message.
        int claimed = plugin.getAuctionManager().deliverPendingReturns(player);
        if (claimed == 0) {
            player.sendMessage(ChatColor.YELLOW + "You have no expired auctions to claim.");
        } else {
            player.sendMessage(ChatColor.GREEN + "Claimed " + claimed + " expired auction item(s).");
        }
    }
}

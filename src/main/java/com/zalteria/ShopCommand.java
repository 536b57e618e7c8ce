/*
 * Handles the /shop command for players. With no arguments or an unrecognised subcommand it opens
 * the main shop GUI. Otherwise it dispatches on the first argument to price lookups, filtered
 * browsing, search, wishlists, selling, leaderboards, history, config reload and bank operations.
 * Every branch reaches its data through the managers held by the shared plugin reference and
 * answers with chat messages or a GUI. Bank deposits and withdrawals change the player's own
 * balance only after the bank side reports success. onCommand returns true on every path, so usage
 * text always comes from this code and never from the server's default usage message.
 */
package com.zalteria;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ShopCommand implements CommandExecutor {
	/**
	 * Single access point to every manager; this class keeps no state of its own besides it.
	 */
	private final ZalteRia plugin;

	public ShopCommand(ZalteRia plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Every subcommand needs a Player for its inventory, UUID, permissions or GUI, so console
		// and command-block senders stop here.
		if (!(sender instanceof Player)) {
			sender.sendMessage("This command can only be used by players.");
			return true;
		}

		Player player = (Player) sender;

		// A bare /shop opens page 0 of the main shop GUI.
		if (args.length == 0) {
			plugin.getGuiManager().openMainShopGui(player, 0);
			return true;
		}

		// Only the subcommand is lower-cased here; later arguments keep their case unless a branch
		// changes it, so bank names are passed on exactly as typed.
		switch (args[0].toLowerCase()) {
			case "balance":
				double balance = plugin.getEconomy().getBalance(player);
				player.sendMessage(ChatColor.GREEN + "Your current balance is: " + ChatColor.GOLD + plugin.getEconomy().format(balance));
				break;
			case "price":
				if (args.length < 2) {
					player.sendMessage(ChatColor.RED + "Usage: /shop price <item>");
					return true;
				}
				String itemName = args[1];
				ShopItem foundItem = null;

				// Custom item keys are matched case-sensitively and resolved to their base
				// Material, so the prices shown are those of the shop item registered for that
				// material.
				if (plugin.getCustomItemManager().getCustomItems().containsKey(itemName)) {
					ItemStack customItem = plugin.getCustomItemManager().getCustomItem(itemName);
					if (customItem != null) {
						foundItem = plugin.getShopManager().getAllShopItemsByMaterial().get(customItem.getType());
					}
				} else {
					// Vanilla names match only the exact enum name after upper-casing, so
					// "diamond_sword" resolves and unknown names give null, which leads to the
					// not-found reply.
					Material material = Material.getMaterial(itemName.toUpperCase());
					if (material != null) {
						foundItem = plugin.getShopManager().getAllShopItemsByMaterial().get(material);
					}
				}

				if (foundItem != null) {
					double buyPrice = plugin.getShopManager().getAdjustedBuyPrice(foundItem);
					double sellPrice = plugin.getShopManager().getAdjustedSellPrice(foundItem);

					player.sendMessage(ChatColor.GREEN + "--- " + foundItem.getItemStack().getType().name() + " Prices ---");

					// A non-positive price means that direction is not offered, so its line is
					// left out; if both are non-positive only the header line is sent.
					if (buyPrice > 0) {
						player.sendMessage(ChatColor.GREEN + "Buy: " + buyPrice);
					}

					if (sellPrice > 0) {
						player.sendMessage(ChatColor.RED + "Sell: " + sellPrice);
					}
				} else {
					player.sendMessage(ChatColor.RED + "Item not found in any shop category.");
				}
				break;
			case "browse":
				if (args.length < 2) {
					player.sendMessage(ChatColor.RED + "Usage: /shop browse <category> [type:<material>] [min:<price>] [max:<price>]");
					return true;
				}

				// The lower-cased name is used for the GUI, the category lookup and the permission
				// node alike.
				String categoryName = args[1].toLowerCase();

				// If no filters are applied, just open the category GUI
				if (args.length == 2) {
					plugin.getGuiManager().openCategoryGui(player, categoryName, 0);
					return true;
				}

				// Get the category
				ShopCategory category = plugin.getShopManager().getCategory(categoryName);
				// A null category means no category is registered under the lower-cased name.
				if (category == null) {
					player.sendMessage(ChatColor.RED + "Category not found.");
					return true;
				}

				// Check if player has permission for this category
				if (plugin.getConfigManager().isCategoryPermissionsEnabled() &&
						!player.hasPermission("zalteria.category." + categoryName) &&
						!player.hasPermission("zalteria.category.*")) {
					player.sendMessage(ChatColor.RED + "You don't have permission to access this category.");
					return true;
				}

				// Parse filters
				Material materialFilter = null;
				Double minPrice = null;
				Double maxPrice = null;

				// Filters start at args[2] and are recognised by a case-insensitive prefix. A
				// repeated filter overwrites the earlier one, so "min:5 min:10" leaves 10. Any
				// unrecognised token aborts with the usage line.
				for (int i = 2; i < args.length; i++) {
					String arg = args[i];
					String lowerArg = arg.toLowerCase();

					if (lowerArg.startsWith("type:") || lowerArg.startsWith("material:")) {
						// The value is everything after the first colon, which works for both the
						// "type:" and the "material:" prefix; it keeps its original case for
						// Util.getMaterial.
						String materialName = arg.substring(arg.indexOf(':') + 1);
						materialFilter = Util.getMaterial(materialName).orElse(null);

						if (materialFilter == null) {
							player.sendMessage(ChatColor.RED + "Invalid material type: " + materialName);
							return true;
						}
					} else if (lowerArg.startsWith("min:")) {
						try {
							// 4 is the length of "min:" (and of "max:" below); the rest must parse
							// as a double, or the player gets an error and nothing opens.
							minPrice = Double.parseDouble(arg.substring(4));
						} catch (NumberFormatException e) {
							player.sendMessage(ChatColor.RED + "Invalid minimum price: " + arg.substring(4));
							return true;
						}
					} else if (lowerArg.startsWith("max:")) {
						try {
							maxPrice = Double.parseDouble(arg.substring(4));
						} catch (NumberFormatException e) {
							player.sendMessage(ChatColor.RED + "Invalid maximum price: " + arg.substring(4));
							return true;
						}
					} else {
						player.sendMessage(ChatColor.RED + "Usage: /shop browse <category> [type:<material>] [min:<price>] [max:<price>]");
						return true;
					}
				}

				// Validate min/max price
				if (minPrice != null && maxPrice != null && minPrice > maxPrice) {
					player.sendMessage(ChatColor.RED + "Minimum price cannot be greater than maximum price.");
					return true;
				}

				// Filter items based on criteria
				final Material finalMaterialFilter = materialFilter;
				final Double finalMinPrice = minPrice;
				final Double finalMaxPrice = maxPrice;

				List<ShopItem> filteredItems = category.getItems().stream()
						.filter(item -> {
							if (finalMaterialFilter == null) return true;
							return item.getItemStack().getType() == finalMaterialFilter;
						})
						.filter(item -> {
							if (finalMinPrice == null && finalMaxPrice == null) return true;
							// The buy price is preferred and the sell price is used only when the
							// item is not bought. For example, buy 0 and sell 12 with min:10
							// max:20 gives 12 and the item is kept, while buy 25 and sell 12 gives
							// 25 and the item is dropped. Items with neither price are excluded
							// whenever a bound is set.
							double price = plugin.getShopManager().getAdjustedBuyPrice(item);
							if (price <= 0) price = plugin.getShopManager().getAdjustedSellPrice(item);
							if (price <= 0) return false;

							if (finalMinPrice != null && price < finalMinPrice) return false;
							if (finalMaxPrice != null && price > finalMaxPrice) return false;

							return true;
						})
						.collect(Collectors.toList());

				// An empty result gets a chat message instead of an empty results GUI.
				if (filteredItems.isEmpty()) {
					player.sendMessage(ChatColor.RED + "No items found matching your search term.");
					return true;
				}

				// Open search results GUI
				plugin.getGuiManager().openSearchResultsGui(player, filteredItems, "Category: " + categoryName, 0);
				break;
			case "sell":
				plugin.getGuiManager().openSellingGui(player, 0);
				break;
			case "search":
				if (args.length < 2) {
					player.sendMessage(ChatColor.RED + "Usage: /shop search <item>");
					return true;
				}
				// The term is upper-cased and matched as a substring of the material enum name, so
				// "ore" finds IRON_ORE and DIAMOND_ORE; custom item names play no part.
				String searchTerm = args[1].toUpperCase();
				List<ShopItem> searchResults = plugin.getShopManager().getAllShopItemsList().stream()
						.filter(item -> item.getItemStack().getType().name().contains(searchTerm))
						.collect(Collectors.toList());

				if (searchResults.isEmpty()) {
					player.sendMessage(ChatColor.RED + "No items found matching your search term.");
				} else {
					plugin.getGuiManager().openSearchResultsGui(player, searchResults, searchTerm, 0);
				}
				break;
			case "wishlist":
				if (args.length < 2) {
					player.sendMessage(ChatColor.RED + "Usage: /shop wishlist <item>");
					return true;
				}
				// Only vanilla material names are accepted, as an exact enum name after
				// upper-casing, and the wishlist stores that canonical name.
				String wishlistItemName = args[1].toUpperCase();
				Material material = Material.getMaterial(wishlistItemName);
				if (material == null) {
					player.sendMessage(ChatColor.RED + "Invalid item name.");
					return true;
				}

				// addToWishlist returns false when the material is already on the player's list,
				// which selects the yellow reply.
				boolean added = plugin.getWishlistManager().addToWishlist(player.getUniqueId(), material.name());
				if (added) {
					player.sendMessage(ChatColor.GREEN + String.format("Added %s to your wishlist.", material.name()));
				} else {
					player.sendMessage(ChatColor.YELLOW + String.format("Item %s is already in your wishlist.", material.name()));
				}
				break;
			case "sellall":
				sellAllItems(player);
				break;
			case "top":
				handleTop(player, args);
				break;
			case "history":
				handleHistory(player, args);
				break;
			case "reload":
				// Without zalteria.reload nothing is reloaded; with it, config, custom items and
				// categories are reloaded in that order.
				if (player.hasPermission("zalteria.reload")) {
					plugin.getConfigManager().reloadConfig();
					plugin.getCustomItemManager().reloadCustomItems();
					plugin.getShopManager().loadCategories();
					player.sendMessage(ChatColor.GREEN + "ZalteRia configuration reloaded.");
				} else {
					player.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
				}
				break;
			case "createbank":
				if (args.length < 2) {
					player.sendMessage(ChatColor.RED + "Usage: /shop createbank <name>");
					return true;
				}
				String bankName = args[1];
				// The creating player is passed to createBank along with the name; on failure the
				// reason is whatever the economy puts in errorMessage.
				StandaloneEconomy.EconomyResponse createResponse = plugin.getEconomy().createBank(bankName, player);
				if (createResponse.transactionSuccess()) {
					player.sendMessage(ChatColor.GREEN + "Bank '" + bankName + "' created successfully.");
				} else {
					player.sendMessage(ChatColor.RED + "Failed to create bank: " + createResponse.errorMessage);
				}
				break;
			case "deletebank":
				if (args.length < 2) {
					player.sendMessage(ChatColor.RED + "Usage: /shop deletebank <name>");
					return true;
				}
				String bankToDelete = args[1];
				// The ownership check runs before deleteBank; for a bank that does not exist it
				// passes, and deleteBank reports the error.
				if (refuseOthersBank(player, bankToDelete)) {
					return true;
				}
				StandaloneEconomy.EconomyResponse deleteResponse = plugin.getEconomy().deleteBank(bankToDelete);
				if (deleteResponse.transactionSuccess()) {
					player.sendMessage(ChatColor.GREEN + "Bank '" + bankToDelete + "' deleted successfully.");
				} else {
					player.sendMessage(ChatColor.RED + "Failed to delete bank: " + deleteResponse.errorMessage);
				}
				break;
			case "bankbalance":
				if (args.length < 2) {
					player.sendMessage(ChatColor.RED + "Usage: /shop bankbalance <name>");
					return true;
				}
				String bankToCheck = args[1];
				// This branch has no ownership check, so any player can read the balance of any
				// named bank.
				StandaloneEconomy.EconomyResponse balanceResponse = plugin.getEconomy().bankBalance(bankToCheck);
				if (balanceResponse.transactionSuccess()) {
					player.sendMessage(ChatColor.GREEN + "Bank '" + bankToCheck + "' balance: " + plugin.getEconomy().format(balanceResponse.balance));
				} else {
					player.sendMessage(ChatColor.RED + "Failed to get bank balance: " + balanceResponse.errorMessage);
				}
				break;
			case "bankdeposit":
				if (args.length < 3) {
					player.sendMessage(ChatColor.RED + "Usage: /shop bankdeposit <name> <amount>");
					return true;
				}
				String bankToDepositTo = args[1];
				double depositAmount;
				try {
					depositAmount = Double.parseDouble(args[2]);
				} catch (NumberFormatException e) {
					player.sendMessage(ChatColor.RED + "Amount must be a number.");
					return true;
				}

				// NaN fails the "<= 0" test, so it needs its own check; zero and negative amounts
				// are rejected by the first test.
				if (depositAmount <= 0 || Double.isNaN(depositAmount)) {
					player.sendMessage(ChatColor.RED + "Amount must be greater than 0.");
					return true;
				}

				// The player pays for the deposit out of their own balance.
				if (!plugin.getEconomy().has(player, depositAmount)) {
					player.sendMessage(ChatColor.RED + "Failed to deposit to bank: Insufficient funds");
					return true;
				}
				StandaloneEconomy.EconomyResponse depositResponse = plugin.getEconomy().bankDeposit(bankToDepositTo, depositAmount);
				if (depositResponse.transactionSuccess()) {
					plugin.getEconomy().withdrawPlayer(player, depositAmount);
					player.sendMessage(ChatColor.GREEN + "Successfully deposited " + plugin.getEconomy().format(depositAmount) + " to bank '" + bankToDepositTo + "'. New balance: " + plugin.getEconomy().format(depositResponse.balance));
				} else {
					player.sendMessage(ChatColor.RED + "Failed to deposit to bank: " + depositResponse.errorMessage);
				}
				break;
			case "bankwithdraw":
				if (args.length < 3) {
					player.sendMessage(ChatColor.RED + "Usage: /shop bankwithdraw <name> <amount>");
					return true;
				}
				String bankToWithdrawFrom = args[1];
				double withdrawAmount;
				try {
					withdrawAmount = Double.parseDouble(args[2]);
				} catch (NumberFormatException e) {
					player.sendMessage(ChatColor.RED + "Amount must be a number.");
					return true;
				}

				if (withdrawAmount <= 0 || Double.isNaN(withdrawAmount)) {
					player.sendMessage(ChatColor.RED + "Amount must be greater than 0.");
					return true;
				}

				// Ownership is checked only after the amount is validated; the player is credited
				// only after bankWithdraw succeeds, and the reported balance is the bank's.
				if (refuseOthersBank(player, bankToWithdrawFrom)) {
					return true;
				}
				StandaloneEconomy.EconomyResponse withdrawResponse = plugin.getEconomy().bankWithdraw(bankToWithdrawFrom, withdrawAmount);
				if (withdrawResponse.transactionSuccess()) {
					plugin.getEconomy().depositPlayer(player, withdrawAmount);
					player.sendMessage(ChatColor.GREEN + "Successfully withdrew " + plugin.getEconomy().format(withdrawAmount) + " from bank '" + bankToWithdrawFrom + "'. New balance: " + plugin.getEconomy().format(withdrawResponse.balance));
				} else {
					player.sendMessage(ChatColor.RED + "Failed to withdraw from bank: " + withdrawResponse.errorMessage);
				}
				break;
			default:
				plugin.getGuiManager().openMainShopGui(player, 0);
				break;
		}

		return true;
	}

	/**
	 * Only a bank's owner may delete it or take money out of it; an unknown bank is left for the
	 * economy to report as not found.
	 */
	private boolean refuseOthersBank(Player player, String bankName) {
		// hasBank is tested first so unknown names return false. Because the player's UUID is
		// compared with equals, a null owner also counts as not owned and is refused.
		if (plugin.getBalancesManager().hasBank(bankName)
				&& !player.getUniqueId().equals(plugin.getBalancesManager().getBankOwner(bankName))) {
			player.sendMessage(ChatColor.RED + "You do not own bank '" + bankName + "'.");
			return true;
		}
		return false;
	}

	private void handleHistory(Player player, String[] args) {
		int page = 0;
		if (args.length > 1) {
			try {
				// The argument is 1-based: "3" gives index 2, while "0", negatives and non-numbers
				// all fall back to the first page.
				page = Integer.parseInt(args[1]) - 1; // Convert to 0-indexed
				if (page < 0) page = 0;
			} catch (NumberFormatException e) {
				page = 0;
			}
		}

		int pageSize = plugin.getConfigManager().getTransactionHistoryPageSize();
		List<TransactionHistoryManager.Transaction> transactions =
				plugin.getTransactionHistoryManager().getTransactions(player.getUniqueId(), page, pageSize);

		int totalPages = plugin.getTransactionHistoryManager().getTotalPages(player.getUniqueId(), pageSize);

		// When the requested page has no entries, only this message is sent; neither the header
		// nor the totals are shown.
		if (transactions.isEmpty()) {
			player.sendMessage(ChatColor.YELLOW + "No transaction history found.");
			return;
		}

		// The page count is shown as at least 1, so a player with no full page still sees "1" as
		// the total.
		player.sendMessage(ChatColor.GOLD + "===== Transaction History (Page " + (page + 1) + "/" + Math.max(1, totalPages) + ") =====");

		for (TransactionHistoryManager.Transaction t : transactions) {
			// Only the exact type "BUY" is red with a minus sign; every other type, such as sales,
			// is green with a plus sign.
			String typeColor = t.getType().equals("BUY") ? ChatColor.RED.toString() : ChatColor.GREEN.toString();
			String typeSymbol = t.getType().equals("BUY") ? "-" : "+";

			player.sendMessage(ChatColor.GRAY + t.getFormattedDate() + " " +
					typeColor + "[" + t.getType() + "] " +
					ChatColor.WHITE + t.getAmount() + "x " + t.getItem() + " " +
					typeColor + typeSymbol + plugin.getEconomy().format(t.getPrice()));
		}

		// The totals come from the player's UUID alone, so they cover the whole history and not
		// just the page shown.
		double totalPurchases = plugin.getTransactionHistoryManager().getTotalPurchases(player.getUniqueId());
		double totalSales = plugin.getTransactionHistoryManager().getTotalSales(player.getUniqueId());

		player.sendMessage(ChatColor.GOLD + "Total Spent: " + ChatColor.RED + plugin.getEconomy().format(totalPurchases) +
				ChatColor.GOLD + " | Total Earned: " + ChatColor.GREEN + plugin.getEconomy().format(totalSales));
	}

	private void handleTop(Player player, String[] args) {
		// With no second argument, balances are ranked.
		String type = "balance"; // Default
		if (args.length > 1) {
			type = args[1].toLowerCase();
		}

		int limit = 10;

		// The header capitalises whatever type was given before it is validated, so an unknown
		// type still gets a header followed by the usage line. "buy" becomes "Top 10 Buy".
		player.sendMessage(ChatColor.GOLD + "===== Top " + limit + " " + type.substring(0, 1).toUpperCase() + type.substring(1) + " =====");

		switch (type) {
			case "balance":
				List<Map.Entry<UUID, Double>> topBalances = plugin.getBalancesManager().getTopBalances(limit);
				// Cases in one switch share a scope, so rank is declared here and only reassigned
				// in the buy and sell cases.
				int rank = 1;
				for (Map.Entry<UUID, Double> entry : topBalances) {
					OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(entry.getKey());
					// getName can be null for a UUID the server has no name for, which is shown as
					// "Unknown".
					String name = offlinePlayer.getName() != null ? offlinePlayer.getName() : "Unknown";
					player.sendMessage(ChatColor.YELLOW + "" + rank + ". " + ChatColor.WHITE + name +
							ChatColor.GRAY + " - " + ChatColor.GREEN + plugin.getEconomy().format(entry.getValue()));
					rank++;
				}
				break;
			case "buy":
				List<Map.Entry<UUID, Double>> topBuyers = plugin.getTransactionHistoryManager().getTopBuyers(limit);
				rank = 1;
				for (Map.Entry<UUID, Double> entry : topBuyers) {
					OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(entry.getKey());
					String name = offlinePlayer.getName() != null ? offlinePlayer.getName() : "Unknown";
					player.sendMessage(ChatColor.YELLOW + "" + rank + ". " + ChatColor.WHITE + name +
							ChatColor.GRAY + " - " + ChatColor.RED + plugin.getEconomy().format(entry.getValue()) + " spent");
					rank++;
				}
				break;
			case "sell":
				List<Map.Entry<UUID, Double>> topSellers = plugin.getTransactionHistoryManager().getTopSellers(limit);
				rank = 1;
				for (Map.Entry<UUID, Double> entry : topSellers) {
					OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(entry.getKey());
					String name = offlinePlayer.getName() != null ? offlinePlayer.getName() : "Unknown";
					player.sendMessage(ChatColor.YELLOW + "" + rank + ". " + ChatColor.WHITE + name +
							ChatColor.GRAY + " - " + ChatColor.GREEN + plugin.getEconomy().format(entry.getValue()) + " earned");
					rank++;
				}
				break;
			default:
				player.sendMessage(ChatColor.RED + "Usage: /shop top [balance|buy|sell]");
				break;
		}
	}

	/**
	 * Collects every inventory stack whose material is in the shop's sellable set, skipping empty
	 * slots and AIR, and hands the non-empty list to processSellAllItems.
	 */
	private void sellAllItems(Player player) {
		List<ItemStack> itemsToSell = new ArrayList<>();
		Set<Material> sellableMaterials = plugin.getShopManager().getSellableMaterials();

		for (ItemStack item : player.getInventory().getContents()) {
			if (item != null && item.getType() != Material.AIR && sellableMaterials.contains(item.getType())) {
				itemsToSell.add(item);
			}
		}

		if (itemsToSell.isEmpty()) {
			player.sendMessage(ChatColor.RED + "You don't have any sellable items in your inventory.");
			return;
		}

		processSellAllItems(player, itemsToSell);
	}

	/**
	 * Prices each stack, records it in history, removes it, feeds dynamic pricing, and finally
	 * makes one deposit of the running total.
	 */
	private void processSellAllItems(Player player, List<ItemStack> itemsToSell) {
		double totalSale = 0;
		double discount = plugin.getConfigManager().getDiscountForPlayer(player);

		for (ItemStack item : itemsToSell) {
			if (item.getAmount() > 0) {
				// The price comes from the material alone, so display names and other item meta do
				// not change what a stack earns.
				ShopItem shopItem = plugin.getShopManager().getSellableShopItems().get(item.getType());
				if (shopItem != null) {
					double unitPrice = plugin.getShopManager().getAdjustedSellPrice(shopItem);
					double sellValue = unitPrice * item.getAmount();

					// Apply discount if applicable
					if (discount > 0) {
						sellValue *= (1 + discount); // Increase sell value for discount
					}

					totalSale += sellValue;

					// Each stack is recorded separately, with its full amount and its discounted
					// value, before it is removed.
					plugin.getTransactionHistoryManager().recordSale(player.getUniqueId(),
							item.getType().name(), item.getAmount(), sellValue);

					// removeItem removes a matching quantity from the inventory as a whole, not
					// from one particular slot.
					player.getInventory().removeItem(item);

					if (plugin.getConfigManager().isDynamicPricingEnabled()) {
						// Dynamic pricing is notified once per stack with only the material,
						// whatever the stack size.
						plugin.getDynamicPricingManager().recordSale(item.getType());
					}
				}
			}
		}

		// The deposit is a single call for the summed value of all stacks, made after the items
		// have already been removed.
		StandaloneEconomy.EconomyResponse response = plugin.getEconomy().depositPlayer(player, totalSale);
		if (response.transactionSuccess()) {
			player.sendMessage(ChatColor.GREEN + "You sold all items for " + plugin.getEconomy().format(totalSale));
		} else {
			player.sendMessage(ChatColor.RED + "Error processing sale: " + response.errorMessage);
		}
	}

}

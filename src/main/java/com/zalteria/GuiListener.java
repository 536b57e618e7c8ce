/*
 * Routes clicks and closes in the plugin's chest GUIs by reading each view's title as plain text.
 * It cancels the click so items cannot be moved, then hands it to a handler for the category list,
 * a category page, search results, selling, buying or the auction house. Each handler reads what
 * it needs from the title, such as the zero-based page from the trailing number, the category key
 * after the last "@" or the search term. It then either reopens a GUI through the GUI manager or
 * makes a trade through the economy, shop, history and pricing managers. The buy GUI keeps a
 * per-player item and amount in the GUI manager. Amount clicks reopen the same GUI, and that
 * context is cleared on Accept, on Decline, or on a close that is not followed by another buy GUI.
 */
package com.zalteria;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GuiListener implements Listener {

    /**
     * Gives every handler access to the managers and gives onInventoryClose access to the
     * scheduler.
     */
    private final ZalteRia plugin;

    public GuiListener(ZalteRia plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Only players can trade, so any other clicker is ignored before the cast below.
        if (!(event.getWhoClicked() instanceof Player)) return;

        Player player = (Player) event.getWhoClicked();
        InventoryView view = event.getView();
        // The plain-text serializer drops colours and formatting, so the prefix checks compare
        // only the visible words of the title.
        String title = PlainTextComponentSerializer.plainText().serialize(view.title());

        // This is checked before the general paged branch because the category list title also
        // contains " - Page ". Otherwise it would be sent to the category page handler.
        if (title.startsWith("Shop Categories") && title.contains(" - Page ")) {
            // Cancelling here covers clicks anywhere in the view, including the player's own
            // inventory, so no item can be taken from or put into a shop GUI. The handlers then
            // return early for clicks in the bottom inventory.
            event.setCancelled(true);
            handleCategoryListClick(event);
        } else if (title.contains(" - Page ")) {
            event.setCancelled(true);
            if (title.startsWith("Search: ")) {
                handleSearchResultsPageClick(event);
            } else if (title.startsWith("Sell Items - Page ")) { // Use specific title for sell GUI
                handleSellingGuiClick(event);
            } else if (title.startsWith("Auction House - Page ")) {
                handleAuctionGuiClick(event);
            } else { // Assumed to be a paged category GUI if it contains " - Page "
                // Any other paged title is treated as a category page. That handler needs an "@"
                // followed by the category key and logs a warning when it is missing.
                handleCategoryPageClick(event);
            }
        } else if (title.startsWith("Buy Item") || title.equals("Buy Item")) { // Handle both possible buy item titles
            // Titles that match none of the branches are left uncancelled, so ordinary inventories
            // behave normally.
            event.setCancelled(true);
            handleBuyGuiClick(event);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player)) return;
        Player player = (Player) event.getPlayer();
        String title = PlainTextComponentSerializer.plainText().serialize(event.getView().title());

        // A close also fires when an amount click replaces the buy GUI with a reopened one, so the
        // decision is deferred.
        if (title.startsWith("Buy Item") || title.equals("Buy Item")) {
            // runTask runs the lambda on the next server tick, after any replacement GUI has
            // opened. The context is dropped only if no buy GUI is open then, so changing the
            // amount keeps it while leaving the shop clears it.
            Bukkit.getScheduler().runTask(plugin, () -> {
                InventoryView openView = player.getOpenInventory();
                String openTitle = PlainTextComponentSerializer.plainText().serialize(openView.title());
                if (!openTitle.startsWith("Buy Item") && !openTitle.equals("Buy Item")) {
                    plugin.getGuiManager().clearBuyingContext(player.getUniqueId());
                }
            });
        }
    }

    /**
     * Handles the paged list of categories: arrows move between pages of the main shop GUI, and a
     * category icon opens page 0 of that category using the key stored in its lore.
     */
    private void handleCategoryListClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        // Clicks in the player's own inventory stop here; the caller has already cancelled them.
        if (event.getClickedInventory() == null || event.getClickedInventory() != event.getView().getTopInventory()) return;

        ItemStack clickedItem = event.getCurrentItem();
        if (clickedItem == null || clickedItem.getType().isAir()) return;

        String legacyTitle = LegacyComponentSerializer.legacyAmpersand().serialize(event.getView().title());

        int currentPage = 0;
        try {
            if (legacyTitle.contains(" - Page ")) {
                // Takes the text after the last space as the one-based page in the title and makes
                // it zero-based. "Shop Categories - Page 3" gives 2, so Next opens index 3 and
                // Previous index 1.
                currentPage = Integer.parseInt(legacyTitle.substring(legacyTitle.lastIndexOf(" ") + 1)) - 1;
            }
        } catch (NumberFormatException e) {
            // If the trailing text is not a number, the page index stays 0.
            plugin.getLogger().warning("Could not parse page number from title: " + legacyTitle);
            // Proceed with page 0, but it's a sign of a potential issue.
        }

        // Arrows are recognised by material and then by display name. An arrow whose name has
        // neither phrase does nothing and is never treated as a category.
        if (clickedItem.getType() == Material.ARROW) {
            ItemMeta meta = clickedItem.getItemMeta();
            if (meta == null) return;
            String name = Optional.ofNullable(meta.displayName())
                                 .map(d -> LegacyComponentSerializer.legacyAmpersand().serialize(d))
                                 .orElse("");

            if (name.contains("Next Page")) {
                plugin.getGuiManager().openMainShopGui(player, currentPage + 1);
            } else if (name.contains("Previous Page")) {
                // On the first page this passes -1; no bound is applied before the call.
                plugin.getGuiManager().openMainShopGui(player, currentPage - 1);
            }
            return;
        }

        // Click on a category icon: extract Key from the stored lore
        ItemMeta meta = clickedItem.getItemMeta();
        if (meta == null) return;
        // Lore lines are turned into plain text so the key line can be matched without its
        // colours.
        List<String> lines = Optional.ofNullable(meta.lore()).orElse(Collections.emptyList())
                .stream().map(PlainTextComponentSerializer.plainText()::serialize).collect(Collectors.toList());
        if (lines.isEmpty()) return;
        String key = null;
        // The pattern takes everything after "Key: " on a whole line, so "Key: ores " gives "ores"
        // after trimming. The first matching line wins, and an icon without one is ignored.
        java.util.regex.Pattern p = java.util.regex.Pattern.compile("^Key: (.*)$");
        for (String line : lines) {
            java.util.regex.Matcher m = p.matcher(line);
            if (m.find()) { key = m.group(1).trim(); break; }
        }
        if (key == null) return;
        plugin.getGuiManager().openCategoryGui(player, key, 0);
    }

    /**
     * Handles a category page whose title has the form "... - Page N@key". The key selects the
     * category and N the page; arrows move between pages, and any other item opens the buy GUI
     * with amount 1.
     */
    private void handleCategoryPageClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        if (event.getClickedInventory() == null || event.getClickedInventory() != event.getView().getTopInventory()) return;

        // Get the plain text title to preserve the @ character
        String fullTitle = PlainTextComponentSerializer.plainText().serialize(event.getView().title());
        
        // Extract category key from the portion after the last @
        int atIndex = fullTitle.lastIndexOf("@");
        if (atIndex == -1) {
            plugin.getLogger().warning("Could not find category key in title: " + fullTitle);
            return;
        }
        
        // Everything after the last "@" is the key, so a title ending "@ores" looks up "ores". An
        // unknown key makes the click do nothing.
        String categoryName = fullTitle.substring(atIndex + 1);
        ShopCategory category = plugin.getShopManager().getCategory(categoryName);
        if (category == null) return;

        ItemStack clickedItem = event.getCurrentItem();
        if (clickedItem == null || clickedItem.getType().isAir()) return;

        // Pagination from title
        int currentPage = 0;
        try {
            int pIdx = fullTitle.lastIndexOf(" - Page ");
            int aIdx = fullTitle.lastIndexOf("@");
            // The page number sits between " - Page " and "@", with non-digits stripped, so "Page
            // 2 @ores" gives index 1. If either marker is missing, or "@" comes before " - Page ",
            // the index stays 0.
            if (pIdx != -1 && aIdx != -1 && aIdx > pIdx) {
                String pageSegment = fullTitle.substring(pIdx + " - Page ".length(), aIdx);
                String digits = pageSegment.replaceAll("[^0-9]", "").trim();
                if (!digits.isEmpty()) {
                    currentPage = Integer.parseInt(digits) - 1;
                }
            }
        } catch (Exception e) {
            // Any failure here falls back to page 0, including a number too large for an int.
            plugin.getLogger().severe("Could not parse page number from title: '" + fullTitle + "'. Error: " + e.getMessage());
            // Proceed with a default page, but worry that clicks might be wrong
            currentPage = 0;
        }
        
        // Pagination control arrows
        if (clickedItem.getType() == Material.ARROW) {
            ItemMeta meta = clickedItem.getItemMeta();
            if (meta == null) return;
            String name = Optional.ofNullable(meta.displayName())
                                 .map(d -> LegacyComponentSerializer.legacyAmpersand().serialize(d))
                                 .orElse("");

            if (name.contains("Next Page")) {
                plugin.getGuiManager().openCategoryGui(player, categoryName, currentPage + 1);
            } else if (name.contains("Previous Page")) {
                // On the first page this passes -1 as is.
                plugin.getGuiManager().openCategoryGui(player, categoryName, currentPage - 1);
            }
            return;
        }

        // Determine absolute slot in the category (45 slots per page)
        ShopItem shopItem = null;
        int slotsPerPage = Constants.GUI_PAGE_SIZE;
        // Shop items are matched by their guiSlot counted across all pages. Page index 1 and slot
        // 7 give GUI_PAGE_SIZE + 7, and the first item with that guiSlot wins.
        int absoluteSlot = currentPage * slotsPerPage + event.getSlot();

        // 1) Find by absolute guiSlot
        for (ShopItem si : category.getItems()) {
            if (si.getGuiSlot() == absoluteSlot) { shopItem = si; break; }
        }

        // 2) Fallback match by item similarity (in case absoluteSlot incorrect)
        if (shopItem == null) {
            // If no guiSlot matches, the first item whose stack is similar to the clicked one is
            // used; similarity ignores the amount.
            for (ShopItem si : category.getItems()) {
                if (si.getItemStack().isSimilar(clickedItem)) { shopItem = si; break; }
            }
        }

        if (shopItem != null) {
            plugin.getGuiManager().openBuyingGui(player, shopItem, 1);
        } else {
            // When neither match works, the player is told the item's type and how many items the
            // category holds.
            player.sendMessage(ChatColor.RED + "Item not found in shop. Item: " + 
                clickedItem.getType().name());
            // Debug info
            player.sendMessage(ChatColor.YELLOW + "Category: " + categoryName + 
                " has " + category.getItems().size() + " items.");
        }
    }

    /**
     * Handles a page of search results: arrows page through the same result list, and a click on a
     * result opens its buy GUI with amount 1.
     */
    private void handleSearchResultsPageClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        if (event.getClickedInventory() == null || event.getClickedInventory() != event.getView().getTopInventory()) return;

        String legacyTitle = LegacyComponentSerializer.legacyAmpersand().serialize(event.getView().title());
    
        // The term lies between the first ": " and the last " - Page ". "Search: iron - Page 2"
        // gives "iron" here and page index 1 below.
        String searchTerm = legacyTitle.substring(legacyTitle.indexOf(": ") + 2, legacyTitle.lastIndexOf(" - Page "));
        
        int currentPage = 0;
        try {
            currentPage = Integer.parseInt(legacyTitle.substring(legacyTitle.lastIndexOf(" ") + 1)) - 1;
        } catch (NumberFormatException e) {
            plugin.getLogger().warning("Could not parse page number from search results title: " + legacyTitle);
        }

        ItemStack clickedItem = event.getCurrentItem();
        if (clickedItem == null || clickedItem.getType().isAir()) return;

        // Preserve full result set from context when available
        List<ShopItem> results;
        String contextLabel;
        GuiManager.SearchContext ctx = plugin.getGuiManager().getSearchContext(player.getUniqueId());
        // The results saved in the player's search context are reused so that pages and slots line
        // up with what was shown. Only without a non-empty context is the list rebuilt, by
        // matching the term case-insensitively against each shop item's material name.
        if (ctx != null && ctx.getResults() != null && !ctx.getResults().isEmpty()) {
            results = ctx.getResults();
            contextLabel = ctx.getLabel();
        } else {
            results = plugin.getShopManager().getAllShopItemsList().stream()
                .filter(item -> item.getItemStack().getType().name().toUpperCase().contains(searchTerm.toUpperCase()))
                .collect(Collectors.toList());
            contextLabel = searchTerm;
        }

        // A context with an empty label falls back to the parsed term, so reopened pages keep a
        // title.
        if (contextLabel == null || contextLabel.isEmpty()) contextLabel = searchTerm;

        if (clickedItem.getType() == Material.ARROW) {
            ItemMeta meta = clickedItem.getItemMeta();
            if (meta == null) return;
            String name = Optional.ofNullable(meta.displayName())
                                 .map(d -> LegacyComponentSerializer.legacyAmpersand().serialize(d))
                                 .orElse("");

            if (name.contains("Next Page")) {
                // Arrows reopen with the same list and label, so paging never reruns the search.
                plugin.getGuiManager().openSearchResultsGui(player, results, contextLabel, currentPage + 1);
            } else if (name.contains("Previous Page")) {
                plugin.getGuiManager().openSearchResultsGui(player, results, contextLabel, currentPage - 1);
            }
            return;
        }
    
   
        // A click is matched to a result by its slot, since each page lays the results out from
        // slot 0; the shown item carries price lore, so it is never similar to the shop's own.
        int resultIndex = currentPage * Constants.GUI_PAGE_SIZE + event.getSlot();
        // A slot past the end of the results, such as an empty slot on the last page, gives null
        // and a message instead of an index error.
        ShopItem shopItem = resultIndex < results.size() ? results.get(resultIndex) : null;
            
        if (shopItem != null) {
            // Open the buying interface directly
            plugin.getGuiManager().openBuyingGui(player, shopItem, 1);
        } else {
            player.sendMessage(ChatColor.RED + "Item not found in search results.");
        }
    }

    /**
     * Handles the selling GUI: arrows change page, and clicking a listed item sells that whole
     * inventory stack and reopens the same page.
     */
    private void handleSellingGuiClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        if (event.getClickedInventory() == null || event.getClickedInventory() != event.getView().getTopInventory()) return;

        // Get page number from title
        String legacyTitle = LegacyComponentSerializer.legacyAmpersand().serialize(event.getView().title());
        int currentPage = 0;
        try {
            // Reads the trailing number as a one-based page: "Sell Items - Page 2" gives index 1;
            // a non-number leaves 0.
            currentPage = Integer.parseInt(legacyTitle.substring(legacyTitle.lastIndexOf(" ") + 1)) - 1;
        } catch (NumberFormatException e) {
            plugin.getLogger().warning("Could not parse page number from selling gui title: " + legacyTitle);
        }

        // Handle pagination arrows
        ItemStack clickedItem = event.getCurrentItem();
        if (clickedItem == null || clickedItem.getType().isAir()) return;

        if (clickedItem.getType() == Material.ARROW) {
            ItemMeta meta = clickedItem.getItemMeta();
            if (meta == null) return;
            String name = Optional.ofNullable(meta.displayName())
                                 .map(d -> LegacyComponentSerializer.legacyAmpersand().serialize(d))
                                 .orElse("");

            if (name.contains("Next Page")) {
                plugin.getGuiManager().openSellingGui(player, currentPage + 1);
            } else if (name.contains("Previous Page")) {
                plugin.getGuiManager().openSellingGui(player, currentPage - 1);
            }
            return;
        }

        // Reconstruct the list of sellable items at the time of click to find the correct item
        List<ItemStack> sellableItems = new ArrayList<>();
        Set<Material> sellableMaterials = plugin.getShopManager().getSellableMaterials();
        // Rebuilds the sellable list in inventory order, keeping only non-empty stacks of sellable
        // materials. The click is mapped into it by position, so this order must match the order
        // the selling GUI used.
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && item.getType() != Material.AIR && sellableMaterials.contains(item.getType())) {
                sellableItems.add(item);
            }
        }

        // Calculate the correct index in the full sellable list
        int itemsPerPage = Constants.GUI_PAGE_SIZE;
        // Page index 1 and slot 4 select entry GUI_PAGE_SIZE + 4 of that list.
        int itemIndex = (currentPage * itemsPerPage) + event.getSlot();

        if (itemIndex >= sellableItems.size()) return; // Click was on an empty slot

        ItemStack originalItem = sellableItems.get(itemIndex);
        // The shop entry is looked up by material; if there is none, the click does nothing.
        ShopItem shopItem = plugin.getShopManager().getSellableShopItems().get(originalItem.getType());

        if (shopItem != null) {
            // Sell the original stack, whole
            double discount = plugin.getConfigManager().getDiscountForPlayer(player);
            double unitSellPrice = plugin.getShopManager().getAdjustedSellPrice(shopItem);
            // The price is the unit price times the stack size, so 1.5 per item for 64 items gives
            // 96.
            double price = unitSellPrice * originalItem.getAmount();
            
            // When selling, a discount increases what the player gets
            if (discount > 0) {
                // A discount of 0.1 turns 96 into 105.6; a discount of zero or less leaves the
                // price unchanged.
                price = price * (1 + discount);
            }

            // The money is deposited before the stack is removed. If the deposit fails, the
            // inventory is untouched and the error text is shown.
            StandaloneEconomy.EconomyResponse r = plugin.getEconomy().depositPlayer(player, price);
            if (r.transactionSuccess()) {
                // Record transaction
                plugin.getTransactionHistoryManager().recordSale(
                    player.getUniqueId(), originalItem.getType().name(), originalItem.getAmount(), price);
                
                // removeItem takes items similar to the sold stack, up to its amount, out of the
                // player's inventory.
                player.getInventory().removeItem(originalItem);
                player.sendMessage(Util.translateColor(ChatColor.GREEN + String.format("You have sold %d %s for %s", originalItem.getAmount(), originalItem.getType().name(), plugin.getEconomy().format(price))));
                
                // The item has been sold, so refresh the GUI to remove it
                plugin.getGuiManager().openSellingGui(player, currentPage);
                
                // Record for dynamic pricing
                if (plugin.getConfigManager().isDynamicPricingEnabled()) {
                    // Dynamic pricing records one sale per click, whatever the stack size.
                    plugin.getDynamicPricingManager().recordSale(originalItem.getType());
                }
            } else {
                player.sendMessage(Util.translateColor(ChatColor.RED + String.format("Error selling item: %s", r.errorMessage)));
            }
        }
    }

    /**
     * Handles the buy GUI, which shows the item in the middle slot. The plus and minus buttons
     * reopen it with a new amount, Accept charges and delivers, and Decline closes it.
     */
    private void handleBuyGuiClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        if (event.getClickedInventory() == null || event.getClickedInventory() != event.getView().getTopInventory()) return;

        ItemStack clickedItem = event.getCurrentItem();
        if (clickedItem == null || clickedItem.getType().isAir()) return;

        // Defensive: derive context from GUI if missing
        InventoryView view = event.getView();
        ItemStack itemInMiddle = view.getTopInventory().getItem(Constants.GUI_ITEM_MIDDLE_SLOT);
        // Without an item in the middle slot there is nothing to buy, so the click is ignored.
        if (itemInMiddle == null) return;
        ShopItem shopItem = plugin.getGuiManager().getBuyingContext(player.getUniqueId());
        // With no stored context, the item is taken to be the first shop item in any category
        // whose stack is similar to the displayed one. It is saved as the new context.
        if (shopItem == null) {
            shopItem = plugin.getShopManager().getCategories().values().stream()
                    .flatMap(c -> c.getItems().stream())
                    .filter(si -> si.getItemStack().isSimilar(itemInMiddle))
                    .findFirst().orElse(null);
            if (shopItem != null) plugin.getGuiManager().setBuyingContext(player.getUniqueId(), shopItem);
        }
        if (shopItem == null) return;

        // Determine current amount from context or from lore as fallback
        Integer ctxAmt = plugin.getGuiManager().getBuyingAmount(player.getUniqueId());
        // A stored amount wins; otherwise it is read from the middle item's lore. Writing it back
        // keeps the context in step for the next click.
        int currentAmount = (ctxAmt != null) ? ctxAmt : resolveCurrentAmount(itemInMiddle);
        plugin.getGuiManager().setBuyingAmount(player.getUniqueId(), currentAmount);

        ItemMeta meta = clickedItem.getItemMeta();
        if (meta == null) return;

        String displayName = Optional.ofNullable(meta.displayName())
                                     .map(PlainTextComponentSerializer.plainText()::serialize)
                                     .orElse("");

        // Adjustments
        if (displayName.contains("+10")) {
            // The checks run from +10 down to +1 because a name containing "+10" also contains
            // "+1"; the minus buttons follow the same order. Decreases stop at 1, so 3 with -5
            // gives 1.
            plugin.getGuiManager().openBuyingGui(player, shopItem, currentAmount + 10);
        } else if (displayName.contains("+5")) {
            plugin.getGuiManager().openBuyingGui(player, shopItem, currentAmount + 5);
        } else if (displayName.contains("+1")) {
            plugin.getGuiManager().openBuyingGui(player, shopItem, currentAmount + 1);
        } else if (displayName.contains("-10")) {
            plugin.getGuiManager().openBuyingGui(player, shopItem, Math.max(1, currentAmount - 10));
        } else if (displayName.contains("-5")) {
            plugin.getGuiManager().openBuyingGui(player, shopItem, Math.max(1, currentAmount - 5));
        } else if (displayName.contains("-1")) {
            plugin.getGuiManager().openBuyingGui(player, shopItem, Math.max(1, currentAmount - 1));
        } else if (displayName.equalsIgnoreCase("Accept")) {
            double unitprice = plugin.getShopManager().getAdjustedBuyPrice(shopItem);
            double basePrice = unitprice * currentAmount;
            
            // Apply discount for buying
            double discount = plugin.getConfigManager().getDiscountForPlayer(player);
            // A unit price of 2.0, an amount of 10 and a discount of 0.1 give a base of 20 and a
            // price of 18. A zero discount leaves the base.
            double price = basePrice * (1 - discount); // Apply discount (positive percent reduces price)
            
            // Check price limits if configured
            if (plugin.getConfigManager().isPriceLimitsEnabled()) {
                // The limit is compared with the discounted price. A refused purchase leaves the
                // GUI open and the context in place.
                double maxBuy = plugin.getConfigManager().getMaxBuyPrice();
                
                if (price > maxBuy) {
                    player.sendMessage(ChatColor.RED + "Purchase exceeds maximum allowed price of " + 
                        plugin.getEconomy().format(maxBuy));
                    return;
                }
            }
            
            // Check if player has enough money first
            if (!plugin.getEconomy().has(player, price)) {
                // Closing the GUI here lets the close handler clear the context on the next tick.
                player.sendMessage(Util.translateColor(ChatColor.RED + "You do not have enough money to make this purchase."));
                player.closeInventory();
                return;
            }
            
            // Then try to withdraw
            StandaloneEconomy.EconomyResponse r = plugin.getEconomy().withdrawPlayer(player, price);
            if (r.transactionSuccess()) {
                // The shop's stack is cloned, so setting the amount leaves the stored shop item
                // unchanged.
                ItemStack toGive = shopItem.getItemStack().clone();
                toGive.setAmount(currentAmount);
                Util.giveItemOrDrop(player, toGive);
                
                // Record transaction
                plugin.getTransactionHistoryManager().recordPurchase(
                    player.getUniqueId(), shopItem.getItemStack().getType().name(), currentAmount, price);
                
                if (discount > 0) {
                    // The discount is shown as a percentage, so 0.1 prints as "10.0%".
                    player.sendMessage(Util.translateColor(ChatColor.GREEN + 
                        String.format("You have purchased %d %s for %s", 
                        currentAmount, 
                        shopItem.getItemStack().getType().name(), 
                        plugin.getEconomy().format(price) + " (with " + (discount * 100) + "% discount!)")));
                } else {
                    player.sendMessage(Util.translateColor(ChatColor.GREEN + String.format("You have purchased %d %s for %s", currentAmount, shopItem.getItemStack().getType().name(), plugin.getEconomy().format(price))));
                }
                
                // Record for dynamic pricing
                if (plugin.getConfigManager().isDynamicPricingEnabled()) {
                    // One purchase is recorded per Accept, whatever the amount.
                    plugin.getDynamicPricingManager().recordPurchase(shopItem.getItemStack().getType());
                }
            } else {
                // This shouldn't happen since we checked has() above, but just in case
                player.sendMessage(Util.translateColor(ChatColor.RED + "You do not have enough money to make this purchase."));
            }
            // After Accept the context is cleared and the GUI closed, whether or not the
            // withdrawal succeeded.
            plugin.getGuiManager().clearBuyingContext(player.getUniqueId());
            player.closeInventory();
        } else if (displayName.equalsIgnoreCase("Decline")) {
            // Any other item in the GUI, such as the middle item itself, falls through and does
            // nothing.
            plugin.getGuiManager().clearBuyingContext(player.getUniqueId());
            player.closeInventory();
        }
    }

    /**
     * Reads the amount from the first lore line starting "Quantity: ". "Quantity: 12" gives 12,
     * "Quantity: 0" gives 1, and unreadable text or missing lore gives the stack's own amount, at
     * least 1.
     */
    private int resolveCurrentAmount(ItemStack itemInMiddle) {
        int fallback = Math.max(1, itemInMiddle.getAmount());
        ItemMeta meta = itemInMiddle.getItemMeta();
        if (meta == null || meta.lore() == null) return fallback;
        for (Component line : meta.lore()) {
            String legacy = PlainTextComponentSerializer.plainText().serialize(line);
            if (legacy.startsWith("Quantity: ")) {
                String val = legacy.substring("Quantity: ".length()).trim();
                try { return Math.max(1, Integer.parseInt(val)); } catch (NumberFormatException ignored) { return fallback; }
            }
        }
        return fallback;
    }

    /**
     * Handles the auction house: arrows change page, and clicking a listing buys it, pays the
     * seller and removes the listing.
     */
    private void handleAuctionGuiClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        if (event.getClickedInventory() == null || event.getClickedInventory() != event.getView().getTopInventory()) return;

        ItemStack clickedItem = event.getCurrentItem();
        if (clickedItem == null || clickedItem.getType().isAir()) return;

        String fullTitle = PlainTextComponentSerializer.plainText().serialize(event.getView().title());
        int currentPage = 0;
        try {
            String[] parts = fullTitle.split(" - Page ");
            if (parts.length > 1) {
                // "Auction House - Page 3" splits into two parts, and the second part gives index
                // 2.
                currentPage = Integer.parseInt(parts[1]) - 1;
            }
        } catch (NumberFormatException e) {
            plugin.getLogger().warning("Could not parse auction page number from title: " + fullTitle);
        }

        if (clickedItem.getType() == Material.ARROW) {
            ItemMeta meta = clickedItem.getItemMeta();
            if (meta == null) return;
            String name = Optional.ofNullable(meta.displayName())
                             .map(d -> LegacyComponentSerializer.legacyAmpersand().serialize(d))
                             .orElse("");
            
            // "Previous" is tested first, so a name containing both words counts as Previous.
            if (name.contains("Previous")) {
                plugin.getAuctionManager().openAuctionGUI(player, currentPage - 1);
            } else if (name.contains("Next")) {
                plugin.getAuctionManager().openAuctionGUI(player, currentPage + 1);
            }
            return;
        }

        // Handle buying an auction item
        AuctionItem auctionItem = plugin.getAuctionManager().getAuctionItemBySlot(event.getSlot(), currentPage);
        if (auctionItem != null) {
           
            // Expired listings cannot be bought, and the click changes nothing.
            if (auctionItem.isExpired()) {
                player.sendMessage(ChatColor.RED + "This auction has expired.");
                return;
            }

            double price = auctionItem.getPrice();
            // The balance is checked before any withdrawal, so a short balance leaves everything
            // unchanged.
            if (plugin.getEconomy().getBalance(player) < price) {
                player.sendMessage(ChatColor.RED + "You do not have enough money to make this purchase.");
                return;
            }

            StandaloneEconomy.EconomyResponse r = plugin.getEconomy().withdrawPlayer(player, price);
            if (r.transactionSuccess()) {
                // The buyer gets a copy of the listed stack before the seller is paid.
                Util.giveItemOrDrop(player, auctionItem.getItem().clone());
                
                // Record transaction
                plugin.getTransactionHistoryManager().recordPurchase(
                    player.getUniqueId(), auctionItem.getItem().getType().name(), 
                    auctionItem.getItem().getAmount(), price);
                
                // Give money to seller if online
                Player seller = plugin.getServer().getPlayer(auctionItem.getSellerUUID());
                // An online seller is paid through the economy. Otherwise the price is added to
                // the seller's stored balance by reading it and writing back the sum.
                if (seller != null && seller.isOnline()) {
                    plugin.getEconomy().depositPlayer(seller, price);
                    seller.sendMessage(ChatColor.GREEN + 
                            String.format("Your auction item %s has been sold for $%s!",
                            auctionItem.getItem().getType().name(), price));
                } else {
                    // Store money for offline seller
                    plugin.getBalancesManager().setBalance(auctionItem.getSellerUUID(),
                            plugin.getBalancesManager().getBalance(auctionItem.getSellerUUID()) + price);
                }

                // The listing is removed only after payment and delivery, and the refresh reopens
                // the same page without it.
                plugin.getAuctionManager().removeAuction(auctionItem);
                
                player.sendMessage(ChatColor.GREEN + 
                        String.format("You have purchased %s for $%s from the auction house.",
                        auctionItem.getItem().getType().name(), price));
                        
                // Refresh the auction GUI to show updated items
                plugin.getAuctionManager().openAuctionGUI(player, currentPage);
            } else {
                 // A failed withdrawal leaves the listing and both balances as they were.
                 player.sendMessage(ChatColor.RED + "Error processing purchase: " + r.errorMessage);
            }
        }
    }

}

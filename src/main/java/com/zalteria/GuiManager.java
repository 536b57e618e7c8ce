/*
 * Builds the plugin's chest-style shop screens: the category list, one category's items, the
 * buy-quantity screen, search results, and a sell screen drawn from the player's own inventory.
 * Every paged screen first clamps the requested page into range, then fills up to one page of
 * entries in the first slots of a 54-slot inventory. Arrow items go at the previous and next
 * navigation slots only when such a page exists. Prices come from the shop manager's adjusted
 * prices and the config manager's per-player discount. Per-player state sits in three UUID-keyed
 * maps: the last search, and the item and quantity being bought, which openBuyingGui fills and
 * clearBuyingContext empties together.
 */
package com.zalteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GuiManager {
    private final ZalteRia plugin;
    /**
     * Holds each player's last search, replaced on each openSearchResultsGui call with a non-null
     * player. No method in this class removes entries.
     */
    private final Map<UUID, SearchContext> searchContexts = new HashMap<>();
    /**
     * Holds the item the player is currently buying. It is kept in step with buyingAmounts by
     * openBuyingGui and clearBuyingContext, but setBuyingContext and setBuyingAmount each update
     * only one of the two maps.
     */
    private final Map<UUID, ShopItem> buyingContexts = new HashMap<>();
    /**
     * Holds the quantity chosen on the buy screen; every writer in this class stores at least 1.
     */
    private final Map<UUID, Integer> buyingAmounts = new HashMap<>();

    public GuiManager(ZalteRia plugin) {
        this.plugin = plugin;
    }

    /**
     * Shows the categories as icons named after each category, with the category key in the lore.
     * The page number is zero-based. When category permissions are on, a category is listed only
     * if the player has zalteria.category.<key> or the wildcard zalteria.category.*.
     */
    public void openMainShopGui(Player player, int page) {
        // Retrieve all categories
        List<Map.Entry<String, ShopCategory>> allCategoryEntries = new ArrayList<>(plugin.getShopManager().getCategories().entrySet());

        // Filter categories based on permissions
        List<Map.Entry<String, ShopCategory>> categoryEntries = new ArrayList<>();
        if (plugin.getConfigManager().isCategoryPermissionsEnabled()) {
            for (Map.Entry<String, ShopCategory> entry : allCategoryEntries) {
                String categoryKey = entry.getKey();
                if (player.hasPermission("zalteria.category." + categoryKey) ||
                        player.hasPermission("zalteria.category.*")) {
                    categoryEntries.add(entry);
                }
            }
        } else {
            // With permissions off, the copied list of all categories is used directly and no
            // filtering is done.
            categoryEntries = allCategoryEntries;
        }

        // Returns before any inventory is created, so a player with no visible category gets only
        // the chat message and no screen.
        if (categoryEntries.isEmpty()) {
            player.sendMessage(Util.translateColor(ChatColor.RED + "No shop categories available or you don't have permission to access them."));
            return;
        }

        int pageSize = Constants.GUI_PAGE_SIZE; // 5 rows of 9 slots, leaving 9 slots for navigation
        // Pages are rounded up: with a page size of 45, 46 categories give ceil(46/45) = 2 pages,
        // and the second page holds one icon.
        int totalPages = (int) Math.ceil((double) categoryEntries.size() / pageSize);
        if (totalPages == 0) totalPages = 1; // Ensure at least one page exists

        // Clamps out-of-range requests: asking for page 5 when there are 2 pages shows the last
        // page (index 1), and a negative page shows the first.
        int currentPage = Math.max(0, Math.min(page, totalPages - 1)); // Ensure page is within bounds

        int startIndex = currentPage * pageSize;
        // endIndex is capped at the list size so the last page stops at the final entry; for
        // example, page 1 of 46 entries covers only index 45.
        int endIndex = Math.min(startIndex + pageSize, categoryEntries.size());

        Inventory gui = Bukkit.createInventory(null, Constants.GUI_SIZE_54, Util.translateColor("Shop Categories - Page " + (currentPage + 1)));

        // Display categories
        for (int i = startIndex; i < endIndex; i++) {
            Map.Entry<String, ShopCategory> entry = categoryEntries.get(i);
            String categoryKey = entry.getKey();
            ShopCategory category = entry.getValue();

            // A fresh stack is built for each icon, so setting its name and lore here does not
            // change the category's own display item.
            ItemStack item = new ItemStack(category.getDisplayItem());
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.displayName(Util.translateColor(category.getName()));
                meta.lore(Arrays.asList(
                        Util.translateColor(ChatColor.GRAY + "Click to browse this category"),
                        Component.text("Key: " + categoryKey)
                ));
                item.setItemMeta(meta);
            }
            gui.setItem(i - startIndex, item); // Positions starting from slot 0–44
        }

        // Add navigation arrows if necessary
        if (currentPage > 0) {
            ItemStack previous = new ItemStack(Material.ARROW);
            ItemMeta meta = previous.getItemMeta();
            if (meta != null) {
                meta.displayName(Util.translateColor(ChatColor.GREEN + "Previous Page"));
                previous.setItemMeta(meta);
            }
            gui.setItem(Constants.GUI_PREVIOUS_PAGE_SLOT, previous); // Slot 45
        }

        if (currentPage < totalPages - 1) {
            ItemStack next = new ItemStack(Material.ARROW);
            ItemMeta meta = next.getItemMeta();
            if (meta != null) {
                meta.displayName(Util.translateColor(ChatColor.GREEN + "Next Page"));
                next.setItemMeta(meta);
            }
            gui.setItem(Constants.GUI_NEXT_PAGE_SLOT, next); // Slot 53
        }

        player.openInventory(gui);
    }

    /**
     * Shows one category's items at their stored GUI slots rather than in list order. The
     * permission rule from the category list is applied again here, so a direct call for a
     * category the player may not see is refused with a message.
     */
    public void openCategoryGui(Player player, String categoryKey, int page) {
        ShopCategory category = plugin.getShopManager().getCategory(categoryKey);
        if (category == null) {
            player.sendMessage(ChatColor.RED + "Category not found.");
            return;
        }

        // Check if player has permission for the category
        if (plugin.getConfigManager().isCategoryPermissionsEnabled()) {
            if (!player.hasPermission("zalteria.category." + categoryKey) &&
                    !player.hasPermission("zalteria.category.*")) {
                player.sendMessage(ChatColor.RED + "You don't have permission to access this category.");
                return;
            }
        }

        List<ShopItem> items = category.getItems();

        int pageSize = Constants.GUI_PAGE_SIZE; // 5 rows of 9 slots, leaving 9 slots for navigation
        // The page count comes from the highest stored slot, not from the item count: with a page
        // size of 45, items at slots 3 and 50 give maxSlot 50, and 50 / 45 + 1 = 2 pages. With no
        // items maxSlot is -1, and -1 / 45 is 0 under Java's truncating division, so a single
        // empty page is shown.
        int maxSlot = items.stream().mapToInt(ShopItem::getGuiSlot).max().orElse(-1);
        int totalPages = Math.max(1, (maxSlot / pageSize) + 1);

        int currentPage = Math.max(0, Math.min(page, totalPages - 1)); // Ensure page is within bounds

        String title = category.getName() + " - Page " + (currentPage + 1);
        // The visible title is the category name and page number. A black '@' followed by the
        // category key is appended, so the key is carried inside the inventory title text.
        Inventory gui = Bukkit.createInventory(null, Constants.GUI_SIZE_54, Util.translateColor(title + ChatColor.BLACK + "@" + categoryKey));

        // Place items based on their stored guiSlot, adjusting for pagination
        for (ShopItem shopItem : items) {
            int slot = shopItem.getGuiSlot();
            // An item with a negative stored slot appears on no page.
            if (slot < 0) continue;

            // Slot 50 with a page size of 45 belongs to page 1 and lands in local slot 50 % 45 =
            // 5. Two items with the same stored slot go to the same position, and the later one in
            // the list replaces the earlier.
            int itemPage = slot / pageSize;
            if (itemPage != currentPage) continue;

            // The stack is cloned so the price lore added below stays on the display copy and the
            // shop item's own stack keeps its original lore.
            ItemStack itemStack = shopItem.getItemStack().clone();
            ItemMeta meta = itemStack.getItemMeta();
            if (meta != null) {
                List<Component> lore = meta.hasLore() ? new ArrayList<>(meta.lore()) : new ArrayList<>();
                double discount = plugin.getConfigManager().getDiscountForPlayer(player);
                double adjustedBuyPrice = plugin.getShopManager().getAdjustedBuyPrice(shopItem);
                double adjustedSellPrice = plugin.getShopManager().getAdjustedSellPrice(shopItem);
                // The discount is a fraction: an adjusted price of 100 with a discount of 0.25
                // shows "100.0 -> 75.0 (25.0% off)". Prices are concatenated as raw doubles, with
                // no rounding.
                double discountedBuyPrice = adjustedBuyPrice * (1 - discount);
                // A buy or sell line appears only for a price above zero, so a zero or negative
                // price hides that side of the trade.
                if (adjustedBuyPrice > 0) {
                    String buyPriceDisplay = adjustedBuyPrice + "";
                    if (discount > 0) {
                        buyPriceDisplay = adjustedBuyPrice + " -> " + discountedBuyPrice + " (" + (discount*100) + "% off)";
                    }
                    lore.add(Util.translateColor(ChatColor.GREEN + "Buy: " + buyPriceDisplay));
                }
                if (adjustedSellPrice > 0) lore.add(Util.translateColor(ChatColor.RED + "Sell: " + adjustedSellPrice));
                meta.lore(lore);
                itemStack.setItemMeta(meta);
            }
            int guiSlot = slot % pageSize;
            gui.setItem(guiSlot, itemStack);
        }

        // Add navigation arrows if necessary
        if (currentPage > 0) {
            ItemStack previous = new ItemStack(Material.ARROW);
            ItemMeta meta = previous.getItemMeta();
            if (meta != null) {
                meta.displayName(Util.translateColor(ChatColor.GREEN + "Previous Page"));
                previous.setItemMeta(meta);
            }
            gui.setItem(Constants.GUI_PREVIOUS_PAGE_SLOT, previous);
        }
        if (currentPage < totalPages - 1) {
            ItemStack next = new ItemStack(Material.ARROW);
            ItemMeta meta = next.getItemMeta();
            if (meta != null) {
                meta.displayName(Util.translateColor(ChatColor.GREEN + "Next Page"));
                next.setItemMeta(meta);
            }
            gui.setItem(Constants.GUI_NEXT_PAGE_SLOT, next);
        }

        player.openInventory(gui);
    }

    /**
     * Stores the item and a quantity of at least 1 for the player, then draws a 27-slot screen
     * with the item in the middle, six quantity buttons and accept and decline buttons. Each
     * button is told apart only by its material, its name and the slot it sits in.
     */
    public void openBuyingGui(Player player, ShopItem shopItem, int amount) {
        if (player != null && shopItem != null) {
            buyingContexts.put(player.getUniqueId(), shopItem);
            buyingAmounts.put(player.getUniqueId(), Math.max(1, amount));
        }
        Inventory gui = Bukkit.createInventory(null, Constants.GUI_SIZE_27, Util.translateColor("Buy Item"));
        ItemStack item = shopItem.getItemStack().clone();
        int safeAmount = Math.max(1, amount);
        // Only the displayed stack is capped at the material's maximum stack size. The quantity
        // line and the total still use the full amount, so 100 items with a maximum stack of 64
        // show a stack of 64 labelled Quantity: 100.
        int displayAmount = Math.min(safeAmount, item.getMaxStackSize());
        item.setAmount(displayAmount);
        ItemMeta itemMeta = item.getItemMeta();
        if (itemMeta != null) {
            List<Component> lore = itemMeta.hasLore() ? new ArrayList<>(itemMeta.lore()) : new ArrayList<>();
            double discount = plugin.getConfigManager().getDiscountForPlayer(player);
            double unitPrice = plugin.getShopManager().getAdjustedBuyPrice(shopItem);
            double baseTotal = unitPrice * safeAmount;
            // The discount applies to the whole total: a unit price of 2.5 times 10 gives 25.0,
            // and a discount of 0.5 shows "25.0 -> 12.5 (50.0% off)".
            double discountedTotal = baseTotal * (1 - discount);
            String costDisplay = baseTotal + "";
            if (discount > 0) {
                costDisplay = baseTotal + " -> " + discountedTotal + " (" + (discount*100) + "% off)";
            }
            lore.add(Util.translateColor(ChatColor.GRAY + "Quantity: " + safeAmount));
            lore.add(Util.translateColor(ChatColor.GOLD + "Total Cost: " + costDisplay));
            itemMeta.lore(lore);
            item.setItemMeta(itemMeta);
        }
        gui.setItem(Constants.GUI_ITEM_MIDDLE_SLOT, item);
        gui.setItem(Constants.GUI_CONTROL_BUTTON_PLUS_1, createControlButton(Material.GREEN_CONCRETE, "+1"));
        gui.setItem(Constants.GUI_CONTROL_BUTTON_PLUS_5, createControlButton(Material.LIME_STAINED_GLASS_PANE, "+5"));
        gui.setItem(Constants.GUI_CONTROL_BUTTON_PLUS_10, createControlButton(Material.LIME_STAINED_GLASS_PANE, "+10"));
        gui.setItem(Constants.GUI_CONTROL_BUTTON_MINUS_1, createControlButton(Material.RED_STAINED_GLASS_PANE, "-1"));
        gui.setItem(Constants.GUI_CONTROL_BUTTON_MINUS_5, createControlButton(Material.RED_STAINED_GLASS_PANE, "-5"));
        gui.setItem(Constants.GUI_CONTROL_BUTTON_MINUS_10, createControlButton(Material.RED_STAINED_GLASS_PANE, "-10"));
        gui.setItem(Constants.GUI_CONTROL_BUTTON_ACCEPT, createControlButton(Material.GREEN_CONCRETE, "Accept"));
        gui.setItem(Constants.GUI_CONTROL_BUTTON_DECLINE, createControlButton(Material.RED_CONCRETE, "Decline"));
        player.openInventory(gui);
    }

    /**
     * Records the results as the player's search context before drawing. It then lays the results
     * out in list order, one page at a time, with buy and sell lines but no discount.
     */
    public void openSearchResultsGui(Player player, List<ShopItem> results, String searchTerm, int page) {
        if (player != null) {
            setSearchContext(player, results, searchTerm);
        }
        int pageSize = Constants.GUI_PAGE_SIZE; // 5 rows of 9 slots, leaving 9 slots for navigation
        int totalPages = (int) Math.ceil((double) results.size() / pageSize);
        if (totalPages == 0) totalPages = 1; // Ensure at least one page exists
        int currentPage = Math.max(0, Math.min(page, totalPages - 1)); // Ensure page is within bounds

        String title = String.format("Search: %s - Page ", searchTerm) + (currentPage + 1);
        Inventory gui = Bukkit.createInventory(null, Constants.GUI_SIZE_54, Util.translateColor(title));

        int startIndex = currentPage * pageSize;
        int endIndex = Math.min(startIndex + pageSize, results.size());

        for (int i = startIndex; i < endIndex; i++) {
            ShopItem shopItem = results.get(i);
            ItemStack itemStack = shopItem.getItemStack().clone();
            ItemMeta meta = itemStack.getItemMeta();
            if (meta != null) {
                List<Component> lore = meta.hasLore() ? new ArrayList<>(meta.lore()) : new ArrayList<>();
                double adjustedBuyPrice = plugin.getShopManager().getAdjustedBuyPrice(shopItem);
                double adjustedSellPrice = plugin.getShopManager().getAdjustedSellPrice(shopItem);
                if (adjustedBuyPrice > 0) lore.add(Util.translateColor(ChatColor.GREEN + "Buy: " + adjustedBuyPrice));
                if (adjustedSellPrice > 0) lore.add(Util.translateColor(ChatColor.RED + "Sell: " + adjustedSellPrice));
                meta.lore(lore);
                itemStack.setItemMeta(meta);
            }
            gui.setItem(i - startIndex, itemStack); // Positions starting from slot 0–44
        }

        // Add navigation arrows if necessary
        if (currentPage > 0) {
            ItemStack previous = new ItemStack(Material.ARROW);
            ItemMeta meta = previous.getItemMeta();
            if (meta != null) {
                meta.displayName(Util.translateColor(ChatColor.GREEN + "Previous Page"));
                previous.setItemMeta(meta);
            }
            gui.setItem(Constants.GUI_PREVIOUS_PAGE_SLOT, previous); // Slot 45
        }

        if (currentPage < totalPages - 1) {
            ItemStack next = new ItemStack(Material.ARROW);
            ItemMeta meta = next.getItemMeta();
            if (meta != null) {
                meta.displayName(Util.translateColor(ChatColor.GREEN + "Next Page"));
                next.setItemMeta(meta);
            }
            gui.setItem(Constants.GUI_NEXT_PAGE_SLOT, next); // Slot 53
        }

        player.openInventory(gui);
    }

    /**
     * Returns null when the player has no stored search.
     */
    public SearchContext getSearchContext(UUID playerId) {
        return searchContexts.get(playerId);
    }

    public ShopItem getBuyingContext(UUID playerId) {
        return buyingContexts.get(playerId);
    }

    /**
     * Removes both entries together, so getBuyingContext and getBuyingAmount return null
     * afterwards.
     */
    public void clearBuyingContext(UUID playerId) {
        buyingContexts.remove(playerId);
        buyingAmounts.remove(playerId);
    }

    /**
     * Null arguments are ignored rather than stored, which leaves any previous entry in place.
     */
    public void setBuyingContext(UUID playerId, ShopItem shopItem) {
        if (playerId != null && shopItem != null) {
            buyingContexts.put(playerId, shopItem);
        }
    }

    /**
     * The Integer is boxed, so null means no stored amount, and unboxing a null result throws a
     * NullPointerException.
     */
    public Integer getBuyingAmount(UUID playerId) {
        return buyingAmounts.get(playerId);
    }

    public void setBuyingAmount(UUID playerId, int amount) {
        if (playerId == null) return;
        buyingAmounts.put(playerId, Math.max(1, amount));
    }

    /**
     * Holds one search: its results list and the term used as its label.
     */
    public static class SearchContext {
        private final List<ShopItem> results;
        private final String label;

        public SearchContext(List<ShopItem> results, String label) {
            this.results = results;
            this.label = label;
        }

        public List<ShopItem> getResults() {
            return results;
        }

        public String getLabel() {
            return label;
        }
    }

    private void setSearchContext(Player player, List<ShopItem> results, String label) {
        // The results are copied into a new list, so later changes to the caller's list do not
        // alter the stored context. A null list is stored as an empty one.
        List<ShopItem> safeResults = results == null ? new ArrayList<>() : new ArrayList<>(results);
        searchContexts.put(player.getUniqueId(), new SearchContext(safeResults, label));
    }

    /**
     * Builds the sell screen from the player's current inventory. Every non-air stack whose
     * material is in the sellable set becomes its own entry, so two stacks of the same material
     * appear twice.
     */
    public void openSellingGui(Player player, int page) {
        // Get all items in player's inventory that can be sold
        List<ItemStack> sellableItems = new ArrayList<>();
        Set<Material> sellableMaterials = plugin.getShopManager().getSellableMaterials();
        Map<Material, ShopItem> sellableShopItems = plugin.getShopManager().getSellableShopItems();

        for (ItemStack itemStack : player.getInventory().getContents()) {
            if (itemStack != null && itemStack.getType() != Material.AIR && sellableMaterials.contains(itemStack.getType())) {
                sellableItems.add(itemStack);
            }
        }

        int pageSize = Constants.GUI_PAGE_SIZE; // 5 rows of 9 slots, leaving 9 slots for navigation
        int totalPages = (int) Math.ceil((double) sellableItems.size() / pageSize);
        if (totalPages == 0) totalPages = 1; // Ensure at least one page exists
        int currentPage = Math.max(0, Math.min(page, totalPages - 1)); // Ensure page is within bounds

        int startIndex = currentPage * pageSize;
        int endIndex = Math.min(startIndex + pageSize, sellableItems.size());

        Inventory gui = Bukkit.createInventory(null, Constants.GUI_SIZE_54, Util.translateColor("Sell Items - Page " + (currentPage + 1)));

        // Display sellable items
        for (int i = startIndex; i < endIndex; i++) {
            ItemStack itemStack = sellableItems.get(i);
            // A stack whose material has no entry in the ShopItem map is skipped but still uses up
            // its index, which leaves that slot empty on the page.
            ShopItem shopItem = sellableShopItems.get(itemStack.getType());

            if (shopItem != null) {
                // The clone keeps the stack's amount, so the icon shows how many the player holds.
                ItemStack displayItem = itemStack.clone();
                ItemMeta meta = displayItem.getItemMeta();
                if (meta != null) {
                    List<Component> lore = meta.hasLore() ? new ArrayList<>(meta.lore()) : new ArrayList<>();
                    double discount = plugin.getConfigManager().getDiscountForPlayer(player);
                    double adjustedSellPrice = plugin.getShopManager().getAdjustedSellPrice(shopItem);
                    // Selling turns the discount into a bonus: a sell price of 40 with a discount
                    // of 0.25 shows "40.0 -> 50.0 (25.0% bonus)".
                    double discountedSellPrice = adjustedSellPrice * (1 + discount);
                    String sellPriceDisplay = adjustedSellPrice + "";
                    if (discount > 0) {
                        sellPriceDisplay = adjustedSellPrice + " -> " + discountedSellPrice + " (" + (discount*100) + "% bonus)";
                    }
                    lore.add(Util.translateColor(ChatColor.RED + "Sell Price: " + sellPriceDisplay));
                    lore.add(Util.translateColor(ChatColor.GRAY + "Click to sell this stack"));
                    meta.lore(lore);
                    displayItem.setItemMeta(meta);
                }
                gui.setItem(i - startIndex, displayItem); // Positions starting from slot 0–44
            }
        }

        // Add navigation arrows if necessary
        if (currentPage > 0) {
            ItemStack previous = new ItemStack(Material.ARROW);
            ItemMeta meta = previous.getItemMeta();
            if (meta != null) {
                meta.displayName(Util.translateColor(ChatColor.GREEN + "Previous Page"));
                previous.setItemMeta(meta);
            }
            gui.setItem(Constants.GUI_PREVIOUS_PAGE_SLOT, previous);
        }

        if (currentPage < totalPages - 1) {
            ItemStack next = new ItemStack(Material.ARROW);
            ItemMeta meta = next.getItemMeta();
            if (meta != null) {
                meta.displayName(Util.translateColor(ChatColor.GREEN + "Next Page"));
                next.setItemMeta(meta);
            }
            gui.setItem(Constants.GUI_NEXT_PAGE_SLOT, next);
        }

        player.openInventory(gui);
    }

    /**
     * Makes a named button with no lore. The name is a plain text component and is not passed
     * through color translation.
     */
    private ItemStack createControlButton(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(Component.text(name));
            item.setItemMeta(meta);
        }
        return item;
    }
}

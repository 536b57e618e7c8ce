/*
 * Builds the shop's catalogue from the categories section supplied by the config manager and
 * answers price lookups over it. loadCategories resets every collection, then walks each category
 * and each of its items. It turns each item's material string into an ItemStack, trying a custom
 * item of that name first and then a Bukkit material. It files the resulting ShopItem into its
 * category, the flat list, the by-material map and, when its sell price is above zero, the two
 * sell indexes. The getters hand out these live collections, and the adjusted-price methods pass a
 * positive base price through the dynamic pricing manager when the config enables it.
 */
package com.zalteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

public class ShopManager {
    private final ZalteRia plugin;
    /**
     * Keyed by the category's config key, not its display name; getCategory expects that key.
     */
    private final Map<String, ShopCategory> categories = new HashMap<>();
    /**
     * Holds the type of every loaded item whose sell price is above zero, filled in the same step
     * as sellableShopItems.
     */
    private final Set<Material> sellableMaterials = new HashSet<>();
    private final Map<Material, ShopItem> sellableShopItems = new HashMap<>(); // For quick sell lookups
    private final Map<Material, ShopItem> allShopItemsByMaterial = new HashMap<>(); // For quick buy/info lookups
    private final List<ShopItem> allShopItemsList = new ArrayList<>(); // To iterate over all items

    public ShopManager(ZalteRia plugin) {
        this.plugin = plugin;
    }

    /**
     * Every index is rebuilt only here, so this must run again after the shop config or custom
     * items change; clearing first means entries removed from the file do not linger.
     */
    public void loadCategories() {
        categories.clear();
        sellableMaterials.clear();
        sellableShopItems.clear();
        allShopItemsByMaterial.clear();
        allShopItemsList.clear();

        ConfigurationSection categorySection = plugin.getConfigManager().getCategoriesSection();

        if (categorySection == null) {
            plugin.getLogger().warning("No categories found in shop.yml!");
            // Returning here leaves every index empty, so the shop has no categories and no item
            // can be looked up for buying or selling.
            return;
        }

        for (String key : categorySection.getKeys(false)) {
            String name = categorySection.getString(key + ".name", "Unnamed Category");
            String displayItemName = categorySection.getString(key + ".display_item", "STONE");
            Material displayItem = Util.getMaterial(displayItemName).orElse(Material.STONE);
            // Util.getMaterial tries the exact name, then an upper-cased form with spaces turned
            // to underscores, so a lower-case "stone" also resolves without a warning; only a name
            // that resolves to nothing falls back to STONE and is reported.
            if (displayItem == Material.STONE && !displayItemName.equalsIgnoreCase("STONE")) {
                 plugin.getLogger().warning("Invalid display item material name: " + displayItemName + " for category: " + key + ". Defaulting to STONE.");
            }

            List<ShopItem> items = new ArrayList<>();
            ConfigurationSection itemsSection = categorySection.getConfigurationSection(key + ".items");
            if (itemsSection == null) {
                 plugin.getLogger().warning("No items found for category " + key + " in shop.yml!");
                 // A category without an items section is still registered, with an empty list, so
                 // it still appears in getCategories.
                 categories.put(key, new ShopCategory(name, displayItem, items)); // Add empty category
                 continue;
            }

            for (String itemKey : itemsSection.getKeys(false)) {
                ConfigurationSection itemSection = itemsSection.getConfigurationSection(itemKey);
                if (itemSection == null) {
                    plugin.getLogger().warning("Invalid item configuration for item: " + itemKey + " in category: " + key );
                    continue;
                }

                String materialName = itemSection.getString("material");
                // Missing prices or slot read back as 0; a sell price of 0 keeps the item out of
                // the sell indexes below, and a buy price of 0 makes getAdjustedBuyPrice return it
                // unchanged.
                double buyPrice = itemSection.getDouble("buy_price");
                double sellPrice = itemSection.getDouble("sell_price");
                int guiSlot = itemSection.getInt("gui_slot");

                ItemStack itemStack = null;

                // A custom item whose key matches the material string takes priority over a Bukkit
                // material of the same name.
                if (plugin.getCustomItemManager().getCustomItems().containsKey(materialName)) {
                    itemStack = plugin.getCustomItemManager().getCustomItem(materialName);
                } else {
                    Optional<Material> resolvedMaterial = Util.getMaterial(materialName);
                    if (resolvedMaterial.isPresent()) {
                        Material material = resolvedMaterial.get();
                        itemStack = new ItemStack(material);
                    }
                    // If resolvedMaterial is not present, itemStack remains null.
                }

                if (itemStack != null) {
                    ShopItem shopItem = new ShopItem(
                        itemStack,
                        buyPrice,
                        sellPrice,
                        guiSlot
                    );
                    items.add(shopItem);
                    allShopItemsList.add(shopItem);
                    // Keyed only by Material, so two entries of the same type, such as a custom
                    // item built on DIAMOND and a plain DIAMOND entry, share one slot and the one
                    // loaded later replaces the earlier; the category lists and the flat list
                    // still keep both.
                    allShopItemsByMaterial.put(itemStack.getType(), shopItem);

                    // Strictly greater than zero: an item selling for 0 or less is listed in its
                    // category but cannot be found through the sell lookups.
                    if (shopItem.getSellPrice() > 0) {
                        sellableMaterials.add(itemStack.getType());
                        sellableShopItems.put(itemStack.getType(), shopItem);
                    }
                } else {
                    // Item was not added because itemStack could not be determined (null).
                    plugin.getLogger().warning("Item '" + itemKey + "' in category '" + key + "' was NOT added to the shop because its material '" + materialName + "' could not be resolved.");
                }
            }
            categories.put(key, new ShopCategory(name, displayItem, items));
             plugin.getLogger().info("Category '" + key + "' loaded with " + items.size() + " items.");
        }
        plugin.getLogger().info("Finished loading categories. Total categories loaded: " + categories.size());
    }

    public Map<String, ShopCategory> getCategories() {
        // Returns the live map itself; anything a caller changes in it stays in effect until the
        // next loadCategories.
        return categories;
    }

    public ShopCategory getCategory(String name) {
        return categories.get(name);
    }

    public Set<Material> getSellableMaterials() {
        return sellableMaterials;
    }

    public Map<Material, ShopItem> getSellableShopItems() {
        return sellableShopItems;
        }

    public Map<Material, ShopItem> getAllShopItemsByMaterial() {
        return allShopItemsByMaterial;
    }

    public List<ShopItem> getAllShopItemsList() {
        return allShopItemsList;
    }

    // Adjusted prices, taking dynamic pricing into account when enabled
    public double getAdjustedBuyPrice(ShopItem item) {
        double basePrice = item.getBuyPrice();
        if (basePrice <= 0) return basePrice; // Non-buyable, return as is
        if (!plugin.getConfigManager().isDynamicPricingEnabled()) return basePrice;
        // Delegate to DynamicPricingManager for the dynamic price
        double adjusted = plugin.getDynamicPricingManager().getAdjustedBuyPrice(item.getItemStack().getType(), basePrice);
        // Example: a base price of 10 that the dynamic pricing manager turns into -2.5 is returned
        // as 0.0, so a positive base never becomes negative, though it can become 0.
        return Math.max(0.0, adjusted); // Ensure dynamic price isn't negative
    }

    /**
     * Same steps as getAdjustedBuyPrice using the sell price and the manager's sell adjustment; a
     * base of 0 or less is passed back untouched, so callers still see it as not sellable.
     */
    public double getAdjustedSellPrice(ShopItem item) {
        double basePrice = item.getSellPrice();
        if (basePrice <= 0) return basePrice; // Non-sellable, return as is
        if (!plugin.getConfigManager().isDynamicPricingEnabled()) return basePrice;
        // Delegate to DynamicPricingManager for the dynamic price
        double adjusted = plugin.getDynamicPricingManager().getAdjustedSellPrice(item.getItemStack().getType(), basePrice);
        return Math.max(0.0, adjusted); // Ensure dynamic price isn't negative
    }
}

/*
 * Keeps each player's wishlist of item names in memory, keyed by UUID, and mirrors it to
 * wishlist.yml under wishlists.<uuid>.items. The constructor creates and loads the file, and every
 * successful add or remove then rewrites the whole file through saveWishlists. checkPriceDrops
 * matches a player's names to Materials and tells the player which ones the shop manager holds.
 */
package com.zalteria;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class WishlistManager {

    private final ZalteRia plugin;
    private final File wishlistFile;
    private FileConfiguration wishlistConfig;
    /**
     * Holds the live lists that add, remove and getWishlist work on.
     */
    private final Map<UUID, List<String>> playerWishlists = new HashMap<>();

    public WishlistManager(ZalteRia plugin) {
        this.plugin = plugin;
        this.wishlistFile = new File(plugin.getDataFolder(), "wishlist.yml");
        // If creation fails, the error is only logged and loading still goes ahead.
        if (!wishlistFile.exists()) {
            try {
                wishlistFile.createNewFile();
            } catch (IOException e) {
                this.plugin.getLogger().severe("Could not create wishlist.yml!");
                e.printStackTrace();
            }
        }
        this.wishlistConfig = YamlConfiguration.loadConfiguration(wishlistFile);
        loadWishlists();
    }

    private void loadWishlists() {
        // Clearing first means the map holds only what the current config lists.
        playerWishlists.clear();
        if (wishlistConfig.isConfigurationSection("wishlists")) {
            for (String uuidString : wishlistConfig.getConfigurationSection("wishlists").getKeys(false)) {
                try {
                    UUID uuid = UUID.fromString(uuidString);
                    List<String> items = wishlistConfig.getStringList("wishlists." + uuidString + ".items");
                    playerWishlists.put(uuid, new ArrayList<>(items));
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Invalid UUID found in wishlists.yml: " + uuidString);
                }
            }
        }
    }

    public void saveWishlists() {
        wishlistConfig.set("wishlists", null); // Clear existing data
        // Because the section was dropped first, the file ends up with exactly the map's entries,
        // including players whose list is now empty.
        for (Map.Entry<UUID, List<String>> entry : playerWishlists.entrySet()) {
            wishlistConfig.set("wishlists." + entry.getKey().toString() + ".items", entry.getValue());
        }
        try {
            wishlistConfig.save(wishlistFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save wishlist.yml!");
            e.printStackTrace();
        }
    }

    public boolean addToWishlist(UUID playerUUID, String itemName) {
        // Names are compared case-sensitively, so "diamond" and "DIAMOND" can both be stored; a
        // duplicate returns false and skips the save.
        List<String> wishlist = playerWishlists.computeIfAbsent(playerUUID, k -> new ArrayList<>());
        if (!wishlist.contains(itemName)) {
            wishlist.add(itemName);
            saveWishlists();
            return true;
        }
        return false;
    }

    public boolean removeFromWishlist(UUID playerUUID, String itemName) {
        List<String> wishlist = playerWishlists.get(playerUUID);
        if (wishlist != null) {
            // Only the first matching name is removed.
            boolean removed = wishlist.remove(itemName);
            if (removed) {
                saveWishlists();
            }
            return removed;
        }
        return false;
    }

    public List<String> getWishlist(UUID playerUUID) {
        // A player with no entry gets a new empty list that is not put in the map, so changes to
        // it are not kept.
        return playerWishlists.getOrDefault(playerUUID, new ArrayList<>());
    }

    public void checkPriceDrops(Player player) {
        UUID playerUUID = player.getUniqueId();
        List<String> wishlist = getWishlist(playerUUID);
        if (wishlist.isEmpty()) {
            return;
        }

        for (String itemName : wishlist) {
            // Upper-casing lets "diamond" find DIAMOND; names that match no Material are skipped
            // silently.
            Material material = Material.getMaterial(itemName.toUpperCase());
            if (material != null) {
                ShopItem shopItem = plugin.getShopManager().getAllShopItemsByMaterial().get(material);
                if (shopItem != null) {
                    // Prices are not compared; the player is only told the item is in the shop.
                    player.sendMessage(ChatColor.YELLOW + "Wishlist: " + itemName + " is available in the shop!");
                }
            }
        }
    }
}

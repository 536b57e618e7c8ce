/*
 * Keeps custom items in custom_items.yml under the items section and mirrors them in an in-memory
 * map keyed by id. The constructor creates the file when absent and loads it. saveCustomItem
 * writes the file first and updates the map only after that save succeeds. reloadCustomItems
 * re-reads the file and rebuilds the map from it.
 */
package com.zalteria;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public class CustomItemManager {

    private final ZalteRia plugin;
    private final File customItemsFile;
    private FileConfiguration customItemsConfig;
    private final Map<String, ItemStack> customItems = new HashMap<>();

    public CustomItemManager(ZalteRia plugin) {
        this.plugin = plugin;
        this.customItemsFile = new File(plugin.getDataFolder(), Constants.CUSTOM_ITEMS_FILE);
        if (!customItemsFile.exists()) {
            try {
                customItemsFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create " + Constants.CUSTOM_ITEMS_FILE + "!");
                e.printStackTrace();
            }
        }
        this.customItemsConfig = YamlConfiguration.loadConfiguration(customItemsFile);
        loadCustomItems();
    }

    public void loadCustomItems() {
        // The map is cleared first so that ids no longer in the file do not survive a reload.
        customItems.clear();
        if (customItemsConfig.getConfigurationSection("items") == null) {
            return;
        }
        for (String key : customItemsConfig.getConfigurationSection("items").getKeys(false)) {
            ItemStack item = customItemsConfig.getItemStack("items." + key);
            // Entries that do not read back as an ItemStack are skipped, so the map can hold fewer
            // ids than the section.
            if (item != null) {
                customItems.put(key, item);
            }
        }
    }

    public void saveCustomItem(String id, ItemStack item) {
        customItemsConfig.set("items." + id, item);
        try {
            customItemsConfig.save(customItemsFile);
            customItems.put(id, item);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save " + Constants.CUSTOM_ITEMS_FILE + "!");
            e.printStackTrace();
        }
    }

    public ItemStack getCustomItem(String id) {
        return customItems.get(id);
    }

    public Map<String, ItemStack> getCustomItems() {
        // This returns the live map, so a caller's changes alter the cache but not the file.
        return customItems;
    }

    public void reloadCustomItems() {
        this.customItemsConfig = YamlConfiguration.loadConfiguration(customItemsFile);
        loadCustomItems();
    }
}

// Stand-in for the Paper API's ItemStack: a type, an amount and a copy of its meta; YAML files
// store it through the org.bspfsystems yamlconfiguration library.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bspfsystems.yamlconfiguration.serialization.ConfigurationSerializable;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Keeps a type, an amount and a meta that is copied on the way in and out. Unlike Paper, serialize
 * always stores the amount and puts the section-sign name and lore at the top level, not under a
 * meta entry. isSimilar compares only the type, name and lore.
 */
public class ItemStack implements ConfigurationSerializable, Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta = new ItemMeta();

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /** A copy of the meta; air has none. */
    public ItemMeta getItemMeta() {
        if (type.isAir()) {
            return null;
        }
        return meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? new ItemMeta() : itemMeta.clone();
        return true;
    }

    public boolean hasItemMeta() {
        return !meta.equals(new ItemMeta());
    }

    /** Same type and meta, whatever the amounts. */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && meta.equals(other.meta);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        map.put("amount", amount);
        if (meta.hasDisplayName()) {
            map.put("name", meta.legacyName());
        }
        if (meta.hasLore()) {
            map.put("lore", meta.legacyLore());
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    public static ItemStack deserialize(Map<String, Object> map) {
        ItemStack item = new ItemStack(Material.getMaterial((String) map.get("type")), ((Number) map.get("amount")).intValue());
        if (map.containsKey("name") || map.containsKey("lore")) {
            ItemMeta itemMeta = item.getItemMeta();
            itemMeta.setDisplayName((String) map.get("name"));
            itemMeta.setLore((List<String>) map.get("lore"));
            item.setItemMeta(itemMeta);
        }
        return item;
    }

    @Override
    public String toString() {
        return type + " x" + amount + (meta.hasDisplayName() ? " \"" + ChatColor.stripColor(meta.legacyName()) + "\"" : "")
                + (meta.hasLore() ? " | " + ChatColor.stripColor(String.join(" | ", meta.legacyLore())) : "");
    }
}

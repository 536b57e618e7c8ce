package com.zalteria;

import java.util.Map;
import java.util.Optional;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Util {

    public static Component translateColor(String text) {
        // Using LegacyComponentSerializer to handle section-sign color codes and convert to Component
        return LegacyComponentSerializer.legacySection().deserialize(text);
    }
    
    /**
     * Tries the exact name first, then upper-cases it and replaces spaces with underscores, so
     * "diamond sword" resolves to DIAMOND_SWORD; null or empty input gives an empty result.
     */
    public static Optional<Material> getMaterial(String materialName) {
        if (materialName == null || materialName.isEmpty()) {
            return Optional.empty();
        }
        Material material = Material.getMaterial(materialName);
        if (material != null) {
            return Optional.of(material);
        }
        // Retry with the name upper-cased and spaces replaced by underscores
        String normalizedName = materialName.toUpperCase().replace(' ', '_');
        material = Material.getMaterial(normalizedName);
        if (material != null) {
            return Optional.of(material);
        }
        return Optional.empty();
    }

    /**
     * Gives an ItemStack to a player. If the player's inventory is full,
     * the item is dropped at their current location.
     *
     * @param player The player to give the item to.
     * @param item   The ItemStack to give.
     */
    public static void giveItemOrDrop(Player player, ItemStack item) {
        if (player == null || item == null || item.getType().isAir()) return;
        int remaining = item.getAmount();
        // Splits the item into stacks of at most the maximum stack size, so oversized amounts are
        // never handed out as a single stack; the floor of 1 keeps the loop finite.
        int maxStack = Math.max(1, item.getMaxStackSize()); // Ensure non-zero

        while (remaining > 0) {
            int giveAmount = Math.min(remaining, maxStack);
            ItemStack stack = item.clone();
            stack.setAmount(giveAmount);

            Map<Integer, ItemStack> leftovers = player.getInventory().addItem(stack);
            if (!leftovers.isEmpty()) {
                for (ItemStack leftover : leftovers.values()) {
                    // Anything that does not fit is dropped at the player's feet instead of being
                    // lost.
                    player.getWorld().dropItemNaturally(player.getLocation(), leftover);
                }
            }
            remaining -= giveAmount;
        }
    }
}

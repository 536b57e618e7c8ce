// Stand-in for the Paper API's Material: only the item types this plugin, its shop.yml and its
// tests name.
package org.bukkit;

public enum Material {
    AIR, STONE, ARROW, GREEN_CONCRETE, RED_CONCRETE, LIME_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE,
    CHEST, DIAMOND, EMERALD, GOLD_INGOT, IRON_INGOT, COAL, BREAD, APPLE, COOKED_BEEF,
    IRON_PICKAXE(1), DIAMOND_SWORD(1);

    private final int maxStackSize;

    Material() {
        this(64);
    }

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) {
                return material;
            }
        }
        return null;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isItem() {
        return this != AIR;
    }
}

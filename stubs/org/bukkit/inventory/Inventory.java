// Stand-in for the Paper API's Inventory: numbered slots holding the live item stacks, empty
// slots holding null.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

public class Inventory {
    protected final ItemStack[] slots;
    private final Component title;

    public Inventory(int size, Component title) {
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public Component title() {
        return title;
    }

    public int getSize() {
        return slots.length;
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item;
    }

    /** A new array of the live stacks. */
    public ItemStack[] getContents() {
        return slots.clone();
    }
}

// Stand-in for the Paper API's PlayerInventory: 36 slots, the first of them in the main hand.
package org.bukkit.inventory;

import java.util.HashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;

/**
 * Unlike Paper, it has only the 36 slots, with no armor or off hand, and slot 0 is always the main
 * hand. addItem tops up similar stacks first: 70 items (max 64) with a 60-item slot present put 4
 * there, then 64 and 2 into empty slots.
 */
public class PlayerInventory extends Inventory {

    public PlayerInventory() {
        super(36, Component.text("Inventory"));
    }

    public ItemStack getItemInMainHand() {
        return slots[0] == null ? new ItemStack(Material.AIR) : slots[0];
    }

    /** Fills similar stacks up to their max, then empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int remaining = items[i].getAmount();
            int max = items[i].getMaxStackSize();
            for (int slot = 0; slot < slots.length && remaining > 0; slot++) {
                if (items[i].isSimilar(slots[slot]) && slots[slot].getAmount() < max) {
                    int moved = Math.min(remaining, max - slots[slot].getAmount());
                    slots[slot].setAmount(slots[slot].getAmount() + moved);
                    remaining -= moved;
                }
            }
            for (int slot = 0; slot < slots.length && remaining > 0; slot++) {
                if (slots[slot] == null) {
                    ItemStack stack = items[i].clone();
                    stack.setAmount(Math.min(remaining, max));
                    slots[slot] = stack;
                    remaining -= stack.getAmount();
                }
            }
            if (remaining > 0) {
                ItemStack leftover = items[i].clone();
                leftover.setAmount(remaining);
                leftovers.put(i, leftover);
            }
        }
        return leftovers;
    }

    /** Takes each amount from similar stacks slot by slot; returns what was missing, by argument index. */
    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> missing = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int remaining = items[i].getAmount();
            for (int slot = 0; slot < slots.length && remaining > 0; slot++) {
                if (items[i].isSimilar(slots[slot])) {
                    int taken = Math.min(remaining, slots[slot].getAmount());
                    ItemStack rest = slots[slot].clone();
                    rest.setAmount(rest.getAmount() - taken);
                    setItem(slot, rest);
                    remaining -= taken;
                }
            }
            if (remaining > 0) {
                ItemStack lack = items[i].clone();
                lack.setAmount(remaining);
                missing.put(i, lack);
            }
        }
        return missing;
    }
}

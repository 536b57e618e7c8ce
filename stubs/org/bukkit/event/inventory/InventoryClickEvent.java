// Stand-in for the Paper API's InventoryClickEvent: a player clicked a slot of the top inventory
// of the open screen.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Unlike Paper, getClickedInventory always gives the view's top inventory, and no getter exposes
 * the cancelled flag.
 */
public class InventoryClickEvent extends Event {
    private final Player player;
    private final InventoryView view;
    private final int slot;
    private boolean cancelled;

    public InventoryClickEvent(Player player, InventoryView view, int slot) {
        this.player = player;
        this.view = view;
        this.slot = slot;
    }

    public Player getWhoClicked() {
        return player;
    }

    public InventoryView getView() {
        return view;
    }

    public Inventory getClickedInventory() {
        return view.getTopInventory();
    }

    public int getSlot() {
        return slot;
    }

    public ItemStack getCurrentItem() {
        return view.getTopInventory().getItem(slot);
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}

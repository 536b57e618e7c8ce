// Stand-in for the Paper API's InventoryCloseEvent: a player's screen closed.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

/**
 * Carries the player whose screen closed and that view.
 */
public class InventoryCloseEvent extends Event {
    private final Player player;
    private final InventoryView view;

    public InventoryCloseEvent(Player player, InventoryView view) {
        this.player = player;
        this.view = view;
    }

    public Player getPlayer() {
        return player;
    }

    public InventoryView getView() {
        return view;
    }
}

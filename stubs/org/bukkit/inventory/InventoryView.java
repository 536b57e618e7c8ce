// Stand-in for the Paper API's InventoryView: the screen a player looks at.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

public class InventoryView {
    /**
     * Only a top inventory; Paper's view also has the player's own bottom one.
     */
    private final Inventory top;

    public InventoryView(Inventory top) {
        this.top = top;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Component title() {
        return top.title();
    }
}

// Stand-in for the Paper API's World: items dropped on the ground are printed on the console.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public class World {
    private final Server server;

    public World(Server server) {
        this.server = server;
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        // Only prints, unlike Paper, which spawns an item entity.
        server.print("dropped " + item + " at " + location);
    }
}

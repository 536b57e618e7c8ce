// Stand-in for the Paper API's Player: a player the console plays, with permissions, an
// inventory and the screen open in front of them.
package org.bukkit.entity;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/**
 * A player driven from the console: messages print there with colors stripped, and opening a
 * screen first closes the open one, firing InventoryCloseEvent. Unlike Paper, hasPermission is
 * true only for the exact strings last passed to setOnline, with no permission defaults or
 * operator status.
 */
public class Player implements CommandSender, OfflinePlayer {
    private final Server server;
    private final String name;
    private final UUID uniqueId;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Set<String> permissions = new HashSet<>();
    private boolean online;
    private InventoryView openScreen;

    public Player(Server server, String name, UUID uniqueId) {
        this.server = server;
        this.name = name;
        this.uniqueId = uniqueId;
    }

    /** Comes online with these permissions, or goes offline. */
    public void setOnline(boolean online, Collection<String> granted) {
        this.online = online;
        permissions.clear();
        permissions.addAll(granted);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        server.print(name + ": " + ChatColor.stripColor(message));
    }

    @Override
    public void sendMessage(Component message) {
        sendMessage(PlainTextComponentSerializer.plainText().serialize(message));
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public World getWorld() {
        return server.getWorld();
    }

    public Location getLocation() {
        return new Location(name + "'s feet");
    }

    /** Closes the screen that was open, as the server does, then shows this one. */
    public InventoryView openInventory(Inventory screen) {
        closeInventory();
        openScreen = new InventoryView(screen);
        server.show(name + " sees \"" + PlainTextComponentSerializer.plainText().serialize(screen.title()) + "\"", screen);
        return openScreen;
    }

    public void closeInventory() {
        if (openScreen != null) {
            InventoryView closed = openScreen;
            openScreen = null;
            server.getPluginManager().callEvent(new InventoryCloseEvent(this, closed));
        }
    }

    /** The open screen, or the player's own inventory when none is. */
    public InventoryView getOpenInventory() {
        return openScreen != null ? openScreen : new InventoryView(inventory);
    }

    public boolean hasScreenOpen() {
        return openScreen != null;
    }
}

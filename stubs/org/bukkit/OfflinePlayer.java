// Stand-in for the Paper API's OfflinePlayer: a player this server has seen, online or not.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();

    boolean isOnline();
}

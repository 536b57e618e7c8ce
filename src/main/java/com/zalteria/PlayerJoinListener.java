/*
 * Handles each player join in a fixed order. It first hands back pending auction returns, then
 * opens an account with the configured starting balance for a new player. Next it pays a daily
 * reward when at least 24 hours have passed since the last one, and finally it runs the wishlist
 * check. Last-claim times are kept in a UUID map loaded at construction from the config section
 * daily-rewards.last-claim. Each payout writes the new time into the in-memory config, and
 * flushRewardTimes writes the config to disk.
 */
package com.zalteria;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoinListener implements Listener {

    private final ZalteRia plugin;
    /**
     * Stores the time in epoch milliseconds of each player's last paid reward, mirrored under
     * daily-rewards.last-claim.<uuid>.
     */
    private final Map<UUID, Long> lastDailyReward = new HashMap<>();

    public PlayerJoinListener(ZalteRia plugin) {
        this.plugin = plugin;
        loadLastRewardTimes();
    }

    private void loadLastRewardTimes() {
        // Load last reward times from config to retain across restarts
        if (plugin.getConfigManager().getConfig().isConfigurationSection("daily-rewards.last-claim")) {
            // Keys that are not valid UUIDs are skipped, so one bad entry does not stop the others
            // from loading.
            for (String uuidString : plugin.getConfigManager().getConfig().getConfigurationSection("daily-rewards.last-claim").getKeys(false)) {
                try {
                    UUID uuid = UUID.fromString(uuidString);
                    long time = plugin.getConfigManager().getConfig().getLong("daily-rewards.last-claim." + uuidString);
                    lastDailyReward.put(uuid, time);
                } catch (IllegalArgumentException e) {
                    // Skip invalid UUIDs silently
                }
            }
        }
    }

    /**
     * Changes only the in-memory config; nothing reaches disk until flushRewardTimes calls
     * saveConfig.
     */
    private void saveLastRewardTime(UUID uuid, long time) {
        lastDailyReward.put(uuid, time);
        // Save to config to retain across restarts
        plugin.getConfigManager().getConfig().set("daily-rewards.last-claim." + uuid.toString(), time);
    }

    public void flushRewardTimes() {
        plugin.getConfigManager().saveConfig();
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // When the auction manager is null, returns are skipped for this join.
        if (plugin.getAuctionManager() != null) {
            plugin.getAuctionManager().deliverPendingReturns(player);
        }

        // Create account with starting balance if not exists
        if (!plugin.getBalancesManager().hasAccount(uuid)) {
            double startingBalance = plugin.getConfigManager().getStartingBalance();
            plugin.getBalancesManager().setBalance(uuid, startingBalance);
            String welcomeMessage = plugin.getConfigManager().getWelcomeMessage();

            // An empty welcome message sends nothing, and & codes in a non-empty message are
            // turned into color codes.
            if (!welcomeMessage.isEmpty()) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', welcomeMessage));
            }

            plugin.getLogger().info("Created new account for " + player.getName() + " with starting balance: " + startingBalance);
        }

        // Handle daily rewards
        if (plugin.getConfigManager().isDailyRewardsEnabled()) {
            // A player with no stored time defaults to 0, so the first join always qualifies. The
            // window is a rolling 24 hours from the last claim: a claim made 23 hours ago is
            // refused, and one made 24 hours ago is paid.
            long lastClaim = lastDailyReward.getOrDefault(uuid, 0L);
            long currentTime = System.currentTimeMillis();
            long oneDayMillis = 24 * 60 * 60 * 1000L; // One day in milliseconds

            if (currentTime - lastClaim >= oneDayMillis) {
                double rewardAmount = plugin.getConfigManager().getDailyRewardAmount();

                // Check for permissions to adjust reward amount
                if (player.hasPermission("zalteria.dailyreward.premium")) {
                    rewardAmount = plugin.getConfigManager().getDailyRewardPremiumAmount();
                } else if (player.hasPermission("zalteria.dailyreward.vip")) {
                    rewardAmount = plugin.getConfigManager().getDailyRewardVipAmount();
                }

                // The reward goes through the economy object rather than the balances manager that
                // created the new account above.
                plugin.getEconomy().depositPlayer(player, rewardAmount);
                saveLastRewardTime(uuid, currentTime);
                player.sendMessage(ChatColor.GREEN + "Daily Reward: You received " + plugin.getEconomy().format(rewardAmount) + "!");
            }
        }

        // Tells the player which wished-for items the shop sells.
        plugin.getWishlistManager().checkPriceDrops(player);
    }
}

/*
 * Loads shop.yml from the plugin's data folder, copying the bundled resource on first run. It then
 * registers a default for each known key and saves, so the file on disk gains any keys it lacks
 * while values already set are kept. Each getter reads the current in-memory configuration with
 * its own fallback, so values loaded by reloadConfig are seen on the next call. reloadConfig
 * builds a fresh object without the registered defaults, leaving those fallbacks as the only
 * safety net for missing keys.
 */
package com.zalteria;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class ConfigManager {
    private ZalteRia plugin;
    private File configFile;
    private FileConfiguration config;

    public ConfigManager(ZalteRia plugin) {
        this.plugin = plugin;
        // This is its own file, separate from the plugin's standard config.
        this.configFile = new File(plugin.getDataFolder(), "shop.yml");

        if (!configFile.exists()) {
            // saveResource with false does not overwrite, and it runs only when the file is
            // missing, so admin edits survive restarts.
            plugin.saveResource("shop.yml", false);
        }
        this.config = YamlConfiguration.loadConfiguration(configFile);

        // Set defaults
        config.addDefault("bank-interest.enabled", true);
        config.addDefault("bank-interest.percentage", 0.01);
        config.addDefault("bank-interest.interval-hours", 24);
        config.addDefault("dynamic-pricing.enabled", false);
        config.addDefault("dynamic-pricing.multiplier", 0.05);
        config.addDefault("dynamic-pricing.base-demand", 100);
        config.addDefault("category-permissions.enabled", false);
        config.addDefault("discounts.enabled", false);
        config.addDefault("discounts.vip", 0.1);
        config.addDefault("discounts.member", 0.05);
        config.addDefault("price-limits.enabled", false);
        config.addDefault("price-limits.min-sell-price", 0.01);
        config.addDefault("price-limits.max-buy-price", 1000000.0);
        config.addDefault("price-limits.auction-min-price", 1.0);
        config.addDefault("price-limits.auction-max-price", 10000000.0);
        config.addDefault("new-player.starting-balance", 100.0);
        config.addDefault("new-player.welcome-message", "&aWelcome! You received $100 to start shopping!");
        config.addDefault("daily-rewards.enabled", true);
        config.addDefault("daily-rewards.amount", 50.0);
        config.addDefault("daily-rewards.permission-bonus.vip", 100.0);
        config.addDefault("daily-rewards.permission-bonus.premium", 150.0);
        config.addDefault("transaction-history.max-entries", 100);
        config.addDefault("transaction-history.page-size", 10);
        config.addDefault("auction.duration-hours", Constants.AUCTION_DURATION_HOURS);
        config.addDefault("auction.max-per-player", 10);
        config.addDefault("auction.tax-percentage", 0.0);

        config.options().copyDefaults(true);
        // Saving happens on every construction, so the file is rewritten from memory at each
        // startup.
        saveConfig();
    }

    public FileConfiguration getConfig() {
        return config;
    }

    public void reloadConfig() {
        // The new object lacks the constructor's defaults, and callers still holding the object
        // from getConfig keep the old values.
        this.config = YamlConfiguration.loadConfiguration(configFile);
    }

    public void saveConfig() {
        try {
            config.save(configFile);
        } catch (IOException e) {
            // The failure is logged, not thrown, so construction finishes and the in-memory values
            // stay in use.
            plugin.getLogger().severe("Could not save shop.yml!");
            e.printStackTrace();
        }
    }

    public boolean isDynamicPricingEnabled() {
        // Because defaults are copied into the file at startup, these fallbacks matter only if a
        // key is removed or unreadable after a reload.
        return config.getBoolean("dynamic-pricing.enabled", false);
    }

    public boolean isCategoryPermissionsEnabled() {
        return config.getBoolean("category-permissions.enabled", false);
    }

    public boolean isDiscountsEnabled() {
        return config.getBoolean("discounts.enabled", false);
    }

    public boolean isPriceLimitsEnabled() {
        return config.getBoolean("price-limits.enabled", false);
    }

    public double getMinSellPrice() {
        return config.getDouble("price-limits.min-sell-price", 0.01);
    }

    public double getMaxBuyPrice() {
        return config.getDouble("price-limits.max-buy-price", 1000000.0);
    }

    public double getAuctionMinPrice() {
        return config.getDouble("price-limits.auction-min-price", 1.0);
    }

    public double getAuctionMaxPrice() {
        return config.getDouble("price-limits.auction-max-price", 10000000.0);
    }

    public int getMaxAuctionsPerPlayer() {
        return config.getInt("auction.max-per-player", 10);
    }

    public double getDiscountForPlayer(Player player) {
        if (!isDiscountsEnabled())
            return 0.0;
        // The VIP permission is checked first, so a player holding both gets the VIP value. The
        // result is the configured fraction, 0.1 by default.
        if (player.hasPermission("zalteria.discount.vip")) {
            return config.getDouble("discounts.vip", 0.1);
        } else if (player.hasPermission("zalteria.discount.member")) {
            return config.getDouble("discounts.member", 0.05);
        }
        return 0.0;
    }

    public int getAuctionDurationHours() {
        // This value is in hours; the sell command converts it to milliseconds for the auction end
        // time.
        return config.getInt("auction.duration-hours", Constants.AUCTION_DURATION_HOURS);
    }

    public double getAuctionTaxPercentage() {
        return config.getDouble("auction.tax-percentage", 0.0);
    }

    public double getDailyRewardAmount() {
        return config.getDouble("daily-rewards.amount", 50.0);
    }

    public double getDailyRewardVipAmount() {
        return config.getDouble("daily-rewards.permission-bonus.vip", 100.0);
    }

    public double getDailyRewardPremiumAmount() {
        return config.getDouble("daily-rewards.permission-bonus.premium", 150.0);
    }

    public int getTransactionHistoryMaxEntries() {
        return config.getInt("transaction-history.max-entries", 100);
    }

    public int getTransactionHistoryPageSize() {
        return config.getInt("transaction-history.page-size", 10);
    }

    public double getDynamicPricingBaseDemand() {
        // Read as an int and widened, so the default 100 comes back as 100.0.
        return config.getInt("dynamic-pricing.base-demand", 100);
    }

    public double getDynamicPricingMultiplier() {
        return config.getDouble("dynamic-pricing.multiplier", 0.05);
    }

    public double getDynamicPricingMinMultiplier() {
        // Neither multiplier bound has a registered default, so they are not written to the file
        // and their fallbacks of 0.1 and 5.0 apply unless an admin adds the keys.
        return config.getDouble("dynamic-pricing.min-multiplier", 0.1);
    }

    public double getDynamicPricingMaxMultiplier() {
        return config.getDouble("dynamic-pricing.max-multiplier", 5.0);
    }

    public double getBankInterestPercentage() {
        return config.getDouble("bank-interest.percentage", 0.01);
    }

    public int getBankInterestIntervalHours() {
        return config.getInt("bank-interest.interval-hours", 24);
    }

    public boolean isBankInterestEnabled() {
        return config.getBoolean("bank-interest.enabled", true);
    }

    public double getPriceLimitsMinSellPrice() {
        // This reads the same key as getMinSellPrice; the auction and buy-price getters below
        // likewise mirror earlier ones, so each pair always agrees.
        return config.getDouble("price-limits.min-sell-price", 0.01);
    }

    public double getPriceLimitsMaxBuyPrice() {
        return config.getDouble("price-limits.max-buy-price", 1000000.0);
    }

    public double getPriceLimitsAuctionMinPrice() {
        return config.getDouble("price-limits.auction-min-price", 1.0);
    }

    public double getPriceLimitsAuctionMaxPrice() {
        return config.getDouble("price-limits.auction-max-price", 10000000.0);
    }

    public boolean isDailyRewardsEnabled() {
        return config.getBoolean("daily-rewards.enabled", true);
    }

    public double getStartingBalance() {
        return config.getDouble("new-player.starting-balance", 100.0);
    }

    public String getWelcomeMessage() {
        // Falls back to the default registered in the constructor, since a getter given a fallback
        // does not consult the registered defaults; a message set empty in the file turns the
        // greeting off.
        return config.getString("new-player.welcome-message", "&aWelcome! You received $100 to start shopping!");
    }

    // Convenience method for categories
    public ConfigurationSection getCategoriesSection() {
        // Bukkit returns null when the section is absent, so callers must handle a config with no
        // categories.
        return config.getConfigurationSection("categories");
    }
}

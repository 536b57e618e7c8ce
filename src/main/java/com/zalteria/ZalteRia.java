/*
 * Acts as the plugin entry point. onEnable builds the managers in a fixed order, registers
 * listeners and commands, and optionally registers a Vault Economy provider. It then schedules
 * three recurring jobs: five-minute saves and auction expiry, ten-minute reward flushes, and bank
 * interest that resumes from the last recorded interest time. Other classes reach the managers
 * through the getters at the end, which return null until onEnable assigns the field. onDisable
 * writes persistent data back.
 */
package com.zalteria;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class ZalteRia extends JavaPlugin {

    /**
     * Other classes read settings through getConfigManager(), as DynamicPricingManager does on
     * every price lookup, so this field is assigned first in onEnable.
     */
    private ConfigManager configManager;
    private ShopManager shopManager;
    private GuiManager guiManager;
    private CustomItemManager customItemManager;
    /**
     * getEconomy returns this object whether or not Vault is found; the provider registered with
     * Vault is a separate object created in setupVault.
     */
    private StandaloneEconomy economy;
    private BalancesManager balancesManager;
    private AuctionManager auctionManager;
    private WishlistManager wishlistManager;
    private DynamicPricingManager dynamicPricingManager;
    private TransactionHistoryManager transactionHistoryManager;
    private PlayerJoinListener playerJoinListener;
    private boolean vaultEnabled = false;
    /**
     * The three bank-interest settings are read only once in onEnable, so a change to them reaches
     * the scheduled task only after the plugin is enabled again.
     */
    private boolean bankInterestEnabled;
    private double bankInterestPercentage;
    private int bankInterestIntervalHours;

    @Override
    public void onEnable() {
        // Initialize configuration manager first
        configManager = new ConfigManager(this);

        // Initialize custom item manager
        customItemManager = new CustomItemManager(this);

        // Initialize shop manager
        shopManager = new ShopManager(this);
        shopManager.loadCategories();

        // Initialize GUI manager
        guiManager = new GuiManager(this);

        // Initialize balances manager
        balancesManager = new BalancesManager(this);

        // Initialize auction manager
        auctionManager = new AuctionManager(this);

        // Initialize wishlist manager
        wishlistManager = new WishlistManager(this);

        // Initialize dynamic pricing manager
        dynamicPricingManager = new DynamicPricingManager(this);

        // Initialize transaction history manager
        transactionHistoryManager = new TransactionHistoryManager(this);

        // Initialize player join listener
        playerJoinListener = new PlayerJoinListener(this);

        // Register GUI listener
        getServer().getPluginManager().registerEvents(new GuiListener(this), this);

        // Register PlayerJoinListener
        getServer().getPluginManager().registerEvents(playerJoinListener, this);

        // Initialize bank interest settings
        bankInterestEnabled = configManager.getConfig().getBoolean("bank-interest.enabled");
        // The percentage is a fraction: the log below multiplies it by 100, so 0.05 prints as
        // 5.00%.
        bankInterestPercentage = configManager.getConfig().getDouble("bank-interest.percentage");
        bankInterestIntervalHours = configManager.getConfig().getInt("bank-interest.interval-hours");

        // Initialize standalone economy
        economy = new StandaloneEconomy(this);

        // Setup Vault integration if available
        if (setupVault()) {
            getLogger().info("Vault found! Economy integration enabled.");
            vaultEnabled = true;
        } else {
            getLogger().info("Vault not found. Using standalone economy.");
            vaultEnabled = false;
        }

        // Save data and process expired auctions every 5 minutes
        getServer().getScheduler().runTaskTimer(this, () -> {
            // This task runs on the main thread with no initial delay, so the first save happens
            // on the first tick after enable. This class writes auction items and wishlists only
            // in onDisable.
            balancesManager.saveBalances();
            balancesManager.saveBankBalances();
            transactionHistoryManager.saveTransactions();
            if (auctionManager != null) {
                auctionManager.processExpiredAuctions();
            }
        }, 0L, 6000L); // 6000 ticks = 5 minutes

        // Periodically flush playtime rewards data (every 10 minutes)
        getServer().getScheduler().runTaskTimer(this, () -> {
            // 12,000 ticks is ten minutes at 20 ticks per second. Unlike the save task, the first
            // flush waits a full interval.
            if (playerJoinListener != null) {
                playerJoinListener.flushRewardTimes();
            }
        }, 20L * 60L * 10L, 20L * 60L * 10L);

        // Apply bank interest
        if (bankInterestEnabled) {
            // A zero or negative interval would give a zero-tick period, so interest is not
            // scheduled and only a warning is logged.
            if (bankInterestIntervalHours <= 0) {
                getLogger().warning("Bank interest interval-hours must be greater than 0. Disabling bank interest.");
            } else {
                long intervalMillis = (long) bankInterestIntervalHours * 60L * 60L * 1000L;
                long lastInterestTime = balancesManager.getLastInterestTime();
                long initialDelayTicks;

                // A stored time of 0 is treated as no earlier payment, so the first payment runs
                // at once.
                if (lastInterestTime == 0) { // First run, no previous interest record
                    initialDelayTicks = 0L; // Apply interest after 0 ticks (immediately)
                } else {
                    long nextInterestTime = lastInterestTime + intervalMillis;
                    long currentTime = System.currentTimeMillis();
                    // This resumes the old schedule across restarts. With the last payment at T, a
                    // 24-hour interval and a start 20 hours after T, the delay is 4 hours, or
                    // 14,400,000 ms. A start after T + 24 h gives 0, which pays once, not once per
                    // missed interval.
                    long initialDelayMillis = Math.max(0L, nextInterestTime - currentTime); // Ensure non-negative delay
                    // Fifty milliseconds per tick assumes 20 ticks per second, so 14,400,000 ms
                    // becomes 288,000 ticks and a 24-hour interval becomes 1,728,000 ticks. Server
                    // lag stretches the real time between payments.
                    initialDelayTicks = initialDelayMillis / 50L; // Convert milliseconds to ticks
                }

                long intervalTicks = intervalMillis / 50L; // Convert total interval to ticks

                getServer().getScheduler().runTaskTimer(this, () -> {
                    balancesManager.applyBankInterest(bankInterestPercentage);
                }, initialDelayTicks, intervalTicks);

                // The logged delay converts ticks back to hours, e.g. 288,000 * 50 / 3,600,000 =
                // 4.00.
                getLogger().info(String.format("Bank interest enabled: %.2f%% every %d hours. Next interest in %.2f hours.",
                        bankInterestPercentage * 100, bankInterestIntervalHours, (double)initialDelayTicks * 50L / (1000L * 60L * 60L)));
            }
        }

        // Register commands
        EconomyShop999Command mainCommand = new EconomyShop999Command(this);
        // getCommand returns null for a command not declared in plugin.yml, so each registration
        // checks first and logs a warning instead of failing enable.
        if (getCommand("zalteria") != null) {
            getCommand("zalteria").setExecutor(mainCommand);
        } else {
            getLogger().warning("Command 'zalteria' not found in plugin.yml.");
        }

        // Register shop command
        if (getCommand("shop") != null) {
            getCommand("shop").setExecutor(new ShopCommand(this));
        } else {
            getLogger().warning("Command 'shop' not found in plugin.yml.");
        }

        // Register shopadmin command
        ShopAdminCommand shopAdminCommand = new ShopAdminCommand(this);
        if (getCommand("shopadmin") != null) {
            getCommand("shopadmin").setExecutor(shopAdminCommand);
            getCommand("shopadmin").setTabCompleter(shopAdminCommand);
        } else {
            getLogger().warning("Command 'shopadmin' not found in plugin.yml.");
        }

        // Register customitem command
        if (getCommand("customitem") != null) {
            getCommand("customitem").setExecutor(new CustomItemCommand(this));
        } else {
            getLogger().warning("Command 'customitem' not found in plugin.yml.");
        }

        // Register auction house command
        AuctionCommand auctionCommand = new AuctionCommand(this);
        // auctionhouse and ah share one AuctionCommand instance; a missing ah entry is skipped
        // without a warning.
        if (getCommand("auctionhouse") != null) {
            getCommand("auctionhouse").setExecutor(auctionCommand);
        } else {
            getLogger().warning("Command 'auctionhouse' not found in plugin.yml.");
        }
        if (getCommand("ah") != null) { // Register alias
            getCommand("ah").setExecutor(auctionCommand);
        }

        getLogger().info("ZalteRia has been enabled!");
    }

    private boolean setupVault() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        try {
            // After the Vault plugin is found, this confirms its Economy class loads and then
            // registers a wrapper as an Economy provider at Normal priority. A provider registered
            // at a higher priority would be the one Vault hands to plugins that ask for an
            // economy.
            Class.forName("net.milkbowl.vault.economy.Economy");
            
            // Create Vault economy wrapper
            EconomyShop999Economy vaultEconomy = new EconomyShop999Economy(this);
            
            // Register with Vault
            getServer().getServicesManager().register(
                Economy.class,
                vaultEconomy,
                this,
                ServicePriority.Normal
            );
            
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public boolean isVaultEnabled() {
        return vaultEnabled;
    }

    /**
     * Each manager is null-checked because Bukkit also calls onDisable when onEnable throws part
     * way, which can leave later fields unassigned.
     */
    @Override
    public void onDisable() {
        // Save balances before disabling
        if (balancesManager != null) {
            balancesManager.saveBalances();
            balancesManager.saveBankBalances();
        }

        // Save auction items
        if (auctionManager != null) {
            auctionManager.saveAuctionItems();
        }

        // Save wishlists
        if (wishlistManager != null) {
            wishlistManager.saveWishlists();
        }

        // Save transactions
        if (transactionHistoryManager != null) {
            transactionHistoryManager.saveTransactions();
        }

        // Save daily reward claim times
        if (playerJoinListener != null) {
            playerJoinListener.flushRewardTimes();
        }

        getLogger().info("ZalteRia has been disabled!");
    }

    // --- Getters for other classes to access ---

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public ShopManager getShopManager() {
        return shopManager;
    }

    public GuiManager getGuiManager() {
        return guiManager;
    }

    public CustomItemManager getCustomItemManager() {
        return customItemManager;
    }

    public StandaloneEconomy getEconomy() {
        return economy;
    }

    public BalancesManager getBalancesManager() {
        return balancesManager;
    }

    public AuctionManager getAuctionManager() {
        return auctionManager;
    }

    public WishlistManager getWishlistManager() {
        return wishlistManager;
    }

    public DynamicPricingManager getDynamicPricingManager() {
        return dynamicPricingManager;
    }

    public TransactionHistoryManager getTransactionHistoryManager() {
        return transactionHistoryManager;
    }

    public PlayerJoinListener getPlayerJoinListener() {
        return playerJoinListener;
    }
}

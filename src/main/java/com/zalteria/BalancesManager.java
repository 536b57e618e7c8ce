/*
 * Holds player balances by UUID and named bank balances with their owners in synchronized maps,
 * each saved to its own YAML file, plus the time bank interest was last applied in data.yml. The
 * constructor creates and loads all three files in turn. Setters and bank create/delete only
 * change memory and raise a dirty flag; saveBalances and saveBankBalances write nothing unless
 * their flag is set, so changes reach disk only when those are called. applyBankInterest
 * multiplies every bank balance, saves the banks and records the time it ran.
 */
package com.zalteria;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class BalancesManager {

    private final ZalteRia plugin;
    private final File balancesFile;
    private FileConfiguration balancesConfig;
    /**
     * Per-player balances; a player without an entry reads as 0.0.
     */
    private final Map<UUID, Double> balances;

    private final Map<String, Double> bankBalances;
    /**
     * Shares its keys with bankBalances, but a bank whose stored owner was missing or not a valid
     * UUID has a balance and no owner.
     */
    private final Map<String, UUID> bankOwners;

    /**
     * Raised by the setters and lowered only after a successful write, so a failed save is tried
     * again on the next call.
     */
    private volatile boolean dirty = false;
    private volatile boolean bankDirty = false;
    // Configs
    private final File bankBalancesFile;
    private FileConfiguration bankBalancesConfig;
    private final File dataFile;
    private FileConfiguration dataConfig;
    /**
     * Epoch milliseconds of the last interest run, or 0 if none was ever recorded.
     */
    private long lastInterestTime;

    public BalancesManager(ZalteRia plugin) {
        this.plugin = plugin;
        // Use Collections.synchronizedMap for thread-safe access
        this.balances = Collections.synchronizedMap(new HashMap<>());
        this.bankBalances = Collections.synchronizedMap(new HashMap<>());
        this.bankOwners = Collections.synchronizedMap(new HashMap<>());
        // Player Balances
        this.balancesFile = new File(plugin.getDataFolder(), "balances.yml");
        if (!balancesFile.exists()) {
            try {
                balancesFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create balances.yml!");
                e.printStackTrace();
            }
        }
        this.balancesConfig = YamlConfiguration.loadConfiguration(balancesFile);
        loadBalances();
        // Bank Balances
        this.bankBalancesFile = new File(plugin.getDataFolder(), "banks.yml");
        if (!bankBalancesFile.exists()) {
            try {
                bankBalancesFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create banks.yml!");
                e.printStackTrace();
            }
        }
        this.bankBalancesConfig = YamlConfiguration.loadConfiguration(bankBalancesFile);
        loadBankBalances();
        // Data File
        this.dataFile = new File(plugin.getDataFolder(), "data.yml");
        if (!dataFile.exists()) {
            try {
                dataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create data.yml!");
                e.printStackTrace();
            }
        }
        this.dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        loadData();
    }

    private void loadData() {
        this.lastInterestTime = dataConfig.getLong("lastInterestTime", 0);
    }

    private void saveData() {
        dataConfig.set("lastInterestTime", lastInterestTime);
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save data.yml!");
            e.printStackTrace();
        }
    }

    public long getLastInterestTime() {
        return lastInterestTime;
    }

    private void loadBalances() {
        balances.clear();
        if (balancesConfig.isConfigurationSection("balances")) {
            for (String uuidString : balancesConfig.getConfigurationSection("balances").getKeys(false)) {
                try {
                    UUID uuid = UUID.fromString(uuidString);
                    // A value that is not a number reads as 0.0 rather than being skipped.
                    double balance = balancesConfig.getDouble("balances." + uuidString);
                    balances.put(uuid, balance);
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Invalid UUID found in balances.yml: " + uuidString);
                }
            }
        }
        plugin.getLogger().info("Loaded " + balances.size() + " player balances.");
    }

    public synchronized void saveBalances() {
        if (!dirty) {
            return;
        }

        // The section is cleared and then every entry is written, one key per UUID string.
        balancesConfig.set("balances", null);
        for (Map.Entry<UUID, Double> entry : balances.entrySet()) {
            balancesConfig.set("balances." + entry.getKey().toString(), entry.getValue());
        }
        try {
            balancesConfig.save(balancesFile);
            plugin.getLogger().info("Saved " + balances.size() + " player balances.");
            dirty = false;
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save balances.yml!");
            e.printStackTrace();
        }
    }

    private void loadBankBalances() {
        bankBalances.clear();
        bankOwners.clear();
        if (bankBalancesConfig.isConfigurationSection("banks")) {
            for (String bankName : bankBalancesConfig.getConfigurationSection("banks").getKeys(false)) {
                // A bank without a stored balance loads as 0.0; a bank without an owner entry
                // loads with no owner.
                double balance = bankBalancesConfig.getDouble("banks." + bankName + ".balance");
                String ownerUUIDString = bankBalancesConfig.getString("banks." + bankName + ".owner");
                bankBalances.put(bankName, balance);
                if (ownerUUIDString != null) {
                    try {
                        bankOwners.put(bankName, UUID.fromString(ownerUUIDString));
                    } catch (IllegalArgumentException e) {
                        plugin.getLogger().warning("Invalid UUID found for bank owner: " + ownerUUIDString + " for bank: " + bankName);
                    }
                }
            }
        }
        plugin.getLogger().info("Loaded " + bankBalances.size() + " bank balances and " + bankOwners.size() + " bank owners.");
    }

    public synchronized void saveBankBalances() {
        if (!bankDirty) {
            return;
        }

        bankBalancesConfig.set("banks", null);
        for (Map.Entry<String, Double> entry : bankBalances.entrySet()) {
            bankBalancesConfig.set("banks." + entry.getKey() + ".balance", entry.getValue());
            if (bankOwners.containsKey(entry.getKey())) {
                // The owner is written only for banks that have one, matching the loader's null
                // check.
                bankBalancesConfig.set("banks." + entry.getKey() + ".owner", bankOwners.get(entry.getKey()).toString());
            }
        }
        try {
            bankBalancesConfig.save(bankBalancesFile);
            plugin.getLogger().info("Saved " + bankBalances.size() + " bank balances.");
            bankDirty = false;
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save banks.yml!");
            e.printStackTrace();
        }
    }

    public double getBalance(UUID uuid) {
        // Unknown players read as 0.0 without getting an entry, so hasAccount stays false until
        // setBalance is called for them.
        return balances.getOrDefault(uuid, 0.0);
    }

    public synchronized void setBalance(UUID uuid, double amount) {
        balances.put(uuid, amount);
        dirty = true;
    }

    public boolean hasAccount(UUID uuid) {
        return balances.containsKey(uuid);
    }

    public List<Map.Entry<UUID, Double>> getTopBalances(int limit) {
        // Iterating a synchronized map needs the map's own lock held. Returns at most limit
        // entries, highest balance first, ties in no set order; a negative limit makes
        // Stream.limit throw IllegalArgumentException.
        synchronized (balances) {
            return balances.entrySet().stream()
                    .sorted(Map.Entry.<UUID, Double>comparingByValue().reversed())
                    .limit(limit)
                    .collect(Collectors.toList());
        }
    }

    public double getBankBalance(String bankName) {
        return bankBalances.getOrDefault(bankName, 0.0);
    }

    public synchronized void setBankBalance(String bankName, double amount) {
        bankBalances.put(bankName, amount);
        bankDirty = true;
    }

    public boolean hasBank(String bankName) {
        return bankBalances.containsKey(bankName);
    }

    /**
     * Returns false and changes nothing if the name is already taken; a new bank starts at 0.0
     * owned by ownerUuid.
     */
    public synchronized boolean createBank(String bankName, UUID ownerUuid) {
        if (!hasBank(bankName)) {
            bankBalances.put(bankName, 0.0);
            bankOwners.put(bankName, ownerUuid);
            bankDirty = true;
            return true;
        }
        return false;
    }

    /**
     * Returns false if no such bank exists; otherwise balance and owner are dropped together.
     */
    public synchronized boolean deleteBank(String bankName) {
        if (hasBank(bankName)) {
            bankBalances.remove(bankName);
            bankOwners.remove(bankName);
            bankDirty = true;
            return true;
        }
        return false;
    }

    public List<String> getBankNames() {
        // A new list of the names, so changes to it do not touch the bank map.
        return new ArrayList<>(bankBalances.keySet());
    }

    public UUID getBankOwner(String bankName) {
        return bankOwners.get(bankName);
    }

    /**
     * percentage is a fraction, not a percent: 0.05 adds 5%, so a bank at 200 becomes 210. Time
     * and data.yml are updated even when there are no banks, in which case the bank save finds
     * nothing dirty and writes nothing.
     */
    public void applyBankInterest(double percentage) {
        plugin.getLogger().info("Applying bank interest...");
        synchronized (bankBalances) {
            for (Map.Entry<String, Double> entry : bankBalances.entrySet()) {
                double currentBalance = entry.getValue();
                double interest = currentBalance * percentage;
                // Putting to an existing key only replaces its value, which does not count as a
                // structural change, so the entrySet iterator keeps going without throwing.
                bankBalances.put(entry.getKey(), currentBalance + interest);
                bankDirty = true;
            }
        }
        saveBankBalances();
        // Recorded after the bank save attempt, whether that save succeeded or not.
        this.lastInterestTime = System.currentTimeMillis();
        saveData();
        plugin.getLogger().info("Bank interest applied.");
    }
}

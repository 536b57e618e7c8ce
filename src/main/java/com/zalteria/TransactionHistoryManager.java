/*
 * Keeps each player's recent buy and sell records and running spend and earn totals, persisted in
 * transactions.yml in the plugin's data folder. The constructor makes sure the file exists and
 * loads it into the in-memory maps, which are the source of truth from then on. recordPurchase and
 * recordSale prepend a Transaction, trim the list to the configured maximum, rewrite the whole
 * file and bump the matching total. Readers page through the newest-first lists and rank players
 * by their totals.
 */
package com.zalteria;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class TransactionHistoryManager {

    private final ZalteRia plugin;
    /**
     * Fixed at construction; every save rewrites this one file.
     */
    private final File historyFile;
    /**
     * Loaded once in the constructor and reused by saveTransactions, which clears only the
     * transactions section, so other keys in the file survive a save.
     */
    private FileConfiguration historyConfig;

    // Stores the last X transactions per player
    private final Map<UUID, List<Transaction>> playerTransactions = new HashMap<>();

    // Stores total purchase and sell values
    private final Map<UUID, Double> totalPurchases = new HashMap<>();
    /**
     * Both total maps sum the price values as given; the amount is never multiplied in.
     */
    private final Map<UUID, Double> totalSales = new HashMap<>();

    public TransactionHistoryManager(ZalteRia plugin) {
        this.plugin = plugin;
        this.historyFile = new File(plugin.getDataFolder(), "transactions.yml");

        // Creating an empty file up front gives loadConfiguration something to read on first
        // start; if creation fails the error is logged and construction carries on.
        if (!historyFile.exists()) {
            try {
                historyFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create transactions.yml!");
                e.printStackTrace();
            }
        }

        this.historyConfig = YamlConfiguration.loadConfiguration(historyFile);
        loadTransactions();
    }

    private void loadTransactions() {
        // Clearing first makes a repeated load start from the file alone instead of merging with
        // memory.
        playerTransactions.clear();
        totalPurchases.clear();
        totalSales.clear();

        if (historyConfig.isConfigurationSection("transactions")) {
            for (String uuidString : historyConfig.getConfigurationSection("transactions").getKeys(false)) {
                // A key that is not a valid UUID throws here and that whole player is skipped with
                // a warning, whereas a bad single entry is caught by the inner try.
                try {
                    UUID uuid = UUID.fromString(uuidString);
                    List<Transaction> transactions = new ArrayList<>();
                    double purchases = 0;
                    double sales = 0;

                    List<Map<?, ?>> transactionList = historyConfig.getMapList("transactions." + uuidString + ".history");

                    for (Map<?, ?> map : transactionList) {
                        // A broken entry is skipped alone, so the player's other entries still load.
                        try {
                            String type = (String) map.get("type");
                            String item = (String) map.get("item");
                            // Numeric fields go through Number because YAML may read them back as
                            // Integer, Long or Double; a missing field makes the cast or unboxing
                            // throw, which the catch below turns into a skipped entry.
                            int amount = ((Number) map.get("amount")).intValue();
                            double price = ((Number) map.get("price")).doubleValue();
                            long timestamp = ((Number) map.get("timestamp")).longValue();

                            Transaction transaction = new Transaction(type, item, amount, price, timestamp);
                            transactions.add(transaction);

                            // Totals are rebuilt only from the entries kept in the file; a type
                            // other than BUY or SELL stays in the history but adds to neither
                            // total, and a null type throws and the entry is skipped.
                            if (type.equals("BUY")) {
                                purchases += price;
                            } else if (type.equals("SELL")) {
                                sales += price;
                            }
                        } catch (Exception e) {
                            plugin.getLogger().warning("Skipping a broken transaction entry for: " + uuidString);
                        }
                    }

                    playerTransactions.put(uuid, transactions);
                    totalPurchases.put(uuid, purchases);
                    totalSales.put(uuid, sales);
                } catch (Exception e) {
                    plugin.getLogger().warning("Error loading transactions for: " + uuidString);
                }
            }
        }

        plugin.getLogger().info("Loaded transaction history for " + playerTransactions.size() + " players.");
    }

    public void saveTransactions() {
        // Dropping the whole section first means a player no longer held in memory also disappears
        // from the file.
        historyConfig.set("transactions", null); // Clear existing data before saving

        for (Map.Entry<UUID, List<Transaction>> entry : playerTransactions.entrySet()) {
            String path = "transactions." + entry.getKey().toString();
            List<Map<String, Object>> transactionList = new ArrayList<>();

            for (Transaction t : entry.getValue()) {
                Map<String, Object> map = new HashMap<>();
                map.put("type", t.getType());
                map.put("item", t.getItem());
                map.put("amount", t.getAmount());
                map.put("price", t.getPrice());
                map.put("timestamp", t.getTimestamp());
                transactionList.add(map);
            }

            // Lists are stored newest-first, the same order they are read back in, so the order
            // survives a reload.
            historyConfig.set(path + ".history", transactionList);
        }

        try {
            historyConfig.save(historyFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save transactions.yml!");
            e.printStackTrace();
        }
    }

    /**
     * The timestamp is the current time; the list is written to disk before the total is raised,
     * and the totals themselves are never saved, only the entries they are rebuilt from.
     */
    public void recordPurchase(UUID playerUUID, String itemName, int amount, double price) {
        Transaction transaction = new Transaction("BUY", itemName, amount, price, System.currentTimeMillis());
        addTransaction(playerUUID, transaction);
        totalPurchases.put(playerUUID, totalPurchases.getOrDefault(playerUUID, 0.0) + price);
    }

    public void recordSale(UUID playerUUID, String itemName, int amount, double price) {
        Transaction transaction = new Transaction("SELL", itemName, amount, price, System.currentTimeMillis());
        addTransaction(playerUUID, transaction);
        totalSales.put(playerUUID, totalSales.getOrDefault(playerUUID, 0.0) + price);
    }

    private void addTransaction(UUID playerUUID, Transaction transaction) {
        List<Transaction> transactions = playerTransactions.computeIfAbsent(playerUUID, k -> new ArrayList<>());

        // Inserting at index 0 keeps the list newest-first, so trimming from the end always drops
        // the oldest.
        transactions.add(0, transaction); // Add newest transaction at the top

        // Keep only the last X transactions
        int maxHistory = plugin.getConfigManager().getTransactionHistoryMaxEntries();
        // Example: with a maximum of 3 and [c, b, a], adding d gives [d, c, b, a] and a is
        // removed; a maximum of 0 or below empties the list.
        while (transactions.size() > maxHistory) {
            transactions.remove(transactions.size() - 1);
        }

        // Every single record triggers a full rewrite of transactions.yml.
        saveTransactions();
    }

    public List<Transaction> getTransactions(UUID playerUUID) {
        // An unknown player gets a fresh empty list that is not stored, so adding to it records
        // nothing; a known player gets the live list.
        return playerTransactions.getOrDefault(playerUUID, new ArrayList<>());
    }
    
    public List<Transaction> getTransactions(UUID playerUUID, int page, int pageSize) {
        List<Transaction> all = getTransactions(playerUUID);
        // Pages are zero-based. Example with 25 entries and pageSize 10: page 1 covers indexes 10
        // to 19, page 2 covers 20 to 24, and page 3 starts at 30 and returns an empty list.
        int start = page * pageSize;
        int end = Math.min(start + pageSize, all.size());
        if (start >= all.size()) return new ArrayList<>();
        // subList is a view of the live history, so it shifts if a transaction is recorded while
        // the caller still holds it.
        return all.subList(start, end);
    }
    
    public int getTotalPages(UUID playerUUID, int pageSize) {
        int total = getTransactions(playerUUID).size();
        // Rounds up: 25 entries with pageSize 10 give 3 pages, and no entries give 0.
        return (int) Math.ceil((double) total / pageSize);
    }

    public double getTotalPurchases(UUID playerUUID) {
        return totalPurchases.getOrDefault(playerUUID, 0.0);
    }

    public double getTotalSales(UUID playerUUID) {
        return totalSales.getOrDefault(playerUUID, 0.0);
    }

    public List<Map.Entry<UUID, Double>> getTopBuyers(int limit) {
        List<Map.Entry<UUID, Double>> sorted = new ArrayList<>(totalPurchases.entrySet());
        // Comparing b to a puts the highest total first.
        sorted.sort((a, b) -> Double.compare(b.getValue(), a.getValue())); // Sort descending
        if (sorted.isEmpty()) return new ArrayList<>();
        // Returns a view of the sorted copy; a limit above the number of players returns every
        // player.
        return sorted.subList(0, Math.min(limit, sorted.size()));
    }

    /**
     * Same ranking as getTopBuyers, over sale totals.
     */
    public List<Map.Entry<UUID, Double>> getTopSellers(int limit) {
        List<Map.Entry<UUID, Double>> sorted = new ArrayList<>(totalSales.entrySet());
        sorted.sort((a, b) -> Double.compare(b.getValue(), a.getValue())); // Sort descending
        if (sorted.isEmpty()) return new ArrayList<>();
        return sorted.subList(0, Math.min(limit, sorted.size()));
    }

    /**
     * One immutable buy or sell record; the record methods set type to BUY or SELL, price is
     * stored as passed in, and timestamp is in epoch milliseconds.
     */
    public static class Transaction {
        private final String type;
        private final String item;
        private final int amount;
        private final double price;
        private final long timestamp;

        public Transaction(String type, String item, int amount, double price, long timestamp) {
            this.type = type;
            this.item = item;
            this.amount = amount;
            this.price = price;
            this.timestamp = timestamp;
        }

        public String getType() {
            return type;
        }

        public String getItem() {
            return item;
        }

        public int getAmount() {
            return amount;
        }

        public double getPrice() {
            return price;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getFormattedDate() {
            // A new formatter is built on each call; it uses the JVM's default time zone and puts
            // the month before the day with a 24-hour clock.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
            return sdf.format(new Date(timestamp));
        }
    }
}

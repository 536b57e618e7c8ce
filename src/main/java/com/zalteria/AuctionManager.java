/*
 * Keeps the live auction listings and a per-seller queue of items owed back, and mirrors both into
 * the auctions and returns sections of auction.yml. The constructor loads the file and then sweeps
 * ended listings, and every read path (getAuctionItems, getAuctionsByPlayer, the GUI and the slot
 * lookup) sweeps again first. A swept listing's item goes straight to its seller if online, or
 * else into pendingReturns until deliverPendingReturns is called for that player. Changes reach
 * disk by rewriting both sections through saveAuctionItems. The GUI pages through the list in its
 * stored order, and getAuctionItemBySlot maps a slot and page back to an index in that same order.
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

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class AuctionManager {

    private final ZalteRia plugin;
    private final File auctionFile;
    private FileConfiguration auctionConfig;
    /**
     * Live listings in insertion order; this order is both the GUI page order and the index space
     * getAuctionItemBySlot resolves against.
     */
    private final List<AuctionItem> auctionItems;
    /**
     * Items owed to sellers who were offline when their listing ended, keyed by seller UUID; a
     * seller's whole list is removed at delivery, and queueReturn keeps each list at no more than
     * 50 items.
     */
    private final Map<UUID, List<ItemStack>> pendingReturns;

    public AuctionManager(ZalteRia plugin) {
        this.plugin = plugin;
        this.auctionItems = new ArrayList<>();
        this.pendingReturns = new HashMap<>();
        this.auctionFile = new File(plugin.getDataFolder(), "auction.yml");

        // A failed create is only logged and construction goes on to load and sweep.
        if (!auctionFile.exists()) {
            try {
                auctionFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create auction.yml!");
                e.printStackTrace();
            }
        }

        // Loading has to come before the sweep so that listings which ended while the plugin was
        // not running are returned or queued at startup.
        this.auctionConfig = YamlConfiguration.loadConfiguration(auctionFile);
        loadAuctionItems();
        processExpiredAuctions();
    }

    private void loadAuctionItems() {
        auctionItems.clear();
        if (auctionConfig.isConfigurationSection("auctions")) {
            // getKeys(false) gives only the direct children of auctions, one key per listing.
            for (String key : auctionConfig.getConfigurationSection("auctions").getKeys(false)) {
                try {
                    // Key format: sellerUUID:auctionIdLong:endTimeLong
                    String[] parts = key.split(":");
                    // Keys with fewer than three parts are skipped without a warning, and the
                    // third part is never read because the end time comes from the end_time entry;
                    // e.g. key "<uuid>:42:9000" yields auctionId 42.
                    if (parts.length >= 3) {
                        UUID sellerUUID = UUID.fromString(parts[0]);
                        long auctionId = Long.parseLong(parts[1]);
                        long endTime = auctionConfig.getLong("auctions." + key + ".end_time");
                        double price = auctionConfig.getDouble("auctions." + key + ".price");
                        // The cast expects a serialized ItemStack; any other stored type throws
                        // ClassCastException, which the catch below turns into a warning for this
                        // key alone, while a missing item drops the listing silently.
                        ItemStack item = (ItemStack) auctionConfig.get("auctions." + key + ".item");
                        String sellerName = auctionConfig.getString("auctions." + key + ".seller_name");

                        if (item != null) {
                            AuctionItem auctionItem = new AuctionItem(sellerUUID, auctionId, endTime, price, item, sellerName);
                            auctionItems.add(auctionItem);
                        }
                    }
                } catch (Exception e) {
                    // Any failure (bad UUID, non-numeric id, wrong item type) skips only this one
                    // listing.
                    plugin.getLogger().warning("Error loading auction item: " + key);
                }
            }
        }
        // Load pending returns
        loadPendingReturns();
        plugin.getLogger().info("Loaded " + auctionItems.size() + " auction items.");
    }

    public void saveAuctionItems() {
        // Both sections are cleared first so removed or expired listings and already delivered
        // returns do not linger in the file.
        auctionConfig.set("auctions", null);
        auctionConfig.set("returns", null);

        for (AuctionItem item : auctionItems) {
            // Key format: sellerUUID:auctionIdLong:endTimeLong
            String key = item.getSellerUUID().toString() + ":" + item.getAuctionId() + ":" + item.getEndTime();
            auctionConfig.set("auctions." + key + ".end_time", item.getEndTime());
            auctionConfig.set("auctions." + key + ".price", item.getPrice());
            auctionConfig.set("auctions." + key + ".item", item.getItem());
            auctionConfig.set("auctions." + key + ".seller_name", item.getSellerName());
        }

        for (Map.Entry<UUID, List<ItemStack>> entry : pendingReturns.entrySet()) {
            // Empty queues are not written, so the returns section only lists sellers still owed
            // items.
            if (entry.getValue() == null || entry.getValue().isEmpty()) {
                continue;
            }
            auctionConfig.set("returns." + entry.getKey().toString() + ".items", entry.getValue());
        }

        // A failed save is only logged; memory keeps the changes, so the file lags behind until
        // the next successful save.
        try {
            auctionConfig.save(auctionFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save auction.yml!");
            e.printStackTrace();
        }
    }

    private void loadPendingReturns() {
        pendingReturns.clear();
        if (!auctionConfig.isConfigurationSection("returns")) {
            return;
        }

        for (String uuidString : auctionConfig.getConfigurationSection("returns").getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(uuidString);
                // getList yields raw objects; non-ItemStack entries are dropped below instead of
                // failing the whole seller.
                List<?> rawList = auctionConfig.getList("returns." + uuidString + ".items");
                if ((rawList == null) || rawList.isEmpty()) {
                    continue;
                }

                List<ItemStack> items = new ArrayList<>();
                for (Object obj : rawList) {
                    if (obj instanceof ItemStack) {
                        items.add((ItemStack) obj);
                    }
                }
                if (!items.isEmpty()) {
                    pendingReturns.put(uuid, items);
                }
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Invalid UUID found in auction returns: " + uuidString);
            }
        }
    }

    /**
     * Returns how many items were handed over. The queue is removed from the map before any item
     * is given, so a repeat call for the same player returns 0, and the file is rewritten
     * afterwards so delivered items are not loaded again.
     */
    public int deliverPendingReturns(Player player) {
        if (player == null) {
            return 0;
        }

        List<ItemStack> items = pendingReturns.remove(player.getUniqueId());
        if ((items == null) || items.isEmpty()) {
            return 0;
        }

        int delivered = 0;
        for (ItemStack item : items) {
            // Each item is cloned before it is handed out; null entries are skipped and not
            // counted.
            ItemStack toGive = (item == null) ? null : item.clone();
            if (toGive == null) {
                continue;
            }

            Util.giveItemOrDrop(player, toGive);
            // Every queued item here came from queueReturn, which is only reached from the expiry
            // sweep, hence the fixed wording.
            player.sendMessage(ChatColor.YELLOW + String.format("Your auction for %s has expired and the item has been returned to you.", toGive.getType().name()));
            delivered++;
        }

        saveAuctionItems();
        return delivered;
    }

    /**
     * Removes every listing whose end time is at or before now through the iterator (direct list
     * removal inside the loop would throw ConcurrentModificationException) and saves only if one
     * was removed; e.g. with now = 1000, a listing ending at 1000 is removed and one ending at
     * 1001 stays.
     */
    public void processExpiredAuctions() {
        long now = System.currentTimeMillis();
        boolean changed = false;

        java.util.Iterator<AuctionItem> iterator = auctionItems.iterator();
        while (iterator.hasNext()) {
            AuctionItem item = iterator.next();
            if (item.getEndTime() > now) {
                continue;
            }

            iterator.remove();
            queueReturn(item);
            changed = true;
        }

        if (changed) {
            saveAuctionItems();
        }
    }

    /**
     * Online sellers get a clone of the item at once; offline sellers get it appended to their
     * queue. When the queue already holds 50 items its first, oldest entry is removed before the
     * new one is added, so it stays at 50.
     */
    private void queueReturn(AuctionItem auctionItem) {
        ItemStack item = (auctionItem.getItem() == null) ? null : auctionItem.getItem().clone();
        if (item == null) {
            return;
        }

        Player seller = Bukkit.getPlayer(auctionItem.getSellerUUID());
        if ((seller != null) && (seller.isOnline())) {
            Util.giveItemOrDrop(seller, item);
            seller.sendMessage(ChatColor.YELLOW + String.format("Your auction for %s has expired and the item has been returned to you.", item.getType().name()));
            return;
        }

        // For a seller with a queue this is the stored list itself, so the removal below changes
        // the real queue; for a new seller it is a throwaway empty list and computeIfAbsent then
        // creates the stored one.
        List<ItemStack> existing = pendingReturns.getOrDefault(auctionItem.getSellerUUID(), new ArrayList<>());
        if (existing.size() >= 50) {
            plugin.getLogger().warning("Player " + auctionItem.getSellerUUID() + " has too many pending returns (" + existing.size() + "), dropping oldest");
            existing.remove(0);
        }

        pendingReturns.computeIfAbsent(auctionItem.getSellerUUID(), k -> new ArrayList<>()).add(item);
    }

    /**
     * The id comes from the caller (see generateAuctionId); price and end time are not checked
     * here, and the file is written at once.
     */
    public void createAuction(UUID sellerUUID, long auctionId, long endTime, double price, ItemStack item, String sellerName) {
        AuctionItem auctionItem = new AuctionItem(sellerUUID, auctionId, endTime, price, item, sellerName);
        auctionItems.add(auctionItem);
        saveAuctionItems();
    }

    public boolean removeAuction(AuctionItem item) {
        // AuctionItem does not override equals, so the caller must pass the very instance held in
        // this list.
        if (auctionItems.remove(item)) {
            saveAuctionItems();
            return true;
        }
        return false;
    }

    public List<AuctionItem> getAuctionItems() {
        processExpiredAuctions();
        // A read-only view, not a copy, so it reflects later changes to the list.
        return Collections.unmodifiableList(auctionItems);
    }

    public List<AuctionItem> getAuctionsByPlayer(UUID playerUUID) {
        // The sweep has removed ended listings; the isExpired filter also drops any whose end time
        // passed since then. The result is a new list.
        processExpiredAuctions();
        return auctionItems.stream()
                .filter(item -> item.getSellerUUID().equals(playerUUID))
                .filter(item -> !item.isExpired())
                .collect(Collectors.toList());
    }

    public void openAuctionGUI(Player player, int page) {
        List<AuctionItem> items = getAuctionItems(); // This already calls processExpiredAuctions
        int totalItems = items.size();
        // Pages round up and are at least one; if the page size were 10, 25 listings would give 3
        // pages and 0 listings would give 1.
        int totalPages = (int) Math.ceil((double) totalItems / Constants.AUCTION_GUI_PAGE_SIZE);
        if (totalPages == 0) {
            totalPages = 1;
        }

        // Out-of-range requests are clamped, so a page past the end shows the last page.
        if (page < 0) {
            page = 0;
        } else if (page >= totalPages) {
            page = totalPages - 1;
        }

        String title = "Auction House - Page " + (page + 1);
        Inventory gui = Bukkit.createInventory(null, Constants.GUI_SIZE_54, Component.text(title));

        // A page's listings fill slots from 0 upward; with a page size of 10, page 2 shows list
        // indices 20 to 29 in slots 0 to 9.
        int startIndex = page * Constants.AUCTION_GUI_PAGE_SIZE;
        int endIndex = Math.min(startIndex + Constants.AUCTION_GUI_PAGE_SIZE, totalItems);

        for (int i = startIndex; i < endIndex; i++) {
            AuctionItem auctionItem = items.get(i);
            ItemStack displayItem = auctionItem.getItem().clone();
            ItemMeta meta = displayItem.getItemMeta();
            if (meta != null) {
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.GRAY + "Seller: " + ChatColor.GOLD + auctionItem.getSellerName());
                lore.add(ChatColor.GRAY + "Price: " + ChatColor.GREEN + "$" + auctionItem.getPrice());
                lore.add(ChatColor.GRAY + "ID: " + ChatColor.YELLOW + auctionItem.getAuctionId());

                // Hours are total hours, not wrapped at 24, and seconds are dropped; e.g.
                // 5,400,000 ms left shows "1h 30m".
                long timeLeft = auctionItem.getEndTime() - System.currentTimeMillis();
                if (timeLeft > 0) {
                    long hours = timeLeft / (1000 * 60 * 60);
                    long minutes = (timeLeft % (1000 * 60 * 60)) / (1000 * 60);
                    lore.add(ChatColor.GRAY + "Time Left: " + ChatColor.YELLOW + hours + "h " + minutes + "m");
                } else {
                    lore.add(ChatColor.RED + "EXPIRED");
                }
                meta.setLore(lore);
                displayItem.setItemMeta(meta);
            }
            int slot = i - startIndex;
            gui.setItem(slot, displayItem);
        }

        // Navigation Buttons
        if (page > 0) {
            // Arrows are placed only when there is a page to move to in that direction.
            ItemStack previous = new ItemStack(Material.ARROW);
            ItemMeta previousMeta = previous.getItemMeta();
            if (previousMeta != null) {
                previousMeta.setDisplayName(ChatColor.GREEN + "Previous Page");
                previous.setItemMeta(previousMeta);
            }
            gui.setItem(Constants.AUCTION_GUI_PREVIOUS_SLOT, previous);
        }

        if (page < totalPages - 1) {
            ItemStack next = new ItemStack(Material.ARROW);
            ItemMeta nextMeta = next.getItemMeta();
            if (nextMeta != null) {
                nextMeta.setDisplayName(ChatColor.GREEN + "Next Page");
                next.setItemMeta(nextMeta);
            }
            gui.setItem(Constants.AUCTION_GUI_NEXT_SLOT, next);
        }

        player.openInventory(gui);
    }

    public AuctionItem getAuctionItemBySlot(int slot, int page) {
        // The list is swept again here, so the slot is resolved against the current list rather
        // than the one the GUI showed when it was opened.
        List<AuctionItem> items = getAuctionItems(); // This already calls processExpiredAuctions
        // Slots at or beyond the page size, such as the navigation buttons, map to no listing; any
        // computed index outside the list also returns null.
        if (slot >= Constants.AUCTION_GUI_PAGE_SIZE) {
            return null;
        }

        int startIndex = page * Constants.AUCTION_GUI_PAGE_SIZE;
        int itemIndex = startIndex + slot;

        if (itemIndex >= 0 && itemIndex < items.size()) {
            return items.get(itemIndex);
        }

        return null;
    }

    /**
     * Starts from millis × 1000 plus nanoTime mod 1000, then adds 1 and rescans until no live
     * listing uses the id; e.g. millis 5 and a nanoTime ending in 042 give 5042, and 5043 is tried
     * if 5042 is taken. nanoTime can be negative, so the added part ranges from -999 to 999, and
     * only current listings are checked.
     */
    public long generateAuctionId() {
        // Use nanoTime combined with millis to reduce collision risk
        long id = System.currentTimeMillis() * 1000L + (System.nanoTime() % 1000);
        // Ensure uniqueness by checking against existing IDs
        boolean exists;
        do {
            exists = false;
            for (AuctionItem item : auctionItems) {
                if (item.getAuctionId() == id) {
                    id++;
                    exists = true;
                    break;
                }
            }
        } while (exists);
        return id;
    }
}

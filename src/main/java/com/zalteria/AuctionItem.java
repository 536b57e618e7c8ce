/*
 * Holds one auction listing in final fields: seller UUID and display name, listing id, end time in
 * epoch milliseconds, price and the listed item stack, plus a check of the end time against the
 * current clock.
 */
package com.zalteria;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;

public class AuctionItem {

    private final UUID sellerUUID;
    private final long auctionId;
    private final long endTime;
    private final double price;
    private final ItemStack item;
    private final String sellerName;

    public AuctionItem(UUID sellerUUID, long auctionId, long endTime, double price, ItemStack item, String sellerName) {
        this.sellerUUID = sellerUUID;
        this.auctionId = auctionId;
        this.endTime = endTime;
        this.price = price;
        this.item = item;
        this.sellerName = sellerName;
    }

    public UUID getSellerUUID() {
        return sellerUUID;
    }

    public long getAuctionId() {
        return auctionId;
    }

    public long getEndTime() {
        return endTime;
    }

    public double getPrice() {
        return price;
    }

    public ItemStack getItem() {
        return item;
    }

    public String getSellerName() {
        return sellerName;
    }

    /**
     * True only once the clock is strictly past endTime, so at exactly endTime this still reports
     * live, while AuctionManager's sweep (endTime <= now) already removes the listing at that
     * moment.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() > endTime;
    }
}

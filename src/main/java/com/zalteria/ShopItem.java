package com.zalteria;

import org.bukkit.inventory.ItemStack;

/**
 * One entry of a shop category as loaded from shop.yml; a price of zero or less marks the entry as
 * not buyable or not sellable.
 */
public class ShopItem {

    private final ItemStack itemStack;
    private final double buyPrice;
    private final double sellPrice;
    /**
     * This is the gui_slot key in shop.yml, which /shopadmin add and setprice take as their last
     * argument. Prices are kept as doubles and printed as, for example, 4.0.
     */
    private final int guiSlot;

    public ShopItem(ItemStack itemStack, double buyPrice, double sellPrice, int guiSlot) {
        this.itemStack = itemStack;
        this.buyPrice = buyPrice;
        this.sellPrice = sellPrice;
        this.guiSlot = guiSlot;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public double getBuyPrice() {
        return buyPrice;
    }

    public double getSellPrice() {
        return sellPrice;
    }

    public int getGuiSlot() {
        return guiSlot;
    }
}

package com.zalteria;

import java.util.List;

import org.bukkit.Material;

/**
 * A shop category as loaded from shop.yml: its display name, the icon shown in the category list,
 * and its items.
 */
public class ShopCategory {

    private final String name;
    private final Material displayItem;
    /**
     * The list is stored as passed, not copied, so the caller that built it and every caller of
     * getItems share one list.
     */
    private final List<ShopItem> items;

    public ShopCategory(String name, Material displayItem, List<ShopItem> items) {
        this.name = name;
        this.displayItem = displayItem;
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public Material getDisplayItem() {
        return displayItem;
    }

    public List<ShopItem> getItems() {
        return items;
    }
}

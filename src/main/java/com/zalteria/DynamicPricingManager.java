package com.zalteria;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;

/**
 * Multipliers and counts are kept only in memory, so they reset to 1.0 and zero on every restart.
 */
public class DynamicPricingManager {

    private final ZalteRia plugin;
    private final Map<Material, Integer> purchaseCounts;
    private final Map<Material, Integer> sellCounts;
    private final Map<Material, Double> priceMultipliers;

    public DynamicPricingManager(ZalteRia plugin) {
        this.plugin = plugin;
        this.purchaseCounts = new HashMap<>();
        this.sellCounts = new HashMap<>();
        this.priceMultipliers = new HashMap<>();

        initializePriceMultipliers();
    }

    private void initializePriceMultipliers() {
        for (Material mat : Material.values()) {
            if (mat.isItem()) {
                priceMultipliers.put(mat, 1.0); // Default multiplier is 1.0
            }
        }
    }

    public double getAdjustedBuyPrice(Material material, double basePrice) {
        if (!plugin.getConfigManager().isDynamicPricingEnabled()) {
            return basePrice;
        }
        // A material without an entry falls back to 1.0, the same as the neutral default.
        double multiplier = priceMultipliers.getOrDefault(material, 1.0);
        return basePrice * multiplier;
    }

    public double getAdjustedSellPrice(Material material, double basePrice) {
        if (!plugin.getConfigManager().isDynamicPricingEnabled()) {
            return basePrice;
        }
        // Sell price uses the same multiplier as the buy price
        double multiplier = priceMultipliers.getOrDefault(material, 1.0);
        return basePrice * multiplier;
    }

    public void recordPurchase(Material material) {
        // Counts one transaction regardless of quantity, so selling a full stack moves demand as
        // much as selling one item.
        purchaseCounts.put(material, purchaseCounts.getOrDefault(material, 0) + 1);
        updatePriceMultiplier(material);
    }

    public void recordSale(Material material) {
        sellCounts.put(material, sellCounts.getOrDefault(material, 0) + 1);
        updatePriceMultiplier(material);
    }

    /**
     * The multiplier is 1.0 plus the net demand over baseDemand, clamped. With baseDemand 10 and
     * a multiplier setting of 0.3, three purchases in a row give 1.1, 1.2 and 1.3, and a sale
     * after them 1.2 again.
     */
    private void updatePriceMultiplier(Material material) {
        if (!plugin.getConfigManager().isDynamicPricingEnabled()) {
            return; // Don't change multiplier if pricing is disabled
        }

        int purchases = purchaseCounts.getOrDefault(material, 0);
        int sales = sellCounts.getOrDefault(material, 0);

        int baseDemand = (int) plugin.getConfigManager().getDynamicPricingBaseDemand();
        // The config value is cast to int, so a base demand of 0.5 truncates to 0 and then becomes
        // 1.
        if (baseDemand <= 0) baseDemand = 1; // Avoid division by zero

        double maxMultiplier = plugin.getConfigManager().getDynamicPricingMultiplier();
        
        // Calculate price adjustment factor based on net demand (purchases - sales)
        // Higher net purchases increase price, higher net sales decrease price
        int netDemand = purchases - sales;
        double adjustment = (double) netDemand / baseDemand;

        // Clamp the adjustment to prevent extreme swings
        adjustment = Math.max(-maxMultiplier, Math.min(maxMultiplier, adjustment));

        double newMultiplier = 1.0 + adjustment;

        // Ensure multiplier does not go below a minimum threshold of 0.1
        newMultiplier = Math.max(0.1, newMultiplier);

        // Apply configured min/max multiplier bounds
        double minMultiplier = plugin.getConfigManager().getDynamicPricingMinMultiplier();
        double maxMultiplierConfig = plugin.getConfigManager().getDynamicPricingMaxMultiplier();
        newMultiplier = Math.max(minMultiplier, Math.min(maxMultiplierConfig, newMultiplier));

        priceMultipliers.put(material, newMultiplier);
    }

    public double getCurrentMultiplier(Material material) {
        return priceMultipliers.getOrDefault(material, 1.0);
    }
}

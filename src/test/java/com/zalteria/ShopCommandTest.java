package com.zalteria;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** /shop sellall, price, balance, wishlist, top and history, and dynamic pricing. */
class ShopCommandTest extends ConsoleTestBase {

    @Test
    void sellAllSellsEverySellableStack() {
        // Worked numbers: 70 DIAMOND at 50.0 is 3500 and 3 BREAD at 1.0 is 3, so $3503.00. EMERALD
        // has no sell price, so it stays in the inventory.
        String out = run("join Alice", "give DIAMOND 70", "give EMERALD 2", "give BREAD 3", "/shop sellall", "inv", "/shop balance");
        assertTrue(out.contains("Alice: You sold all items for $3503.00"), out);
        // The $150.00 a new player holds here plus 3503 gives $3653.00. Only the unsold EMERALD
        // stack is left, and it is still in slot 2.
        assertTrue(out.contains("Alice's inventory\n  2: EMERALD x2\nAlice: Your current balance is: $3653.00"), out);
        // The same session goes on, so only the EMERALD stack is left and the sell is refused.
        assertTrue(run("/shop sellall").contains("Alice: You don't have any sellable items in your inventory."));
    }

    @Test
    void sellAllAddsTheDiscountAsABonus() throws IOException {
        configure("discounts.enabled", true);
        // 10 IRON_INGOT at 5.0 is 50, and the 10% VIP discount is added on a sale, so $55.00. The
        // history records the total with the bonus.
        String out = run("join Vip zalteria.discount.vip", "give IRON_INGOT 10", "/shop sellall", "/shop history");
        assertTrue(out.contains("Vip: You sold all items for $55.00") && out.contains("[SELL] 10x IRON_INGOT +$55.00"), out);
    }

    @Test
    void priceAndBalance() {
        String out = run("join Alice", "/shop price diamond", "/shop price emerald", "/shop balance");
        assertTrue(out.contains("Alice: --- DIAMOND Prices ---\nAlice: Buy: 100.0\nAlice: Sell: 50.0\n"), out);
        // An item with no sell price prints no Sell line.
        assertTrue(out.contains("Alice: --- EMERALD Prices ---\nAlice: Buy: 150.0\nAlice: Your current balance is: $150.00"), out);
        assertTrue(run("/shop price stone").contains("Alice: Item not found in any shop category."));
        assertTrue(run("/shop price").contains("Alice: Usage: /shop price <item>"));
    }

    @Test
    void wishlistIsToldOnJoin() {
        String out = run("join Alice", "/shop wishlist diamond", "/shop wishlist DIAMOND", "/shop wishlist stone", "/shop wishlist foo", "/shop wishlist");
        assertTrue(out.contains("Alice: Added DIAMOND to your wishlist.\nAlice: Item DIAMOND is already in your wishlist.\nAlice: Added STONE to your wishlist."), out);
        assertTrue(out.contains("Alice: Invalid item name.\nAlice: Usage: /shop wishlist <item>"), out);
        out = run("quit", "join Alice");
        assertTrue(out.contains("Alice: Wishlist: DIAMOND is available in the shop!"), out);
        assertFalse(out.contains("STONE"), out);
    }

    @Test
    void topLists() {
        // Alice pays $2.00 for BREAD, leaving $148.00. Bob sells one DIAMOND for $50.00, reaching
        // $200.00, then gets $1000.00 through Vault, so $1200.00.
        run("join Alice", "/shop browse food", "click 0", "click 22", "join Bob", "give DIAMOND 1", "/shop sellall", "vault deposit Bob 1000");
        String out = run("/shop top", "/shop top buy", "/shop top sell", "/shop top foo");
        assertTrue(out.contains("Bob: ===== Top 10 Balance =====\nBob: 1. Bob - $1200.00\nBob: 2. Alice - $148.00\n"), out);
        assertTrue(out.contains("Bob: ===== Top 10 Buy =====\nBob: 1. Alice - $2.00 spent\n"), out);
        assertTrue(out.contains("Bob: ===== Top 10 Sell =====\nBob: 1. Bob - $50.00 earned\n"), out);
        // An unknown list name still prints its heading, capitalised, before the usage line.
        assertTrue(out.contains("Bob: ===== Top 10 Foo =====\nBob: Usage: /shop top [balance|buy|sell]"), out);
    }

    @Test
    void historyPagesWithTotals() throws IOException {
        // With two entries a page, three entries make two pages, newest first. The totals cover
        // every page: spent 2, earned 1 + 3 = 4.
        configure("transaction-history.page-size", 2);
        run("join Alice", "give BREAD 1", "/shop sellall", "give APPLE 2", "/shop sellall", "/shop browse food", "click 0", "click 22");
        String out = run("/shop history");
        assertTrue(out.matches("(?s).*Transaction History \\(Page 1/2\\) =====\n.*\\[BUY\\] 1x BREAD -\\$2\\.00\n.*\\[SELL\\] 2x APPLE \\+\\$3\\.00\n"
                + "Alice: Total Spent: \\$2\\.00 \\| Total Earned: \\$4\\.00\n"), out);
        out = run("/shop history 2");
        assertTrue(out.contains("(Page 2/2)") && out.contains("[SELL] 1x BREAD +$1.00") && !out.contains("APPLE"), out);
        // A page past the last one gives the empty message, and a page that is not a number falls
        // back to page 1.
        assertTrue(run("/shop history 3").contains("Alice: No transaction history found."));
        assertTrue(run("/shop history x").contains("(Page 1/2)"));
    }

    @Test
    void aBrokenHistoryEntryIsSkippedAlone() throws IOException {
        run("join Alice", "give BREAD 2", "/shop sellall");
        // The file is edited between stop and start, so the plugin reads the edited file on the
        // next enable.
        stop();
        File file = new File(folder, "ZalteRia/transactions.yml");
        YamlConfiguration history = YamlConfiguration.loadConfiguration(file);
        // Only Alice has history, so the first key under transactions is hers.
        String path = history.getConfigurationSection("transactions").getKeys(false).iterator().next() + ".history";
        List<Map<?, ?>> entries = history.getMapList("transactions." + path);
        // This hand-made entry has only type, item and amount. It must be reported and skipped
        // while the real sale still loads.
        entries.add(Map.of("type", "BUY", "item", "APPLE", "amount", 1));
        history.set("transactions." + path, entries);
        history.save(file);
        start();
        assertTrue(server.printed().contains("Skipping a broken transaction entry"), server.printed());
        String out = run("join Alice", "/shop history");
        assertTrue(out.contains("[SELL] 2x BREAD +$2.00"), out);
    }

    @Test
    void dynamicPricingMovesTheNextPrice() throws IOException {
        configure("dynamic-pricing.enabled", true);
        // Each purchase raises that item's buy price by 0.1 from 10.0, and its sell price stays
        // half of it (5.05). Other items keep their prices.
        String out = run("join Alice", "/shop browse ores", "click 1", "click 22", "/shop browse ores");
        assertTrue(out.contains("Alice: You have purchased 1 IRON_INGOT for $10.00"), out);
        assertTrue(out.endsWith("  1: IRON_INGOT x1 | Buy: 10.1 | Sell: 5.05\n"
                + "  2: GOLD_INGOT x1 | Buy: 20.0 | Sell: 10.0\n  3: EMERALD x1 | Buy: 150.0\n"), out);
        out = run("click 1", "click 22", "/shop price iron_ingot");
        assertTrue(out.contains("Alice: You have purchased 1 IRON_INGOT for $10.10\nAlice: --- IRON_INGOT Prices ---\nAlice: Buy: 10.2\n"), out);
        // Two ingots sell at 5.10 each for $10.20, and the buy price comes back one step, to 10.1.
        out = run("/shop sellall", "/shop price iron_ingot");
        assertTrue(out.contains("Alice: You sold all items for $10.20\nAlice: --- IRON_INGOT Prices ---\nAlice: Buy: 10.1\n"), out);
    }
}

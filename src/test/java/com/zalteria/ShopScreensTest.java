/*
 * Drives the shop's chest screens through console lines: each test joins a player, opens a screen
 * with /shop, clicks slots and checks the printed screen, the chat lines, the balance and the
 * inventory. Paged screens hold up to 45 entries, with Next Page at slot 53 and Previous Page at
 * 45. On Buy Item the chosen item sits at 13, with Accept at 22 and Decline at 26. A new player
 * here holds $150.00, and several checks compare against that.
 */
package com.zalteria;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

/** The category list, category, Buy Item, search and Sell Items screens. */
class ShopScreensTest extends ConsoleTestBase {

    @Test
    void categoryListClickOpensTheCategory() {
        // The list shows each category's key, and Ores sits at slot 0 with a DIAMOND icon, so
        // click 0 opens its first page.
        String out = run("join Alice", "/shop");
        assertTrue(out.contains("Alice sees \"Shop Categories - Page 1\"\n  0: DIAMOND x1 \"Ores\" | Click to browse this category | Key: ores"), out);
        out = run("click 0");
        assertTrue(out.contains("Alice sees \"Ores - Page 1@ores\""), out);
    }

    @Test
    void categoryListPagesBy45() {
        // The three categories loaded at start plus these 43 make 46, one more than a page holds,
        // so page 1 fills slots 0 to 44 and page 2 gets a single entry.
        for (int i = 0; i < 43; i++) {
            server.handle("console /shopadmin createcategory extra" + i + " stone");
        }
        String out = run("join Alice", "/shop");
        assertTrue(out.contains("  44: ") && out.contains("  53: ARROW x1 \"Next Page\""), out);
        out = run("click 53");
        assertTrue(out.contains("Alice sees \"Shop Categories - Page 2\"\n  0: "), out);
        // Page 2 has only slot 0 filled, and its Previous Page arrow at 45 leads back to page 1.
        assertTrue(out.contains("  45: ARROW x1 \"Previous Page\"") && !out.contains("  1: "), out);
        assertTrue(run("click 45").contains("Alice sees \"Shop Categories - Page 1\""));
    }

    @Test
    void categoryPermissions() throws IOException {
        // With category permissions on, Alice holds only the food node and sees Food but not Ores.
        // The wildcard node opens ores to Bob, and Carl, holding none, gets the no-categories
        // message.
        configure("category-permissions.enabled", true);
        String out = run("join Alice zalteria.category.food", "/shop");
        assertTrue(out.contains("  0: BREAD x1 \"Food\"") && !out.contains("Ores"), out);
        assertTrue(run("/shop browse ores").contains("Alice: You don't have permission to access this category."));
        // Adding a filter sends browse down its search path, which must refuse the category as
        // well.
        assertTrue(run("/shop browse ores min:1").contains("Alice: You don't have permission to access this category."));
        assertTrue(run("join Bob zalteria.category.*", "/shop").contains("Key: ores"));
        assertTrue(run("join Carl", "/shop").contains("Carl: No shop categories available or you don't have permission to access them."));
    }

    @Test
    void categoryScreenShowsItemsBySlotAndPages() {
        // COAL gets a buy price of 1 and a sell price of 0.5, and the last argument, 50, puts it
        // past the 45 slots of page 1, at page 2 slot 5 (50 - 45).
        server.handle("console /shopadmin add ores coal 1 0.5 50");
        String out = run("join Alice", "/shop browse ores");
        assertTrue(out.contains("  0: DIAMOND x1 | Buy: 100.0 | Sell: 50.0\n"), out);
        // EMERALD shows no Sell part, only its buy price.
        assertTrue(out.contains("  3: EMERALD x1 | Buy: 150.0\n"), out);
        assertTrue(out.contains("  53: ARROW x1 \"Next Page\"") && !out.contains("COAL"), out);
        out = run("click 53");
        assertTrue(out.contains("Alice sees \"Ores - Page 2@ores\"\n  5: COAL x1 | Buy: 1.0 | Sell: 0.5\n  45: ARROW x1 \"Previous Page\""), out);
        // Clicking an entry opens Buy Item at quantity 1, so the total equals COAL's 1.0 buy
        // price.
        assertTrue(run("click 5").contains("  13: COAL x1 | Quantity: 1 | Total Cost: 1.0"));
        assertTrue(run("/shop browse nope").contains("Alice: Category not found."));
    }

    @Test
    void discountsShowOnTheScreensAndApply() throws IOException {
        // With discounts on, the vip node takes 10% off buying (100.0 to 90.0) and adds 10% to
        // selling, and the member node takes 5% off (10.0 to 9.5).
        configure("discounts.enabled", true);
        String out = run("join Vip zalteria.discount.vip", "/shop browse ores");
        assertTrue(out.contains("  0: DIAMOND x1 | Buy: 100.0 -> 90.0 (10.0% off) | Sell: 50.0"), out);
        out = run("click 0", "click 22");
        assertTrue(out.contains("Vip: You have purchased 1 DIAMOND for $90.00 (with 10.0% discount!)"), out);
        out = run("/shop sell", "click 0");
        // 50.0 × 1.1 is 55.00000000000001 in double arithmetic, so the screen shows that raw value
        // while the chat message rounds it to $55.00.
        assertTrue(out.contains("  0: DIAMOND x1 | Sell Price: 50.0 -> 55.00000000000001 (10.0% bonus)"), out);
        assertTrue(out.contains("Vip: You have sold 1 DIAMOND for $55.00"), out);
        out = run("join Member zalteria.discount.member", "/shop browse ores");
        assertTrue(out.contains("  1: IRON_INGOT x1 | Buy: 10.0 -> 9.5 (5.0% off) | Sell: 5.0"), out);
    }

    @Test
    void buyItemScreenBuysTheChosenQuantity() {
        // Click 1 opens IRON_INGOT at 10.0. The next three clicks raise the quantity from 1 to 15,
        // so 15 × 10.0 = 150.0, which spends the whole $150.00 and leaves $0.00.
        String out = run("join Alice", "/shop browse ores", "click 1", "click 2", "click 1", "click 6");
        assertTrue(out.contains("  13: IRON_INGOT x15 | Quantity: 15 | Total Cost: 150.0"), out);
        out = run("click 22");
        assertTrue(out.contains("Alice: You have purchased 15 IRON_INGOT for $150.00"), out);
        out = run("inv", "/shop balance", "/shop history");
        assertTrue(out.contains("  0: IRON_INGOT x15"), out);
        assertTrue(out.contains("Your current balance is: $0.00"), out);
        assertTrue(out.contains("[BUY] 15x IRON_INGOT -$150.00"), out);
    }

    @Test
    void quantityNeverGoesBelowOne() {
        // The first click 0 on Buy Item raises DIAMOND to quantity 2 (200.0). Clicks 8 and 7 then
        // lower it, and the quantity must stop at 1, never showing 0.
        String out = run("join Alice", "/shop browse ores", "click 0", "click 0", "click 8", "click 7");
        assertTrue(out.contains("  13: DIAMOND x2 | Quantity: 2 | Total Cost: 200.0"), out);
        assertFalse(out.contains("Quantity: 0"), out);
        assertTrue(out.endsWith("  13: DIAMOND x1 | Quantity: 1 | Total Cost: 100.0\n  22: GREEN_CONCRETE x1 \"Accept\"\n  26: RED_CONCRETE x1 \"Decline\"\n"), out);
    }

    @Test
    void tooLittleMoneyTakesNothing() {
        // The first tools item costs more than Alice's 150, so Accept is refused and the balance
        // stays $150.00. The refusal also closes the screen, so the last click finds none.
        String out = run("join Alice", "/shop browse tools", "click 0", "click 22", "/shop balance", "inv");
        assertTrue(out.contains("Alice: You do not have enough money to make this purchase."), out);
        assertTrue(out.contains("Your current balance is: $150.00\nAlice's inventory\n"), out);
        assertTrue(run("click 22").contains("Alice has no screen open"));
    }

    @Test
    void priceLimitRefusesAPurchase() throws IOException {
        // The diamond's 100.0 is above the 50.0 maximum, so the purchase is refused and no money
        // moves.
        configure("price-limits.enabled", true, "price-limits.max-buy-price", 50.0);
        String out = run("join Alice", "/shop browse ores", "click 0", "click 22", "/shop balance");
        assertTrue(out.contains("Alice: Purchase exceeds maximum allowed price of $50.00"), out);
        assertTrue(out.contains("Your current balance is: $150.00"), out);
    }

    @Test
    void whatDoesNotFitIsDropped() {
        // 2304 STONE is 36 stacks of 64. With no room left, the bought BREAD is dropped at Alice's
        // feet, yet the purchase still completes at $2.00.
        String out = run("join Alice", "give STONE 2304", "/shop browse food", "click 0", "click 22");
        assertTrue(out.contains("dropped BREAD x1 at Alice's feet"), out);
        assertTrue(out.contains("Alice: You have purchased 1 BREAD for $2.00"), out);
    }

    @Test
    void declineAndCloseDropTheChoice() {
        // Decline at 26 and closing the screen both end the choice, so a later Accept click finds
        // no screen and the balance stays $150.00.
        String out = run("join Alice", "/shop browse ores", "click 0", "click 26", "click 22", "/shop balance");
        assertTrue(out.contains("Alice has no screen open") && out.contains("$150.00"), out);
        out = run("/shop browse ores", "click 0", "close", "click 22", "/shop balance");
        assertTrue(out.contains("Alice has no screen open") && out.contains("$150.00"), out);
    }

    @Test
    void filteredBrowse() {
        // min:1 max:30 keeps IRON_INGOT at 10.0 and GOLD_INGOT at 20.0, and drops DIAMOND at 100.0
        // and EMERALD at 150.0.
        String out = run("join Alice", "/shop browse ores min:1 max:30");
        assertTrue(out.contains("Alice sees \"Search: Category: ores - Page 1\"\n  0: IRON_INGOT x1 | Buy: 10.0 | Sell: 5.0\n  1: GOLD_INGOT x1"), out);
        assertTrue(run("click 1").contains("  13: GOLD_INGOT x1 | Quantity: 1"));
        // Both the category key and the type: material are matched in any case.
        assertTrue(run("/shop browse ORES type:diamond").contains("  0: DIAMOND x1 | Buy: 100.0"));
        assertTrue(run("/shop browse ores type:foo").contains("Alice: Invalid material type: foo"));
        assertTrue(run("/shop browse ores min:x").contains("Alice: Invalid minimum price: x"));
        assertTrue(run("/shop browse ores max:y").contains("Alice: Invalid maximum price: y"));
        assertTrue(run("/shop browse ores min:50 max:10").contains("Alice: Minimum price cannot be greater than maximum price."));
        // min:500 is valid but above every ores price, so nothing matches.
        assertTrue(run("/shop browse ores min:500").contains("Alice: No items found matching your search term."));
        // A word that is none of type:, min: or max: gives the usage line.
        assertTrue(run("/shop browse ores bar").contains("Alice: Usage: /shop browse <category> [type:<material>] [min:<price>] [max:<price>]"));
        assertTrue(run("/shop browse").contains("Alice: Usage: /shop browse"));
        assertTrue(run("/shop browse nope min:1").contains("Alice: Category not found."));
    }

    @Test
    void searchClickOpensBuyItem() {
        String out = run("join Alice", "/shop search ingot");
        // The term shows uppercased in the title, and both ingots are found, with GOLD_INGOT at
        // 20.0.
        assertTrue(out.contains("Alice sees \"Search: INGOT - Page 1\"\n  0: IRON_INGOT x1 | Buy: 10.0 | Sell: 5.0\n  1: GOLD_INGOT x1"), out);
        assertTrue(run("click 1").contains("  13: GOLD_INGOT x1 | Quantity: 1 | Total Cost: 20.0"));
        assertTrue(run("/shop search zzz").contains("Alice: No items found matching your search term."));
        assertTrue(run("/shop search").contains("Alice: Usage: /shop search <item>"));
    }

    @Test
    void searchResultsPage() {
        // 46 categories each sell COAL at buy price i + 1 (1 to 46) with sell price 0. That gives
        // 45 results on page 1 and the 46th at page 2 slot 0.
        for (int i = 0; i < 46; i++) {
            run("console /shopadmin createcategory extra" + i + " stone", "console /shopadmin add extra" + i + " coal " + (i + 1) + " 0 0");
        }
        String out = run("join Alice", "/shop search coal");
        assertTrue(out.contains("  44: COAL") && out.contains("  53: ARROW x1 \"Next Page\""), out);
        out = run("click 53");
        assertTrue(out.contains("Alice sees \"Search: COAL - Page 2\"\n  0: COAL x1 | Buy: ") && out.contains("  45: ARROW x1 \"Previous Page\""), out);
        // 20 is the length of the prefix "  0: COAL x1 | Buy: ", so price is the rest of that
        // line. The test assumes no order among the COAL entries, only that Buy Item at quantity 1
        // totals that same price.
        String price = out.substring(out.indexOf("  0: COAL x1 | Buy: ") + 20).split("\n")[0];
        assertTrue(run("click 0").contains("Total Cost: " + price), price);
    }

    @Test
    void sellScreenSellsTheClickedStack() {
        // The sell screen numbers entries from 0, not by inventory slot, and COAL is not listed,
        // so DIAMOND and BREAD come first at 0 and 1.
        String out = run("join Alice", "give COAL 3", "give DIAMOND 5", "give BREAD 10", "/shop sell");
        assertTrue(out.contains("Alice sees \"Sell Items - Page 1\"\n  0: DIAMOND x5 | Sell Price: 50.0 | Click to sell this stack\n  1: BREAD x10"), out);
        out = run("click 1");
        // After a sale the screen is shown again without the sold stack, and 10 BREAD pays $10.00.
        assertTrue(out.contains("Alice: You have sold 10 BREAD for $10.00\nAlice sees \"Sell Items - Page 1\"\n  0: DIAMOND x5 | Sell Price: 50.0 | Click to sell this stack\n"), out);
        out = run("/shop balance", "/shop history", "inv");
        // 150 + 10 = 160. The BREAD stack is gone, so the inventory holds only COAL and DIAMOND.
        assertTrue(out.contains("$160.00") && out.contains("[SELL] 10x BREAD +$10.00"), out);
        assertTrue(out.endsWith("Alice's inventory\n  0: COAL x3\n  1: DIAMOND x5\n"), out);
    }
}

/*
 * Covers the auction house commands and screen through console lines: listing held stacks, refused
 * listings, limits, buying by clicking a slot, paging, cancelling, and listings that expire while
 * the seller is online, offline or away across a restart. Balances in the checks start from 150,
 * the 100 starting balance plus the 50 daily reward paid on joining. Log lines tagged [ZalteRia]
 * are stripped wherever exact output is compared.
 */
package com.zalteria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** /auctionhouse (and /ah): selling, the screen and buying, cancelling, expiry and returns. */
class AuctionTest extends ConsoleTestBase {

    /**
     * With 20 diamonds held, sell 5 3 takes 3 and sell 7 2 2 takes two stacks of 2, leaving 20 − 3
     * − 4 = 13. The single-listing message prints $5.0, while the multi-listing message prints
     * $7.00.
     */
    @Test
    void sellListsTheHeldStacks() {
        String out = run("join Seller", "give DIAMOND 20", "/auctionhouse sell 5 3", "/ah sell 7 2 2", "inv", "/auctionhouse");
        assertTrue(out.contains("Seller: Auction created successfully for 3 item(s) at $5.0\nSeller: Created 2 auction(s) of 2 item(s) at $7.00 each."), out);
        assertTrue(out.contains("Seller's inventory\n  0: DIAMOND x13\n"), out);
        // Listings appear in creation order from slot 0 with seller, price, a numeric ID and the
        // time left; the pattern leaves the IDs open.
        assertTrue(out.matches("(?s).*Seller sees \"Auction House - Page 1\"\n"
                + "  0: DIAMOND x3 \\| Seller: Seller \\| Price: \\$5\\.0 \\| ID: \\d+ \\| Time Left: 47h 59m\n"
                + "  1: DIAMOND x2 \\| Seller: Seller \\| Price: \\$7\\.0 \\| ID: \\d+ \\| Time Left: 47h 59m\n  2: DIAMOND x2 .*"), out);
    }

    @Test
    void refusedSellTakesNothing() {
        // Every refusal prints one line, and the closing inventory still holds all 20 diamonds and
        // the sword, so no refused sell removes items. NaN is rejected like x, 65 exceeds the
        // diamond stack size of 64, and 10 × 3 = 30 is more than the 20 held.
        String out = run("join Seller", "/ah sell 5 3", "give DIAMOND 20", "give DIAMOND_SWORD 1", "/ah sell", "/ah sell x 3", "/ah sell NaN 3",
                "/ah sell 0 3", "/ah sell 5 x", "/ah sell 5 0", "/ah sell 5 3 x", "/ah sell 5 3 0", "/ah sell 5 65", "/ah sell 5 10 3", "/ah foo", "inv");
        assertEquals("""
                Seller: You must be holding an item to sell it in the auction house.
                Seller picked up DIAMOND x20
                Seller picked up DIAMOND_SWORD x1
                Seller: Usage: /auctionhouse sell <price> <amount> [stacks]
                Seller: Invalid price. Please enter a valid number.
                Seller: Invalid price. Please enter a valid number.
                Seller: Price must be greater than 0.
                Seller: Invalid amount. Please enter a valid number.
                Seller: Amount must be greater than 0.
                Seller: Invalid stacks count. Please enter a valid number.
                Seller: Stacks must be greater than 0.
                Seller: Amount cannot exceed the max stack size of 64 for this item.
                Seller: You do not have enough items in your inventory to create this auction.
                Seller: Usage: /auctionhouse [sell <price> <amount> [stacks] | list | cancel [all|<auction_id>] | claim]
                Seller's inventory
                  0: DIAMOND x20
                  1: DIAMOND_SWORD x1
                """, out.substring(out.indexOf("Seller: You must")).replaceAll("\\[ZalteRia\\].*\n", ""));
        assertTrue(run("console /ah").contains("CONSOLE: This command can only be used by players."));
    }

    /**
     * With price limits on, prices must lie between $1.00 and $10000000.00, and the sword's stack
     * size of 1 refuses an amount of 2. With a cap of one listing, two stacks at once are refused;
     * the single listing then succeeds, and the next one hits the cap.
     */
    @Test
    void sellLimits() throws IOException {
        configure("price-limits.enabled", true, "auction.max-per-player", 1);
        String out = run("join Seller", "give DIAMOND_SWORD 2", "/ah sell 0.5 1", "/ah sell 20000000 1", "/ah sell 5 2", "/ah sell 5 1 2",
                "/ah sell 5 1", "/ah sell 5 1");
        assertTrue(out.contains("Seller: Price cannot be less than $1.00\nSeller: Price cannot be more than $10000000.00\n"
                + "Seller: Amount cannot exceed the max stack size of 1 for this item.\nSeller: You can only create 1 more auction(s) (maximum 1).\n"
                + "Seller: Auction created successfully for 1 item(s) at $5.0\n"
                + "Seller: You have reached the maximum number of active auctions (1).\n"), out);
    }

    @Test
    void clickBuysAListing() {
        run("join Seller", "give DIAMOND 10", "/ah sell 5 3", "/ah sell 9 4");
        // The buyer clicks slot 1, the 4-diamond listing at $9, and the screen reopens without it.
        String out = run("join Buyer", "/ah", "click 1");
        assertTrue(out.contains("Seller: Your auction item DIAMOND has been sold for $9.0!\nBuyer: You have purchased DIAMOND for $9.0 from the auction house.\n"
                + "Buyer sees \"Auction House - Page 1\"\n  0: DIAMOND x3 | Seller: Seller | Price: $5.0"), out);
        assertFalse(out.substring(out.lastIndexOf("Buyer sees")).contains("  1: "), out);
        // The price covers the whole listing: the buyer has 150 − 9 = 141, the seller 150 + 9 =
        // 159, and history records 4x DIAMOND at −$9.00.
        out = run("inv", "/shop balance", "/shop history", "join Seller", "/shop balance");
        assertTrue(out.contains("Buyer's inventory\n  0: DIAMOND x4\nBuyer: Your current balance is: $141.00"), out);
        assertTrue(out.contains("[BUY] 4x DIAMOND -$9.00") && out.contains("Seller: Your current balance is: $159.00"), out);
    }

    @Test
    void offlineSellerIsPaidAndTooLittleMoneyIsRefused() {
        run("join Seller", "give DIAMOND 10", "/ah sell 5 3", "/ah sell 500 3", "quit");
        // The seller has quit. The 500 listing in slot 1 is refused because the buyer holds only
        // 150, and slot 0 sells for 5, leaving 145; the absent seller still ends with 150 + 5 =
        // 155.
        String out = run("join Buyer", "/ah", "click 1", "click 0", "/shop balance");
        assertTrue(out.contains("Buyer: You do not have enough money to make this purchase.\nBuyer: You have purchased DIAMOND for $5.0"), out);
        assertTrue(out.contains("Buyer: Your current balance is: $145.00"), out);
        assertTrue(run("join Seller", "/shop balance").contains("Seller: Your current balance is: $155.00"));
    }

    @Test
    void screenPagesBy32() throws IOException {
        // The per-player cap is raised to 40 so that 33 listings of one coal each can be made.
        configure("auction.max-per-player", 40);
        run("join Seller", "give COAL 64", "/ah sell 1 1 33");
        String out = run("/ah");
        // A page holds 32 listings in slots 0 to 31, with a next-page arrow in slot 50 when more
        // remain.
        assertTrue(out.contains("  31: COAL x1") && !out.contains("  32: ") && out.contains("  50: ARROW x1 \"Next Page\""), out);
        out = run("click 50");
        // Page 2 holds the 33rd listing in slot 0 and only a previous-page arrow in slot 48; a
        // page number past the end, such as 9, shows this last page.
        assertTrue(out.contains("Seller sees \"Auction House - Page 2\"\n  0: COAL x1") && out.contains("  48: ARROW x1 \"Previous Page\""), out);
        assertFalse(out.contains("  1: ") || out.contains("  50: "), out);
        assertTrue(run("click 48").contains("Seller sees \"Auction House - Page 1\""));
        assertTrue(run("/ah list 2").contains("Seller sees \"Auction House - Page 2\""));
        assertTrue(run("/ah list 9").contains("Seller sees \"Auction House - Page 2\""));
    }

    @Test
    void cancelGivesTheItemsBack() {
        String out = run("join Seller", "give DIAMOND 10", "/ah sell 5 3", "/ah sell 5 4", "/ah sell 5 1", "/ah");
        // Listing IDs are not fixed, so the ID is read from the screen line of the 4-diamond
        // listing.
        Matcher id = Pattern.compile("  1: DIAMOND x4 .* ID: (\\d+) ").matcher(out);
        assertTrue(id.find(), out);
        // Cancelling the 4-stack leaves 10 − 3 − 4 − 1 + 4 = 6 in the inventory. cancel all then
        // returns the remaining two listings, 3 + 1, for 10, and a further cancel all finds none.
        out = run("/ah cancel", "/ah cancel 123", "/ah cancel x", "/ah cancel " + id.group(1), "inv", "/ah cancel all", "inv", "/ah cancel all");
        assertEquals("""
                Seller: Usage: /auctionhouse cancel [all|<auction_id>]
                Seller: Auction not found or you don't own this auction.
                Seller: Invalid auction ID. Use a number or 'all'.
                Seller: Auction cancelled. Item returned to your inventory.
                Seller's inventory
                  0: DIAMOND x6
                Seller: Cancelled 2 auction(s). Items returned to your inventory.
                Seller's inventory
                  0: DIAMOND x10
                Seller: You don't have any active auctions.
                """, out.replaceAll("\\[ZalteRia\\].*\n", ""));
    }

    @Test
    void expiredListingGoesBackToAnOnlineSeller() throws IOException {
        // A duration of zero hours makes the new listing expire once the wait has passed.
        configure("auction.duration-hours", 0);
        String out = run("join Seller", "give DIAMOND 10", "/ah sell 5 3", "inv", "wait 6000");
        assertTrue(out.contains("  0: DIAMOND x7\n"), out);
        assertTrue(out.endsWith("Seller: Your auction for DIAMOND has expired and the item has been returned to you.\n"), out);
        // An online seller gets the items straight back, so claim has nothing left to return.
        assertTrue(run("inv", "/ah claim").contains("  0: DIAMOND x10\nSeller: You have no expired auctions to claim."));
    }

    @Test
    void expiredListingWaitsForAnOfflineSellerAcrossARestart() throws IOException {
        configure("auction.duration-hours", 0);
        // The listing expires while the seller is offline, and the server restarts before the
        // seller returns, so the pending return must be kept in storage.
        run("join Seller", "give DIAMOND 10", "/ah sell 5 3", "quit", "wait 6000");
        stop();
        start();
        String out = run("join Seller", "inv", "/ah claim");
        assertTrue(out.contains("Seller: Your auction for DIAMOND has expired and the item has been returned to you.\n"), out);
        // The inventory shows only the 3 returned diamonds, not the 7 left before the restart.
        assertTrue(out.contains("Seller's inventory\n  0: DIAMOND x3\nSeller: You have no expired auctions to claim."), out);
        stop();
        start();
        // After another restart the join brings no second expiry message, so the return is
        // recorded as done.
        assertFalse(run("join Seller").contains("expired"));
    }

    @Test
    void listingsSurviveARestartAndExpireFromAuctionYml() throws IOException {
        run("join Seller", "give DIAMOND 10", "/ah sell 5 3", "/ah sell 6 2");
        stop();
        File auctionYml = new File(folder, "ZalteRia/auction.yml");
        YamlConfiguration auctions = YamlConfiguration.loadConfiguration(auctionYml);
        // Listings are stored under auctions.<key> with the item stack and an end_time. The first
        // key holds the 3-diamond listing, and an end_time of 1000 lies long in the past, so only
        // that listing counts as expired after the restart.
        String first = auctions.getConfigurationSection("auctions").getKeys(false).iterator().next();
        assertEquals(3, auctions.getItemStack("auctions." + first + ".item").getAmount());
        auctions.set("auctions." + first + ".end_time", 1000L);
        auctions.save(auctionYml);
        start();
        String out = run("join Seller", "/ah", "inv");
        assertTrue(out.contains("Seller: Your auction for DIAMOND has expired and the item has been returned to you."), out);
        // The 6-price listing moves up to slot 0, and the returned 3 diamonds are the only ones in
        // the inventory.
        assertTrue(out.contains("  0: DIAMOND x2 | Seller: Seller | Price: $6.0") && !out.contains("  1: DIAMOND x2 |"), out);
        assertTrue(out.endsWith("Seller's inventory\n  0: DIAMOND x3\n"), out);
    }
}

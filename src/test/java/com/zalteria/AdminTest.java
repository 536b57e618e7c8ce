/*
 * Checks the shop's administration commands end to end by typing console lines and matching the
 * text they print. Each run call feeds its lines to the server in order. Unprefixed commands act
 * as the most recently joined player, words after a joining name grant permissions, and a console
 * prefix sends the command from the console. Calling stop and then start keeps the same temporary
 * data folder, so checks made after a restart show what was written to shop.yml and read back.
 */
package com.zalteria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** /shop reload, /shopadmin, its tab completion, and /customitem. */
class AdminTest extends ConsoleTestBase {

    /**
     * shop.yml is edited while the server runs, so the first player keeps the default bread price
     * of 2.0 until a reload happens; both reload commands refuse that player, one line each.
     */
    @Test
    void reloadRereadsShopYml() throws IOException {
        File shopYml = new File(folder, "ZalteRia/shop.yml");
        YamlConfiguration shop = YamlConfiguration.loadConfiguration(shopYml);
        shop.set("categories.food.items.bread.buy_price", 7.0);
        shop.save(shopYml);
        String out = run("join Alice", "/shop reload", "/shopadmin reload", "/shop price bread");
        assertTrue(out.contains("Alice: You do not have permission to use this command.\nAlice: You do not have permission to use this command.\n"), out);
        assertTrue(out.contains("Alice: Buy: 2.0"), out);
        // The zalteria.reload permission alone lets /shop reload work, and the price check that
        // follows shows 7.0 at once.
        assertTrue(run("join Op zalteria.reload", "/shop reload", "/shop price bread").contains("Op: ZalteRia configuration reloaded.\nOp: --- BREAD Prices ---\nOp: Buy: 7.0"));
        shop.set("categories.food.items.bread.buy_price", 8.0);
        shop.save(shopYml);
        // A console reload also changes the price for the player who is still online, so that
        // player's next price check reads 8.0.
        assertTrue(run("console /shopadmin reload", "/shop price bread").contains("CONSOLE: ZalteRia configuration reloaded.\nOp: --- BREAD Prices ---\nOp: Buy: 8.0"));
    }

    @Test
    void adminEditsTheShopAndShopYml() {
        // The add arguments are category, item, buy price, sell price and GUI slot, and browse
        // lists each item under its slot, here 2.
        String out = run("join Admin zalteria.admin", "/shopadmin add food cooked_beef 4 2 2", "/shop browse food");
        assertTrue(out.contains("Admin: Item 'cooked_beef' added to category 'food'. with Buy: 4.0, Sell: 2.0, Slot: 2"), out);
        assertTrue(out.contains("  2: COOKED_BEEF x1 | Buy: 4.0 | Sell: 2.0"), out);
        // setprice takes a new slot as its fifth argument, which moves cooked_beef from 2 to 4;
        // list then shows only BREAD and COOKED_BEEF because apple was removed.
        out = run("/shopadmin setprice food cooked_beef 5 3 4", "/shopadmin remove food apple", "/shopadmin list food");
        assertTrue(out.contains("Admin: Prices for item 'cooked_beef' in category 'food' updated. New Buy: 5.0, New Sell: 3.0"), out);
        assertTrue(out.contains("Admin: Item 'apple' removed from category 'food'. The item is no longer available in the shop."), out);
        assertTrue(out.endsWith("Admin: --- Items in category 'food' ---\nAdmin: BREAD - Buy: 2.0, Sell: 1.0\nAdmin: COOKED_BEEF - Buy: 5.0, Sell: 3.0\n"), out);
        // createcategory takes a name and an icon material; the /shop menu then shows a CHEST icon
        // labelled misc and no longer lists Ores.
        out = run("/shopadmin createcategory misc chest", "/shopadmin add misc coal 1 1 0", "/shopadmin deletecategory ores", "/shop");
        assertTrue(out.contains("Admin: Category 'misc' created.") && out.contains("Admin: Category 'ores' deleted."), out);
        assertTrue(out.contains("CHEST x1 \"misc\"") && !out.contains("Ores"), out);
        stop();
        start();
        // After the restart, shop.yml holds slot 4 from setprice and no ores section, so each edit
        // was saved to disk.
        YamlConfiguration shop = YamlConfiguration.loadConfiguration(new File(folder, "ZalteRia/shop.yml"));
        assertEquals(4, shop.getInt("categories.food.items.cooked_beef.gui_slot"));
        assertFalse(shop.contains("categories.ores"));
        out = run("join Admin", "/shop browse food", "/shop browse misc");
        assertTrue(out.contains("  4: COOKED_BEEF x1 | Buy: 5.0 | Sell: 3.0") && !out.contains("APPLE"), out);
        assertTrue(out.contains("  0: COAL x1 | Buy: 1.0 | Sell: 1.0"), out);
    }

    @Test
    void adminAnswersEveryMistake() {
        assertTrue(run("join Alice", "/shopadmin list food").contains("Alice: You do not have permission to use this command."));
        String out = run("join Admin zalteria.admin", "/shopadmin", "/shopadmin foo", "/shopadmin add food", "/shopadmin add food coal x 1 1",
                "/shopadmin add nope coal 1 1 1", "/shopadmin add food foo 1 1 1", "/shopadmin remove food", "/shopadmin remove nope coal",
                "/shopadmin remove food coal", "/shopadmin setprice food", "/shopadmin setprice food bread 1 y 1", "/shopadmin setprice nope bread 1 1 1",
                "/shopadmin setprice food coal 1 1 1", "/shopadmin createcategory misc", "/shopadmin createcategory misc nothing",
                "/shopadmin deletecategory", "/shopadmin deletecategory nope", "/shopadmin list", "/shopadmin list nope");
        // Comparing from the first usage line drops the join line and the refusal given to the
        // player without permission.
        assertEquals("""
                Admin: Usage: /shopadmin <subcommand>
                Admin: Available subcommands: reload, add, remove, setprice, createcategory, deletecategory, list
                Admin: Unknown subcommand. Usage: /shopadmin <reload|add|remove|setprice|createcategory <name> <display_item>|deletecategory|list>
                Admin: Usage: /shopadmin add <category> <item_identifier> <buy> <sell> <gui_slot>
                Admin: Buy, sell prices, and GUI slot must be numbers.
                Admin: Category 'nope' not found.
                Admin: Invalid item identifier. Must be a valid Material or a registered custom item ID.
                Admin: Usage: /shopadmin remove <category> <item_identifier>
                Admin: Category 'nope' not found.
                Admin: Item 'coal' not found in category 'food'.
                Admin: Usage: /shopadmin setprice <category> <item_identifier> <buy> <sell> <gui_slot>
                Admin: Buy, sell prices, and GUI slot must be numbers.
                Admin: Category 'nope' not found.
                Admin: Item 'coal' not found in category 'food'.
                Admin: Usage: /shopadmin createcategory <name> <display_item>
                Admin: Invalid icon material name.
                Admin: Usage: /shopadmin deletecategory <name>
                Admin: Category 'nope' not found.
                Admin: Usage: /shopadmin list <category>
                Admin: Category 'nope' not found.
                """, out.substring(out.indexOf("Admin: Usage")));
    }

    @Test
    void tabCompletion() {
        // Candidates depend on the argument position: subcommands first, where 's' narrows the
        // list to setprice; then category names in the order ores, food, tools; nothing for a new
        // category name; and for add's item argument, identifiers only when the category exists.
        String out = run("join Admin zalteria.admin", "tab /shopadmin ", "tab /shopadmin s", "tab /shopadmin remove ", "tab /shopadmin list f",
                "tab /shopadmin createcategory ", "tab /shopadmin add ores DIA", "tab /shopadmin add nope DIA");
        assertEquals("""
                Admin tab: reload add remove setprice createcategory deletecategory list
                Admin tab: setprice
                Admin tab: ores food tools
                Admin tab: food
                Admin tab: (none)
                Admin tab: DIAMOND DIAMOND_SWORD
                Admin tab: (none)
                """, out.substring(out.indexOf("Admin tab")));
        // Custom ids are offered too: 'em' brings up gem, which does not begin with those letters,
        // ahead of EMERALD.
        assertTrue(run("give EMERALD 1 Gem", "/customitem add gem", "tab /shopadmin add food em").contains("Admin tab: gem EMERALD\n"));
        // A player without zalteria.admin gets no completions at all.
        assertTrue(run("join Alice", "tab /shopadmin ").contains("Alice tab: (none)"));
    }

    @Test
    void customItemIsSavedAndSoldByTheShop() {
        // customitem add stores the held stack under the given id; scan reports the held
        // DIAMOND_SWORD and suggests an id made of the lowercased material name and _1.
        String out = run("join Admin zalteria.admin", "give DIAMOND_SWORD 1 Blade", "/customitem add blade", "/customitem scan");
        assertTrue(out.contains("Admin: Custom item 'blade' saved."), out);
        assertTrue(out.contains("Admin: Found custom item: DIAMOND_SWORD\nAdmin: Suggested command: /customitem add diamond_sword_1"), out);
        stop();
        start();
        // After the restart the saved id still resolves, so the shop can list it. The 500 deposit
        // covers the 300 price, and the click on the shop slot followed by the click on slot 22
        // leads to the purchase.
        out = run("join Admin zalteria.admin", "vault deposit Admin 500", "/shopadmin add tools blade 300 100 2", "/shop browse tools", "click 2", "click 22", "inv");
        assertTrue(out.contains("  2: DIAMOND_SWORD x1 \"Blade\" | Buy: 300.0 | Sell: 100.0"), out);
        assertTrue(out.contains("Admin: You have purchased 1 DIAMOND_SWORD for $300.00"), out);
        // The bought sword keeps the Blade display name of the saved stack.
        assertTrue(out.endsWith("Admin's inventory\n  0: DIAMOND_SWORD x1 \"Blade\"\n"), out);
    }

    @Test
    void customItemRefusals() {
        // Admin joins holding nothing, since the named diamond went to the earlier player, so add
        // is refused for an empty hand; scan from the console is refused as player-only.
        String out = run("join Alice", "give DIAMOND 1 Gem", "/customitem add gem", "join Admin zalteria.admin", "/customitem add gem",
                "/customitem", "/customitem add", "/customitem foo", "console /customitem scan");
        assertTrue(out.contains("Alice: You do not have permission to use custom item commands."), out);
        assertTrue(out.contains("Admin: You must be holding an item to add it as a custom item.\nAdmin: Usage: /customitem <add|scan> ...\n"
                + "Admin: Usage: /customitem add <id>\nAdmin: Unknown subcommand. Usage: /customitem <add|scan>\nCONSOLE: This command can only be used by players."), out);
    }
}

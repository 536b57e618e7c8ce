/*
 * Checks the plugin's life cycle from the console: what it prints while enabling and disabling,
 * the help command, and the shop.yml left in the data folder. It also checks the periodic save to
 * balances.yml, banks.yml and transactions.yml. Finally, it checks that balance, bank, history,
 * wishlist, auction listings and custom items come back after stop() and start().
 */
package com.zalteria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** Start and stop, the help, and the data kept across a restart. */
class StartTest extends ConsoleTestBase {

    @Test
    void startAndStop() {
        String start = server.printed();
        // Three categories load from the default shop.yml.
        assertTrue(start.contains("[ZalteRia] Finished loading categories. Total categories loaded: 3\n"), start);
        assertTrue(start.contains("[ZalteRia] Vault found! Economy integration enabled.\n"), start);
        assertTrue(start.endsWith("[ZalteRia] ZalteRia has been enabled!\n"), start);
        // stop disables the plugin before the server prints its own last line.
        assertTrue(run("stop").endsWith("[ZalteRia] ZalteRia has been disabled!\nServer stopped\n"));
    }

    @Test
    void helpAndUsageLine() {
        server.handle("join Alice");
        String help = server.handle("/zalteria");
        assertTrue(help.contains("Alice: --- ZalteRia Help ---"), help);
        assertTrue(help.contains("Alice: /customitem scan - Scans your inventory for custom items."), help);
        assertTrue(help.contains("Alice: /shopadmin createcategory <name> <display_item> - Creates a new shop category."), help);
        // Plain /zalteria and /zalteria help print the same text, and any other argument gets only
        // the usage line.
        assertEquals(help, server.handle("/zalteria help"));
        assertEquals("Alice: /zalteria [help]\n", server.handle("/zalteria foo"));
    }

    @Test
    void shopYmlIsCopiedWithTheDefaultsAdded() {
        YamlConfiguration shop = YamlConfiguration.loadConfiguration(new File(folder, "ZalteRia/shop.yml"));
        assertEquals("DIAMOND", shop.getString("categories.ores.items.diamond.material"));
        assertEquals(100.0, shop.getDouble("new-player.starting-balance"));
        assertEquals(48, shop.getInt("auction.duration-hours"));
    }

    @Test
    void scheduledSaveWritesBalancesBanksAndHistory() {
        run("join Alice", "/shop createbank b1", "/shop bankdeposit b1 20", "give BREAD 2", "/shop sellall");
        File data = new File(folder, "ZalteRia");
        // Right after the commands, banks.yml has no b1 yet, because the data is written by a
        // scheduled save that has run by the time 6000 ticks have passed.
        assertFalse(YamlConfiguration.loadConfiguration(new File(data, "banks.yml")).contains("banks.b1"));
        run("wait 6000");
        YamlConfiguration balances = YamlConfiguration.loadConfiguration(new File(data, "balances.yml"));
        // 132 is the 150 a new player holds, less the 20 put in bank b1, plus 2 for two BREAD. The
        // test reads the first key under balances, so it need not know Alice's id.
        assertEquals(132.0, balances.getDouble("balances." + balances.getConfigurationSection("balances").getKeys(false).iterator().next()));
        assertEquals(20.0, YamlConfiguration.loadConfiguration(new File(data, "banks.yml")).getDouble("banks.b1.balance"));
        assertTrue(YamlConfiguration.loadConfiguration(new File(data, "transactions.yml")).contains("transactions"));
    }

    @Test
    void dataIsKeptAcrossARestart() {
        run("join Alice zalteria.admin", "/shop createbank b1", "/shop bankdeposit b1 20", "give BREAD 2", "/shop sellall",
                "/shop wishlist bread", "give DIAMOND_SWORD 1 Blade", "/customitem add blade", "/ah sell 9 1", "give COAL 5", "/ah sell 1 5");
        stop();
        start();
        String out = run("join Alice zalteria.admin", "/shop balance", "/shop bankbalance b1", "/shop history", "/ah",
                "/shopadmin add tools blade 1 1 5", "/shop browse tools");
        // The join after the restart shows the wishlist notice for the saved BREAD entry, and no
        // Daily Reward message.
        assertTrue(out.contains("Alice: Wishlist: BREAD is available in the shop!") && !out.contains("Daily Reward"), out);
        assertTrue(out.contains("Alice: Your current balance is: $132.00\nAlice: Bank 'b1' balance: $20.00\n"), out);
        assertTrue(out.contains("[SELL] 2x BREAD +$2.00\nAlice: Total Spent: $0.00 | Total Earned: $2.00"), out);
        assertTrue(out.contains("  0: DIAMOND_SWORD x1 \"Blade\" | Seller: Alice | Price: $9.0") && out.contains("  1: COAL x5 | Seller: Alice"), out);
        // blade still names the custom item after the restart, so /shopadmin add can put it in
        // tools at slot 5.
        assertTrue(out.contains("  5: DIAMOND_SWORD x1 \"Blade\" | Buy: 1.0 | Sell: 1.0"), out);
    }
}

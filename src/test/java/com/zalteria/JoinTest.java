/*
 * Checks what a join does to a player's account, and the Vault provider that other plugins use. A
 * first join creates the account with the starting balance, sends the welcome message and pays the
 * daily reward. The reward's last claim time is saved in shop.yml, which the test edits to make a
 * reward due again. The Vault checks reach the same balances that the /shop commands show.
 */
package com.zalteria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** Joining: accounts, the welcome message and daily rewards; and the Vault provider. */
class JoinTest extends ConsoleTestBase {

    @Test
    void newPlayerGetsAnAccountAndTheWelcome() throws IOException {
        assertTrue(run("join Alice").startsWith("Alice joined the game\nAlice: Welcome! You received $100 to start shopping!\n"));
        // The colour codes &b and &l in the welcome text are not printed, and the new balance is
        // 20 + 50 = 70 with the daily reward.
        configure("new-player.starting-balance", 20.0, "new-player.welcome-message", "&bHi &lthere");
        String out = run("join Bob", "/shop balance");
        assertTrue(out.startsWith("Bob joined the game\nBob: Hi there\n"), out);
        assertTrue(out.contains("Bob: Daily Reward: You received $50.00!") && out.contains("Bob: Your current balance is: $70.00"), out);
        configure("new-player.welcome-message", "");
        // With an empty welcome message no chat line is sent; only the log line with the starting
        // balance appears before the reward.
        out = run("join Carl");
        assertTrue(out.startsWith("Carl joined the game\n[ZalteRia] Created new account for Carl with starting balance: 20.0\nCarl: Daily Reward"), out);
    }

    @Test
    void dailyRewardIsPaidOnceIn24Hours() throws IOException {
        assertTrue(run("join Bob").contains("Bob: Daily Reward: You received $50.00!"));
        // Neither rejoining nor a restart pays the reward again within 24 hours.
        assertFalse(run("quit", "join Bob").contains("Daily Reward"));
        stop();
        start();
        assertFalse(run("join Bob").contains("Daily Reward"));
        File shopYml = new File(folder, "ZalteRia/shop.yml");
        // The only saved key under daily-rewards.last-claim belongs to the single player. Moving
        // that claim back exactly 24 hours makes the next join pay again, for 100 + 50 + 50 = 200.
        String bob = YamlConfiguration.loadConfiguration(shopYml).getConfigurationSection("daily-rewards.last-claim").getKeys(false).iterator().next();
        configure("daily-rewards.last-claim." + bob, System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
        String out = run("join Bob", "/shop balance");
        assertTrue(out.contains("Bob: Daily Reward: You received $50.00!") && out.contains("Bob: Your current balance is: $200.00"), out);
    }

    @Test
    void dailyRewardAmounts() throws IOException {
        assertTrue(run("join Vip zalteria.dailyreward.vip").contains("Vip: Daily Reward: You received $100.00!"));
        // With both reward permissions, the larger premium amount of 150 is paid, not the sum of
        // both.
        assertTrue(run("join Prem zalteria.dailyreward.vip zalteria.dailyreward.premium").contains("Prem: Daily Reward: You received $150.00!"));
        configure("daily-rewards.enabled", false);
        String out = run("join Bob", "/shop balance");
        assertFalse(out.contains("Daily Reward"), out);
        // With rewards disabled, the balance stays at the starting 100.
        assertTrue(out.contains("Bob: Your current balance is: $100.00"), out);
    }

    @Test
    void vaultReachesTheSameBalances() {
        String out = run("join Bob", "vault balance Bob", "vault deposit Bob 5", "vault withdraw Bob 30", "/shop balance",
                "vault withdraw Bob 500", "vault withdraw Bob -1", "vault deposit Bob -1", "vault balance Nobody");
        // 150 + 5 = 155, then 155 − 30 = 125, which matches /shop balance. Overdrawing and
        // negative amounts are refused, and an unknown player reports $0.00.
        assertTrue(out.contains("""
                vault: Bob has $150.00
                vault: done, Bob has $155.00
                vault: done, Bob has $125.00
                Bob: Your current balance is: $125.00
                vault: refused: Insufficient funds
                vault: refused: Cannot withdraw negative funds
                vault: refused: Cannot deposit negative funds
                vault: Nobody has $0.00
                """), out);
    }

    @Test
    void vaultBankMembersAnswerAsStandaloneEconomy() {
        run("join Bob");
        Economy economy = server.getServicesManager().load(Economy.class);
        // The UUID is built from "OfflinePlayer:" plus the name, the way offline-mode servers
        // derive UUIDs from names, so it names the player who joined.
        OfflinePlayer bob = server.getOfflinePlayer(UUID.nameUUIDFromBytes("OfflinePlayer:Bob".getBytes()));
        assertEquals("EconomyShop999", economy.getName());
        assertTrue(economy.createBank("b1", bob).transactionSuccess());
        assertEquals("Bank already exists", economy.createBank("b1", bob).errorMessage);
        assertEquals(40.0, economy.bankDeposit("b1", 40).balance);
        assertEquals("Cannot deposit negative funds", economy.bankDeposit("b1", -1).errorMessage);
        // Withdrawing 50 from a bank holding 40 fails with FAILURE and leaves 40, so the next
        // withdrawal of 10 leaves 30, which /shop bankbalance also reports.
        EconomyResponse overdraw = economy.bankWithdraw("b1", 50);
        assertEquals(EconomyResponse.ResponseType.FAILURE, overdraw.type);
        assertEquals("Insufficient bank funds", overdraw.errorMessage);
        assertEquals(30.0, economy.bankWithdraw("b1", 10).balance);
        assertEquals(30.0, economy.bankBalance("b1").balance);
        assertTrue(run("/shop bankbalance b1").contains("Bob: Bank 'b1' balance: $30.00"));
        assertTrue(economy.deleteBank("b1").transactionSuccess());
        assertEquals("Bank not found", economy.bankBalance("b1").errorMessage);
    }
}

/*
 * Exercises player-run banks through /shop subcommands: creating, moving money between wallet and
 * bank, checking and deleting, the owner-only rules, and interest paid on a schedule. Wallets
 * start at 150 after the join and its daily reward, so each deposit and withdrawal can be checked
 * against that figure.
 */
package com.zalteria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** /shop createbank, deletebank, bankbalance, bankdeposit and bankwithdraw, and bank interest. */
class BankTest extends ConsoleTestBase {

    @Test
    void bankCommands() {
        // Depositing 20 and withdrawing 5 leaves the bank at 15 and the wallet at 150 − 20 + 5 =
        // 135; after deletion, the bank is reported as not found.
        String out = run("join Alice", "/shop createbank b1", "/shop bankdeposit b1 20", "/shop bankwithdraw b1 5", "/shop bankbalance b1",
                "/shop balance", "/shop deletebank b1", "/shop bankbalance b1");
        assertEquals("""
                Alice: Bank 'b1' created successfully.
                Alice: Successfully deposited $20.00 to bank 'b1'. New balance: $20.00
                Alice: Successfully withdrew $5.00 from bank 'b1'. New balance: $15.00
                Alice: Bank 'b1' balance: $15.00
                Alice: Your current balance is: $135.00
                Alice: Bank 'b1' deleted successfully.
                Alice: Failed to get bank balance: Bank not found
                """, out.substring(out.indexOf("Alice: Bank")).replaceAll("\\[ZalteRia\\].*\n", ""));
    }

    @Test
    void bankMistakes() {
        // Each mistake prints one line. Deposits of −5 and NaN both count as not greater than 0,
        // and 151 exceeds the 150 wallet. Withdrawing 1 from the empty bank b1 fails on bank funds
        // rather than on the name.
        String out = run("join Alice", "/shop createbank b1", "/shop createbank b1", "/shop createbank", "/shop deletebank", "/shop deletebank nob",
                "/shop bankbalance", "/shop bankdeposit b1", "/shop bankdeposit b1 x", "/shop bankdeposit b1 -5", "/shop bankdeposit b1 NaN",
                "/shop bankdeposit b1 151", "/shop bankdeposit nob 5",
                "/shop bankwithdraw b1", "/shop bankwithdraw b1 x", "/shop bankwithdraw b1 0", "/shop bankwithdraw nob 1", "/shop bankwithdraw b1 1");
        assertEquals("""
                Alice: Failed to create bank: Bank already exists
                Alice: Usage: /shop createbank <name>
                Alice: Usage: /shop deletebank <name>
                Alice: Failed to delete bank: Bank not found
                Alice: Usage: /shop bankbalance <name>
                Alice: Usage: /shop bankdeposit <name> <amount>
                Alice: Amount must be a number.
                Alice: Amount must be greater than 0.
                Alice: Amount must be greater than 0.
                Alice: Failed to deposit to bank: Insufficient funds
                Alice: Failed to deposit to bank: Bank not found
                Alice: Usage: /shop bankwithdraw <name> <amount>
                Alice: Amount must be a number.
                Alice: Amount must be greater than 0.
                Alice: Failed to withdraw from bank: Bank not found
                Alice: Failed to withdraw from bank: Insufficient bank funds
                """, out.substring(out.indexOf("Alice: Failed")));
    }

    @Test
    void onlyTheOwnerTakesFromABank() {
        run("join Alice", "/shop createbank b1", "/shop bankdeposit b1 100");
        // Someone other than the creator may deposit, giving 100 + 10 = 110 in the bank and 150 −
        // 10 = 140 in the wallet, but may neither withdraw nor delete.
        String out = run("join Bob", "/shop bankwithdraw b1 50", "/shop deletebank b1", "/shop bankdeposit b1 10", "/shop balance");
        assertTrue(out.endsWith("""
                Bob: You do not own bank 'b1'.
                Bob: You do not own bank 'b1'.
                Bob: Successfully deposited $10.00 to bank 'b1'. New balance: $110.00
                Bob: Your current balance is: $140.00
                """), out);
    }

    @Test
    void interestIsPaidOnSchedule() throws IOException {
        configure("bank-interest.percentage", 0.05);
        // The percentage 0.05 means 5%. The waits are in ticks: 1,727,990 + 10 = 1,728,000 = 24 h
        // × 3,600 s × 20. The first balance check therefore comes 10 ticks short of the default
        // interval, and the second reaches it, giving 100 × 1.05 = 105.
        run("join Alice", "/shop createbank b1", "/shop bankdeposit b1 100", "wait 1727990");
        assertTrue(run("/shop bankbalance b1").contains("Alice: Bank 'b1' balance: $100.00"));
        String out = run("wait 10", "/shop bankbalance b1");
        assertTrue(out.contains("[ZalteRia] Bank interest applied.\nAlice: Bank 'b1' balance: $105.00"), out);
        // data.yml keeps lastInterestTime as the wall-clock time of the payment. After the
        // restart, the next payment is announced 24 hours ahead and the balance of 105 is kept.
        long paidAt = YamlConfiguration.loadConfiguration(new File(folder, "ZalteRia/data.yml")).getLong("lastInterestTime");
        assertTrue(System.currentTimeMillis() - paidAt < 60_000, "lastInterestTime " + paidAt);
        stop();
        start();
        assertTrue(server.printed().contains("Bank interest enabled: 5.00% every 24 hours. Next interest in 24.00 hours."), server.printed());
        assertTrue(run("join Alice", "/shop bankbalance b1").contains("Alice: Bank 'b1' balance: $105.00"));
    }

    @Test
    void interestNeedsAPositiveInterval() throws IOException {
        // An interval of zero is refused with a warning at start, and the deposit earns nothing
        // after the wait.
        configure("bank-interest.interval-hours", 0);
        assertTrue(server.printed().contains("[ZalteRia] WARNING: Bank interest interval-hours must be greater than 0. Disabling bank interest."));
        run("join Alice", "/shop createbank b1", "/shop bankdeposit b1 100", "wait 100");
        assertTrue(run("/shop bankbalance b1").contains("Alice: Bank 'b1' balance: $100.00"));
    }
}

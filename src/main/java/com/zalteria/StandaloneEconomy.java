/*
 * Provides an in-plugin economy whose account, balance and bank operations read and write through
 * the plugin's BalancesManager, keyed by player UUID or bank name. Each Player method has an
 * OfflinePlayer twin with the same body, so both must be changed together. Money operations first
 * reject negative amounts, then read the current balance, check it where funds leave, write the
 * new value, and return an EconomyResponse whose balance is read back from the manager after the
 * write. Outcomes are reported as SUCCESS or FAILURE with a message rather than thrown.
 */
package com.zalteria;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Built-in economy implementation for ZalteRia
 * Provides basic economy functionality without requiring external plugins
 */
public class StandaloneEconomy {

    /**
     * Used only to reach the balances manager and the plugin's enabled state.
     */
    private final ZalteRia plugin;

    public StandaloneEconomy(ZalteRia plugin) {
        this.plugin = plugin;
    }

    // Basic economy validation
    public boolean isEnabled() {
        // Mirrors whether the plugin itself is enabled; there is no separate switch for the
        // economy.
        return plugin.isEnabled();
    }

    // Economy display
    public String getName() {
        return "EconomyShop999";
    }

    public String format(double amount) {
        // A dollar sign and two rounded decimals: 3.456 gives "$3.46"; String.format uses the
        // JVM's default locale, so the decimal separator can differ.
        return String.format("$%.2f", amount);
    }

    public String currencyNamePlural() {
        return "dollars";
    }

    public String currencyNameSingular() {
        return "dollar";
    }

    // Account management backed by BalancesManager
    public boolean hasAccount(Player player) {
        return plugin.getBalancesManager().hasAccount(player.getUniqueId());
    }

    public boolean hasAccount(OfflinePlayer player) {
        return plugin.getBalancesManager().hasAccount(player.getUniqueId());
    }

    public boolean createPlayerAccount(Player player) {
        // Creates only when missing, so an existing balance is never reset to zero; in that case
        // false is returned.
        if (!hasAccount(player)) {
            plugin.getBalancesManager().setBalance(player.getUniqueId(), 0.0);
            return true;
        }
        return false;
    }

    public boolean createPlayerAccount(OfflinePlayer player) {
        if (!hasAccount(player)) {
            plugin.getBalancesManager().setBalance(player.getUniqueId(), 0.0);
            return true;
        }
        return false;
    }

    // Balance management using our BalancesManager
    public double getBalance(Player player) {
        return plugin.getBalancesManager().getBalance(player.getUniqueId());
    }

    public double getBalance(OfflinePlayer player) {
        return plugin.getBalancesManager().getBalance(player.getUniqueId());
    }

    public boolean has(Player player, double amount) {
        // Uses >=, so an exact balance qualifies: balance 5.0 and amount 5.0 give true.
        return getBalance(player) >= amount;
    }

    public boolean has(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    public EconomyResponse withdrawPlayer(Player player, double amount) {
        // Negative amounts fail before any lookup, so this response reports 0 for the balance
        // rather than the player's real balance.
        if (amount < 0) {
            return new EconomyResponse(0, 0, EconomyResponse.ResponseType.FAILURE, "Cannot withdraw negative funds");
        }

        double currentBalance = getBalance(player);
        // A withdrawal equal to the balance passes this check and leaves 0; on failure the
        // response carries the unchanged balance so callers can show it.
        if (currentBalance < amount) {
            return new EconomyResponse(0, currentBalance, EconomyResponse.ResponseType.FAILURE, "Insufficient funds");
        }

        plugin.getBalancesManager().setBalance(player.getUniqueId(), currentBalance - amount);
        // The balance is read again after the write rather than computed, so the response shows
        // what the manager now stores. Example: balance 10, withdraw 4 stores 6 and returns amount
        // 4, balance 6.
        return new EconomyResponse(amount, getBalance(player), EconomyResponse.ResponseType.SUCCESS, null);
    }

    /**
     * Same steps as the Player overload; keep the two in step.
     */
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        if (amount < 0) {
            return new EconomyResponse(0, 0, EconomyResponse.ResponseType.FAILURE, "Cannot withdraw negative funds");
        }

        double currentBalance = getBalance(player);
        if (currentBalance < amount) {
            return new EconomyResponse(0, currentBalance, EconomyResponse.ResponseType.FAILURE, "Insufficient funds");
        }

        plugin.getBalancesManager().setBalance(player.getUniqueId(), currentBalance - amount);
        return new EconomyResponse(amount, getBalance(player), EconomyResponse.ResponseType.SUCCESS, null);
    }

    public EconomyResponse depositPlayer(Player player, double amount) {
        // Deposits have no upper limit; only negative amounts are refused, and an amount of 0
        // succeeds without changing the balance.
        if (amount < 0) {
            return new EconomyResponse(0, 0, EconomyResponse.ResponseType.FAILURE, "Cannot deposit negative funds");
        }

        double currentBalance = getBalance(player);
        plugin.getBalancesManager().setBalance(player.getUniqueId(), currentBalance + amount);
        return new EconomyResponse(amount, getBalance(player), EconomyResponse.ResponseType.SUCCESS, null);
    }

    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        if (amount < 0) {
            return new EconomyResponse(0, 0, EconomyResponse.ResponseType.FAILURE, "Cannot deposit negative funds");
        }

        double currentBalance = getBalance(player);
        plugin.getBalancesManager().setBalance(player.getUniqueId(), currentBalance + amount);
        return new EconomyResponse(amount, getBalance(player), EconomyResponse.ResponseType.SUCCESS, null);
    }

    // Bank system backed by BalancesManager
    public EconomyResponse createBank(String name, Player player) {
        // The manager's boolean alone decides the outcome, and any false result is reported as the
        // bank already existing.
        if (plugin.getBalancesManager().createBank(name, player.getUniqueId())) {
            return new EconomyResponse(0, 0, EconomyResponse.ResponseType.SUCCESS, null);
        }
        return new EconomyResponse(0, 0, EconomyResponse.ResponseType.FAILURE, "Bank already exists");
    }

    public EconomyResponse createBank(String name, OfflinePlayer player) {
        if (plugin.getBalancesManager().createBank(name, player.getUniqueId())) {
            return new EconomyResponse(0, 0, EconomyResponse.ResponseType.SUCCESS, null);
        }
        return new EconomyResponse(0, 0, EconomyResponse.ResponseType.FAILURE, "Bank already exists");
    }

    public EconomyResponse deleteBank(String name) {
        // Any false from the manager is reported as a missing bank.
        if (plugin.getBalancesManager().deleteBank(name)) {
            return new EconomyResponse(0, 0, EconomyResponse.ResponseType.SUCCESS, null);
        }
        return new EconomyResponse(0, 0, EconomyResponse.ResponseType.FAILURE, "Bank not found");
    }

    /**
     * The bank balance is returned in the balance field, as the other bank answers do, while the
     * amount field stays 0.
     */
    public EconomyResponse bankBalance(String name) {
        if (plugin.getBalancesManager().hasBank(name)) {
            return new EconomyResponse(0, plugin.getBalancesManager().getBankBalance(name),
                    EconomyResponse.ResponseType.SUCCESS, null);
        }
        return new EconomyResponse(0, 0, EconomyResponse.ResponseType.FAILURE, "Bank not found");
    }

    public EconomyResponse bankDeposit(String name, double amount) {
        // Existence is checked before the sign of the amount, so a missing bank reports balance 0
        // even for a negative amount, while an existing bank reports its real balance on that
        // failure.
        if (!plugin.getBalancesManager().hasBank(name)) {
            return new EconomyResponse(0, 0, EconomyResponse.ResponseType.FAILURE, "Bank not found");
        }

        if (amount < 0) {
            return new EconomyResponse(0, plugin.getBalancesManager().getBankBalance(name),
                    EconomyResponse.ResponseType.FAILURE, "Cannot deposit negative funds");
        }

        double currentBalance = plugin.getBalancesManager().getBankBalance(name);
        plugin.getBalancesManager().setBankBalance(name, currentBalance + amount);
        return new EconomyResponse(amount, plugin.getBalancesManager().getBankBalance(name),
                EconomyResponse.ResponseType.SUCCESS, null);
    }

    public EconomyResponse bankWithdraw(String name, double amount) {
        if (!plugin.getBalancesManager().hasBank(name)) {
            return new EconomyResponse(0, 0, EconomyResponse.ResponseType.FAILURE, "Bank not found");
        }

        if (amount < 0) {
            return new EconomyResponse(0, plugin.getBalancesManager().getBankBalance(name),
                    EconomyResponse.ResponseType.FAILURE, "Cannot withdraw negative funds");
        }

        double currentBalance = plugin.getBalancesManager().getBankBalance(name);
        // Example: a bank holding 50 can give out 50 and is left at 0, while a request for 60
        // fails with balance 50 and nothing written.
        if (currentBalance < amount) {
            return new EconomyResponse(0, currentBalance, EconomyResponse.ResponseType.FAILURE, "Insufficient bank funds");
        }

        plugin.getBalancesManager().setBankBalance(name, currentBalance - amount);
        return new EconomyResponse(amount, plugin.getBalancesManager().getBankBalance(name),
                EconomyResponse.ResponseType.SUCCESS, null);
    }

    // Economy response class
    public static class EconomyResponse {
        /**
         * Money moved by the call; 0 on every failure and for bank creation, deletion and balance
         * queries.
         */
        public final double amount;
        /**
         * Balance after the call, or the unchanged balance on an insufficient-funds failure; 0
         * where no balance was looked up.
         */
        public final double balance;
        public final ResponseType type;
        /**
         * Null on success, a short reason on failure.
         */
        public final String errorMessage;

        public EconomyResponse(double amount, double balance, ResponseType type, String errorMessage) {
            this.amount = amount;
            this.balance = balance;
            this.type = type;
            this.errorMessage = errorMessage;
        }

        /**
         * Only SUCCESS counts; FAILURE and NOT_IMPLEMENTED both give false.
         */
        public boolean transactionSuccess() {
            return type == ResponseType.SUCCESS;
        }

        public enum ResponseType {
            SUCCESS,
            FAILURE,
            NOT_IMPLEMENTED
        }
    }
}

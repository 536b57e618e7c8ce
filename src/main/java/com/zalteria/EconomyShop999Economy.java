/*
 * Presents the plugin's own economy to other plugins through Vault's Economy interface. Each
 * method looks up plugin.getEconomy() at call time and forwards its arguments unchanged. Booleans,
 * balances and strings come back as returned, while the economy's own response objects are rebuilt
 * as Vault EconomyResponse values by toVault. The class keeps no state besides the plugin
 * reference, so account and bank rules are whatever the plugin's economy enforces.
 */
package com.zalteria;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;

/**
 * The Vault economy provider registered by ZalteRia.setupVault; every call is handed on to the
 * plugin's StandaloneEconomy, so other plugins read and change the same balances.
 */
public class EconomyShop999Economy implements Economy {

    /**
     * The economy is fetched through this reference on every call instead of being stored, so each
     * call reaches whichever instance the plugin returns at that moment.
     */
    private final ZalteRia plugin;

    public EconomyShop999Economy(ZalteRia plugin) {
        this.plugin = plugin;
    }

    /**
     * Copies amount, balance and error message field by field and maps the result type by constant
     * name, so a FAILURE from the plugin's economy becomes Vault's FAILURE. A type name that Vault
     * lacks would make valueOf throw IllegalArgumentException.
     */
    private EconomyResponse toVault(StandaloneEconomy.EconomyResponse response) {
        return new EconomyResponse(response.amount, response.balance,
                EconomyResponse.ResponseType.valueOf(response.type.name()), response.errorMessage);
    }

    @Override
    public boolean isEnabled() {
        return plugin.getEconomy().isEnabled();
    }

    @Override
    public String getName() {
        return plugin.getEconomy().getName();
    }

    @Override
    public String format(double amount) {
        return plugin.getEconomy().format(amount);
    }

    @Override
    public String currencyNamePlural() {
        return plugin.getEconomy().currencyNamePlural();
    }

    @Override
    public String currencyNameSingular() {
        return plugin.getEconomy().currencyNameSingular();
    }

    @Override
    public boolean hasAccount(OfflinePlayer player) {
        return plugin.getEconomy().hasAccount(player);
    }

    @Override
    public boolean createPlayerAccount(OfflinePlayer player) {
        return plugin.getEconomy().createPlayerAccount(player);
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return plugin.getEconomy().getBalance(player);
    }

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        return plugin.getEconomy().has(player, amount);
    }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        return toVault(plugin.getEconomy().withdrawPlayer(player, amount));
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        return toVault(plugin.getEconomy().depositPlayer(player, amount));
    }

    @Override
    public EconomyResponse createBank(String name, OfflinePlayer player) {
        return toVault(plugin.getEconomy().createBank(name, player));
    }

    @Override
    public EconomyResponse deleteBank(String name) {
        return toVault(plugin.getEconomy().deleteBank(name));
    }

    @Override
    public EconomyResponse bankBalance(String name) {
        return toVault(plugin.getEconomy().bankBalance(name));
    }

    @Override
    public EconomyResponse bankDeposit(String name, double amount) {
        return toVault(plugin.getEconomy().bankDeposit(name, amount));
    }

    @Override
    public EconomyResponse bankWithdraw(String name, double amount) {
        return toVault(plugin.getEconomy().bankWithdraw(name, amount));
    }
}

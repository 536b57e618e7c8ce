/*
 * Handles the /shopadmin command and its tab completion for senders holding the zalteria.admin
 * permission. onCommand dispatches on the first argument. The reload subcommand re-reads the
 * config, the custom items and the shop categories. The add, remove, setprice, createcategory and
 * deletecategory subcommands edit the "categories" tree of the plugin config, save it, and reload
 * the shop categories. The list subcommand reads the shop manager's loaded categories instead of
 * the config. onTabComplete suggests subcommand names, then category keys from the config, then
 * item identifiers, and both methods reach every manager through the one plugin reference given at
 * construction.
 */
package com.zalteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

public class ShopAdminCommand implements CommandExecutor, TabCompleter {

    /**
     * Owning plugin, used as the single access point to the config, custom-item and shop managers;
     * both handlers bail out early when it is null.
     */
    private final ZalteRia plugin;

    public ShopAdminCommand(ZalteRia plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns true on every path, including errors, so Bukkit never prints the command's
     * registered usage text; each failure sends its own red message and returns before any config
     * change is made.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (plugin == null) {
            sender.sendMessage(Util.translateColor(ChatColor.RED + "Plugin is not properly initialized."));
            return true;
        }

        if (!sender.hasPermission("zalteria.admin")) {
            sender.sendMessage(Util.translateColor(ChatColor.RED + "You do not have permission to use this command."));
            return true;
        }

        if (args.length == 0) {
            sender.sendMessage(Util.translateColor(ChatColor.RED + "Usage: /shopadmin <subcommand>"));
            sender.sendMessage(Util.translateColor(ChatColor.YELLOW + "Available subcommands: reload, add, remove, setprice, createcategory, deletecategory, list"));
            return true;
        }

        // Only the subcommand is matched case-insensitively; category names and identifiers keep
        // their case, so they must match config keys exactly.
        String subCommand = args[0].toLowerCase();
        // Declared before the switch because several cases reuse them, and all cases share one
        // block scope, so declaring them in each case would clash.
        ConfigurationSection categorySection = null;
        ConfigurationSection itemsSection = null;
        switch (subCommand) {
            // Reloads run in a fixed order: the config first, then the custom items, then the shop
            // categories.
            case "reload":
                plugin.getConfigManager().reloadConfig();
                plugin.getCustomItemManager().reloadCustomItems();
                plugin.getShopManager().loadCategories();
                sender.sendMessage(Util.translateColor(ChatColor.GREEN + "ZalteRia configuration reloaded."));
                break;

            case "add":
                // All five arguments after the subcommand are required; any extra arguments are
                // ignored.
                if (args.length < 6) {
                    sender.sendMessage(Util.translateColor(ChatColor.RED + "Usage: /shopadmin add <category> <item_identifier> <buy> <sell> <gui_slot>"));
                    return true;
                }
                
                String categoryName = args[1];
                String itemIdentifier = args[2];
                double buyPrice, sellPrice;
                int guiSlot;
                
                // For example, "/shopadmin add ores diamond 100 25 13" gives buy 100.0, sell 25.0
                // and slot 13, while "abc" in any of the three positions stops the command here.
                try {
                    buyPrice = Double.parseDouble(args[3]);
                    sellPrice = Double.parseDouble(args[4]);
                    guiSlot = Integer.parseInt(args[5]);
                } catch (NumberFormatException e) {
                    sender.sendMessage(Util.translateColor(ChatColor.RED + "Buy, sell prices, and GUI slot must be numbers."));
                    return true;
                }

                // Check if item identifier is either a valid Material or a custom item ID
                ItemStack itemStack = null;
                // Custom item IDs are checked before materials, so an ID that also names a
                // material resolves to the custom item; the resulting ItemStack only serves as a
                // validity check and is not stored.
                if (plugin.getCustomItemManager().getCustomItems().containsKey(itemIdentifier)) {
                    // It's a custom item
                    itemStack = plugin.getCustomItemManager().getCustomItem(itemIdentifier);
                } else {
                    // Check if it's a valid material
                    Material material = Material.getMaterial(itemIdentifier.toUpperCase());
                    if (material != null) {
                        itemStack = new ItemStack(material);
                    }
                }
                
                if (itemStack == null) {
                    sender.sendMessage(Util.translateColor(ChatColor.RED + "Invalid item identifier. Must be a valid Material or a registered custom item ID."));
                    return true;
                }

                // The category must already exist, because add never creates one; the name is
                // joined with a dot, so a name containing a dot would address a nested path.
                categorySection = plugin.getConfigManager().getConfig().getConfigurationSection("categories." + categoryName);
                if (categorySection == null) {
                    sender.sendMessage(Util.translateColor(ChatColor.RED + String.format("Category '%s' not found.", categoryName)));
                    return true;
                }

                itemsSection = categorySection.getConfigurationSection("items");
                // A category without an items section gets an empty one created here, so the new
                // entry has somewhere to go.
                if (itemsSection == null) {
                    itemsSection = categorySection.createSection("items");
                }

                // createSection on a key that already exists replaces that section, so adding an
                // identifier twice overwrites the earlier entry. The "material" value holds the
                // identifier as typed, not the uppercased enum name.
                ConfigurationSection newItemSection = itemsSection.createSection(itemIdentifier);
                newItemSection.set("material", itemIdentifier);
                newItemSection.set("buy_price", buyPrice);
                newItemSection.set("sell_price", sellPrice);
                newItemSection.set("gui_slot", guiSlot);

                // The change is written to disk first, and the loaded shop categories are rebuilt
                // after that.
                plugin.getConfigManager().saveConfig();
                plugin.getShopManager().loadCategories(); // Reload to update shop
                sender.sendMessage(Util.translateColor(ChatColor.GREEN + String.format("Item '%s' added to category '%s'.", itemIdentifier, categoryName) + " with Buy: " + buyPrice + ", Sell: " + sellPrice + ", Slot: " + guiSlot));
                break;

            case "remove":
                if (args.length < 3) {
                    sender.sendMessage(Util.translateColor(ChatColor.RED + "Usage: /shopadmin remove <category> <item_identifier>"));
                    return true;
                }
                
                // Unlike add, remove takes no prices and does not validate the identifier against
                // materials or custom items; it only looks up the config key.
                String categoryNameRemove = args[1];
                categorySection = plugin.getConfigManager().getConfig().getConfigurationSection("categories." + categoryNameRemove);
                if (categorySection == null) {
                    sender.sendMessage(Util.translateColor(ChatColor.RED + String.format("Category '%s' not found.", categoryNameRemove)));
                    return true;
                }

                String itemIdentifierToRemove = args[2];
                itemsSection = categorySection.getConfigurationSection("items");
                // A missing items section and a missing key both count as "not found", so neither
                // case changes the config.
                if (itemsSection == null || !itemsSection.contains(itemIdentifierToRemove)) {
                    sender.sendMessage(Util.translateColor(ChatColor.RED + String.format("Item '%s' not found in category '%s'.", itemIdentifierToRemove, categoryNameRemove)));
                    return true;
                }

                // Setting a path to null deletes the key together with all of its child values.
                itemsSection.set(itemIdentifierToRemove, null);
                plugin.getConfigManager().saveConfig();
                plugin.getShopManager().loadCategories(); // Reload to update shop
                sender.sendMessage(Util.translateColor(ChatColor.GREEN + String.format("Item '%s' removed from category '%s'.", itemIdentifierToRemove, categoryNameRemove) + " The item is no longer available in the shop."));
                break;

            case "setprice":
                // The same three numbers as add are required, so the GUI slot has to be supplied
                // again even when only the prices change.
                if (args.length < 6) {
                    sender.sendMessage(Util.translateColor(ChatColor.RED + "Usage: /shopadmin setprice <category> <item_identifier> <buy> <sell> <gui_slot>"));
                    return true;
                }
                
                String categoryNameSetPrice = args[1];
                String itemIdentifierSetPrice = args[2];
                double newBuyPrice, newSellPrice;
                int newGuiSlot;
                
                try {
                    newBuyPrice = Double.parseDouble(args[3]);
                    newSellPrice = Double.parseDouble(args[4]);
                    newGuiSlot = Integer.parseInt(args[5]);
                } catch (NumberFormatException e) {
                    sender.sendMessage(Util.translateColor(ChatColor.RED + "Buy, sell prices, and GUI slot must be numbers."));
                    return true;
                }

                categorySection = plugin.getConfigManager().getConfig().getConfigurationSection("categories." + categoryNameSetPrice);
                if (categorySection == null) {
                    sender.sendMessage(Util.translateColor(ChatColor.RED + String.format("Category '%s' not found.", categoryNameSetPrice)));
                    return true;
                }

                itemsSection = categorySection.getConfigurationSection("items");
                if (itemsSection == null || !itemsSection.contains(itemIdentifierSetPrice)) {
                    sender.sendMessage(Util.translateColor(ChatColor.RED + String.format("Item '%s' not found in category '%s'.", itemIdentifierSetPrice, categoryNameSetPrice)));
                    return true;
                }

                // Values are written only when the item key holds a section.
                ConfigurationSection itemSection = itemsSection.getConfigurationSection(itemIdentifierSetPrice);
                if (itemSection != null) {
                    itemSection.set("buy_price", newBuyPrice);
                    itemSection.set("sell_price", newSellPrice);
                    itemSection.set("gui_slot", newGuiSlot);
                }

                plugin.getConfigManager().saveConfig();
                plugin.getShopManager().loadCategories(); // Reload to update shop
                sender.sendMessage(Util.translateColor(ChatColor.GREEN + String.format("Prices for item '%s' in category '%s' updated.", itemIdentifierSetPrice, categoryNameSetPrice) + " New Buy: " + newBuyPrice + ", New Sell: " + newSellPrice));
                break;

            case "createcategory":
                if (args.length < 3) {
                    sender.sendMessage(Util.translateColor(ChatColor.RED + "Usage: /shopadmin createcategory <name> <display_item>"));
                    return true;
                }

                String categoryNameCreate = args[1];
                // Uppercased before both validation and storage, so "stone" is checked and saved
                // as "STONE".
                String displayItemName = args[2].toUpperCase();
                
                // The icon must be a plain Material; custom item IDs are not accepted here, unlike
                // in add.
                Material displayMaterial = Material.getMaterial(displayItemName);
                if (displayMaterial == null) {
                    sender.sendMessage(Util.translateColor(ChatColor.RED + "Invalid icon material name."));
                    return true;
                }

                // createSection replaces any existing category of the same name, including its
                // items. The new category starts with an empty items section, and its name field
                // holds the key as typed.
                ConfigurationSection newCategorySection = plugin.getConfigManager().getConfig().createSection("categories." + categoryNameCreate);
                newCategorySection.set("name", categoryNameCreate);
                newCategorySection.set("display_item", displayItemName);
                newCategorySection.createSection("items");
                
                plugin.getConfigManager().saveConfig();
                plugin.getShopManager().loadCategories(); // Reload to update shop
                sender.sendMessage(Util.translateColor(ChatColor.GREEN + String.format("Category '%s' created.", categoryNameCreate)));
                break;

            case "deletecategory":
                if (args.length < 2) {
                    sender.sendMessage(Util.translateColor(ChatColor.RED + "Usage: /shopadmin deletecategory <name>"));
                    return true;
                }
                
                String categoryNameDelete = args[1];
                // Existence is checked first so that an unknown name gets an error rather than a
                // success message.
                if (plugin.getConfigManager().getConfig().getConfigurationSection("categories." + categoryNameDelete) == null) {
                    sender.sendMessage(Util.translateColor(ChatColor.RED + String.format("Category '%s' not found.", categoryNameDelete)));
                    return true;
                }

                // Nulling the category path removes the category together with every item stored
                // under it.
                plugin.getConfigManager().getConfig().set("categories." + categoryNameDelete, null);
                plugin.getConfigManager().saveConfig();
                plugin.getShopManager().loadCategories(); // Reload to update shop
                sender.sendMessage(Util.translateColor(ChatColor.GREEN + String.format("Category '%s' deleted.", categoryNameDelete)));
                break;

            case "list":
                if (args.length < 2) {
                    sender.sendMessage(Util.translateColor(ChatColor.RED + "Usage: /shopadmin list <category>"));
                    return true;
                }
                
                String categoryNameList = args[1];
                // Looks the category up in the shop manager, so the listing shows what was last
                // loaded into the shop rather than what the file currently holds.
                ShopCategory category = plugin.getShopManager().getCategory(categoryNameList);
                if (category == null) {
                    sender.sendMessage(Util.translateColor(ChatColor.RED + String.format("Category '%s' not found.", categoryNameList)));
                    return true;
                }

                sender.sendMessage(Util.translateColor(ChatColor.YELLOW + "--- Items in category '" + categoryNameList + "' ---"));
                for (ShopItem item : category.getItems()) {
                    // Each line shows the item stack's material name, so a custom item appears
                    // under its base material.
                    sender.sendMessage(Util.translateColor(ChatColor.GREEN + item.getItemStack().getType().name() + " - Buy: " + item.getBuyPrice() + ", Sell: " + item.getSellPrice()));
                }
                break;

            default:
                // Unknown subcommands still return true, keeping Bukkit's usage text out of the
                // reply.
                sender.sendMessage(Util.translateColor(ChatColor.RED + "Unknown subcommand. Usage: /shopadmin <reload|add|remove|setprice|createcategory <name> <display_item>|deletecategory|list>"));
                break;
        }

        return true;
    }

    /**
     * Returns an empty list rather than null in every case, because Bukkit treats a null result as
     * a request to suggest online player names.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (plugin == null) {
            return new ArrayList<>();
        }

        if (!sender.hasPermission("zalteria.admin")) {
            return new ArrayList<>();
        }

        List<String> completions = new ArrayList<>();

        // args includes the word being typed, so a length of 1 means the subcommand is still being
        // entered; for example, "se" matches only "setprice".
        if (args.length == 1) {
            // First argument: subcommands
            List<String> subcommands = Arrays.asList("reload", "add", "remove", "setprice", "createcategory", "deletecategory", "list");
            for (String subcommand : subcommands) {
                if (subcommand.toLowerCase().startsWith(args[0].toLowerCase())) {
                    completions.add(subcommand);
                }
            }
        } else if (args.length == 2) {
            // Second argument: category names
            String subcommand = args[0].toLowerCase();
            // createcategory is left out because its second argument is a new name, so existing
            // category keys would not be useful suggestions there.
            if (subcommand.equals("add") || subcommand.equals("remove") || subcommand.equals("setprice") || 
                subcommand.equals("list") || subcommand.equals("deletecategory")) {
                
                // The try block keeps any failure while reading the managers from escaping the
                // completion call; the error is logged as a warning and the suggestions gathered
                // so far are returned.
                try {
                    if (plugin.getConfigManager() == null || plugin.getConfigManager().getConfig() == null) {
                        return completions;
                    }
                    
                    ConfigurationSection categoriesSection = plugin.getConfigManager().getConfig().getConfigurationSection("categories");
                    if (categoriesSection != null) {
                        // getKeys(false) returns only the direct children of "categories", which
                        // are the category names, and not their nested fields.
                        for (String categoryName : categoriesSection.getKeys(false)) {
                            if (categoryName.toLowerCase().startsWith(args[1].toLowerCase())) {
                                completions.add(categoryName);
                            }
                        }
                    }
                } catch (Exception e) {
                    plugin.getLogger().warning("Error during tab completion: " + e.getMessage());
                }
            }
        } else if (args.length == 3 && (args[0].equalsIgnoreCase("add") || 
                                       args[0].equalsIgnoreCase("remove") || 
                                       args[0].equalsIgnoreCase("setprice"))) {
            // Third argument: item identifiers (Materials and custom items)
            try {
                // The category typed as the second argument decides whether any item suggestions
                // appear; an unknown category, or one without an items section, yields an empty
                // list.
                String categoryName = args[1];
                if (plugin.getConfigManager() == null || plugin.getConfigManager().getConfig() == null) {
                    return completions;
                }
                
                ConfigurationSection categorySection = plugin.getConfigManager().getConfig().getConfigurationSection("categories." + categoryName);
                if (categorySection != null) {
                    ConfigurationSection itemsSection = categorySection.getConfigurationSection("items");
                    if (itemsSection != null) {
                        // Add custom items
                        if (plugin.getCustomItemManager() != null) {
                            // Custom item IDs are added without prefix filtering, so all of them
                            // appear whatever has been typed so far.
                            completions.addAll(plugin.getCustomItemManager().getCustomItems().keySet());
                        }
                        
                        // Add valid materials
                        for (Material material : Material.values()) {
                            // Materials are filtered by a case-insensitive prefix, so typing "dia"
                            // suggests enum names starting with DIAMOND, in upper case as stored.
                            if (material.name().toLowerCase().startsWith(args[2].toLowerCase())) {
                                completions.add(material.name());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Failures while reading the category are logged as a warning instead of being
                // thrown, and the suggestions gathered so far are still returned.
                plugin.getLogger().warning("Error during tab completion: " + e.getMessage());
            }
        }

        return completions;
    }
}

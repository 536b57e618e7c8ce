/*
 * Holds the shared strings and numbers that the commands, GUIs and managers read, so message text,
 * file names and slot positions are defined in one place. Strings containing %s or %d are format
 * templates whose placeholders must be filled in order with matching argument types. The slot
 * numbers follow Bukkit's chest grid of nine columns, where slot = row * 9 + column, counting both
 * from 0.
 */
package com.zalteria;

public final class Constants {

    /**
     * The private constructor stops instantiation, because every member here is static.
     */
    private Constants() {
        // Utility class
    }

    // Configuration File Names
    public static final String SHOP_CONFIG_FILE = "shop.yml";
    public static final String BALANCES_FILE = "balances.yml";
    public static final String CUSTOM_ITEMS_FILE = "custom_items.yml";
    public static final String BANKS_FILE = "banks.yml";
    public static final String DATA_FILE = "data.yml";
    public static final String AUCTION_FILE = "auction.yml";
    public static final String WISHLIST_FILE = "wishlist.yml";

    // GUI Titles
    public static final String GUI_TITLE_SHOP_CATEGORIES = "Shop Categories";
    public static final String GUI_TITLE_BUY_ITEM = "Buy Item";
    /**
     * The sell and search titles end in "Page " and carry no page number themselves; the search
     * title also needs its %s filled.
     */
    public static final String GUI_TITLE_SELL_ITEMS = "Sell Items - Page ";
    public static final String GUI_TITLE_SEARCH_RESULTS = "Search: %s - Page ";

    // Generic Error Messages
    public static final String NO_PERMISSION_MESSAGE = "You do not have permission to use this command.";
    public static final String PLAYER_ONLY_COMMAND = "This command can only be used by players.";
    public static final String INVALID_ITEM_NAME = "Invalid item name.";
    public static final String ITEM_NOT_FOUND_IN_SHOP = "Item not found in any shop category.";
    public static final String CATEGORY_NOT_FOUND = "Category not found.";
    public static final String NO_ITEMS_MATCH_SEARCH = "No items found matching your search term.";
    public static final String CONFIG_RELOADED = "ZalteRia configuration reloaded.";
    public static final String CANNOT_WITHDRAW_NEGATIVE = "Cannot withdraw negative funds";
    public static final String INSUFFICIENT_FUNDS = "Insufficient funds";
    public static final String CANNOT_DEPOSIT_NEGATIVE = "Cannot deposit negative funds";
    public static final String BANK_NOT_SUPPORTED = "ZalteRia does not support bank accounts!";

    // ShopAdminCommand Messages
    public static final String SHOPADMIN_USAGE = "Usage: /shopadmin <subcommand>";
    public static final String SHOPADMIN_ADD_USAGE = "Usage: /shopadmin add <category> <item_identifier> <buy> <sell> <gui_slot>";
    public static final String SHOPADMIN_REMOVE_USAGE = "Usage: /shopadmin remove <category> <item_identifier>";
    public static final String SHOPADMIN_SETPRICE_USAGE = "Usage: /shopadmin setprice <category> <item_identifier> <buy> <sell> <gui_slot>";
    public static final String SHOPADMIN_CREATECATEGORY_USAGE = "Usage: /shopadmin createcategory <name> <display_item>";
    public static final String SHOPADMIN_DELETECATEGORY_USAGE = "Usage: /shopadmin deletecategory <name>";
    /**
     * This text names the subcommands in plain text, so it does not follow the command's accepted
     * set on its own.
     */
    public static final String SHOPADMIN_UNKNOWN_SUBCOMMAND = "Unknown subcommand. Usage: /shopadmin <reload|add|remove|setprice|createcategory <name> <display_item>|deletecategory>";
    public static final String SHOPADMIN_NUMBER_FORMAT_ERROR = "Buy, sell prices, and GUI slot must be numbers.";
    public static final String SHOPADMIN_INVALID_ITEM_IDENTIFIER = "Invalid item identifier. Must be a valid Material or a registered custom item ID.";
    /**
     * Where an admin text takes both values, the item identifier comes first and the category
     * second, e.g. String.format(SHOPADMIN_ITEM_ADDED, "diamond", "ores") reads Item 'diamond'
     * added to category 'ores'.
     */
    public static final String SHOPADMIN_CATEGORY_NOT_FOUND = "Category '%s' not found.";
    public static final String SHOPADMIN_ITEM_ADDED = "Item '%s' added to category '%s'.";
    public static final String SHOPADMIN_ITEM_NOT_FOUND_IN_CATEGORY = "Item '%s' not found in category '%s'.";
    public static final String SHOPADMIN_ITEM_REMOVED = "Item '%s' removed from category '%s'.";
    public static final String SHOPADMIN_PRICES_UPDATED = "Prices for item '%s' in category '%s' updated.";
    public static final String SHOPADMIN_INVALID_ICON_MATERIAL = "Invalid icon material name.";
    public static final String SHOPADMIN_CATEGORY_CREATED = "Category '%s' created.";
    public static final String SHOPADMIN_CATEGORY_DELETED = "Category '%s' deleted.";

    // ShopCommand Messages
    public static final String SHOP_PRICE_USAGE = "Usage: /shop price <item>";
    public static final String SHOP_BROWSE_USAGE = "Usage: /shop browse <category> [type:<material>] [min:<price>] [max:<price>]";
    public static final String SHOP_SEARCH_USAGE = "Usage: /shop search <item>";

    // GUI, auction and wishlist texts
    public static final String CLICK_TO_BROWSE = "Click to browse this category";
    public static final String PREVIOUS_PAGE = "Previous Page";
    public static final String NEXT_PAGE = "Next Page";
    public static final String BUY_PREFIX = "Buy: ";
    public static final String SELL_PREFIX = "Sell: ";
    public static final String TOTAL_COST_PREFIX = "Total Cost: ";
    public static final String SELL_PRICE_PREFIX = "Sell Price: ";
    public static final String CLICK_TO_SELL_STACK = "Click to sell this stack";
    /**
     * YOU_SOLD and YOU_PURCHASED need an integer amount for %d, then two strings; passing a double
     * for %d makes String.format throw IllegalFormatConversionException.
     */
    public static final String YOU_SOLD = "You have sold %d %s for %s";
    public static final String ERROR_SELLING = "Error selling item: %s";
    public static final String YOU_PURCHASED = "You have purchased %d %s for %s";
    public static final String NOT_ENOUGH_MONEY = "You do not have enough money to make this purchase.";
    public static final String YOUR_BALANCE_IS = "Your current balance is: ";
    /**
     * These auction texts print values through %s after a literal dollar sign, so the caller
     * controls number formatting: 2.5 shows as $2.5, not $2.50.
     */
    public static final String AUCTION_CREATED = "Auction created successfully for %s item(s) at $%s";
    public static final String AUCTION_NOT_CREDS = "You do not have enough items in your inventory to create this auction.";
    public static final String AUCTION_INVALID_AMOUNT = "Invalid amount. Please specify a valid number.";
    public static final String AUCTION_PURCHASED = "You have purchased %s for $%s from the auction house.";
    public static final String AUCTION_EXPIRED = "Your auction for %s has expired and the item has been returned to you.";
    public static final String AUCTION_SOLD = "Your auction item %s has been sold for $%s!";
    public static final String WISHLIST_ADDED = "Added %s to your wishlist.";
    public static final String WISHLIST_REMOVED = "Removed %s from your wishlist.";
    public static final String WISHLIST_ITEM_NOT_FOUND = "Item %s not found in your wishlist.";
    public static final String WISHLIST_EMPTY = "Your wishlist is empty.";
    public static final String WISHLIST_SHOW = "Your wishlist: %s";
    public static final String WISHLIST_ITEM_ALREADY_ADDED = "Item %s is already in your wishlist.";
    public static final String GUI_BUTTON_PLUS_1 = "+1";
    public static final String GUI_BUTTON_PLUS_5 = "+5";
    public static final String GUI_BUTTON_PLUS_10 = "+10";
    public static final String GUI_BUTTON_MINUS_1 = "-1";
    public static final String GUI_BUTTON_MINUS_5 = "-5";
    public static final String GUI_BUTTON_MINUS_10 = "-10";
    public static final String GUI_BUTTON_ACCEPT = "Accept";
    public static final String GUI_BUTTON_DECLINE = "Decline";

    // GUI Layout Constants
    public static final int GUI_SIZE_54 = 54;
    public static final int GUI_SIZE_27 = 27;
    /**
     * In a 27-slot chest, slot 13 is row 1, column 4, the exact centre of the three-by-nine grid.
     */
    public static final int GUI_ITEM_MIDDLE_SLOT = 13; // Center slot for single item display (e.g., Buy GUI)

    // Pagination and control button slots
    public static final int GUI_PREVIOUS_PAGE_SLOT = 45;
    public static final int GUI_NEXT_PAGE_SLOT = 53;
    /**
     * The quantity buttons sit in the top row, with +1, +5 and +10 in columns 0 to 2 and -1, -5
     * and -10 in columns 6 to 8. This leaves columns 3 to 5 free.
     */
    public static final int GUI_CONTROL_BUTTON_PLUS_1 = 0;
    public static final int GUI_CONTROL_BUTTON_PLUS_5 = 1;
    public static final int GUI_CONTROL_BUTTON_PLUS_10 = 2;
    public static final int GUI_CONTROL_BUTTON_MINUS_1 = 6;
    public static final int GUI_CONTROL_BUTTON_MINUS_5 = 7;
    public static final int GUI_CONTROL_BUTTON_MINUS_10 = 8;
    /**
     * Accept at 22 is the middle of the third row (2 * 9 + 4) and Decline at 26 is that row's last
     * slot, so both fit in a 27-slot chest.
     */
    public static final int GUI_CONTROL_BUTTON_ACCEPT = 22;
    public static final int GUI_CONTROL_BUTTON_DECLINE = 26;
    public static final int GUI_PAGE_SIZE = 45; // Number of item slots per page for Paginated GUIs

    // -- Auction GUI --
    public static final String AUCTION_GUI_TITLE = "Auction House - Page ";
    /**
     * Auction pages hold fewer entries than the 45 of other paginated GUIs. Their buttons at 48
     * and 50 are columns 3 and 5 of the sixth row, on either side of slot 49.
     */
    public static final int AUCTION_GUI_PAGE_SIZE = 32;
    public static final int AUCTION_GUI_PREVIOUS_SLOT = 48;
    public static final int AUCTION_GUI_NEXT_SLOT = 50;
    public static final int AUCTION_DURATION_HOURS = 48;
}

// Stand-in for the Paper server, with Vault present: it enables the plugin from plugin.yml and
// reads console lines in which players join, type commands and click screens (see README.md).
// It is the start of this project; nothing of it goes into the plugin's jar.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bspfsystems.yamlconfiguration.file.YamlConfiguration;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final PrintStream echo;
    private final StringBuilder output = new StringBuilder();
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final ServicesManager servicesManager = new ServicesManager();
    private final World world = new World(this);
    private final List<Command> commands = new ArrayList<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public void sendMessage(String message) {
            // Console lines lose their colour codes here, where a real server's console shows the
            // colours.
            print("CONSOLE: " + ChatColor.stripColor(message));
        }

        @Override
        public void sendMessage(Component message) {
            sendMessage(PlainTextComponentSerializer.plainText().serialize(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };
    private JavaPlugin plugin;
    private Player acting;
    private boolean stopped;

    private Server(PrintStream echo) {
        this.echo = echo;
    }

    /** The start: the plugin's data folder is run/plugins/ZalteRia, and standard input gives the lines. */
    public static void main(String[] args) throws IOException {
        Server server = start(new File("run/plugins/ZalteRia"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!server.stopped && (line = in.readLine()) != null) {
            server.handle(line);
        }
        if (!server.stopped) {
            server.handle("stop");
        }
    }

    /** Starts a server with Vault present and enables the plugin of plugin.yml in that data folder. */
    public static Server start(File dataFolder, PrintStream echo) {
        Server server = new Server(echo);
        Bukkit.setServer(server);
        JavaPlugin vault = new JavaPlugin();
        vault.init(server, "Vault", new File(dataFolder.getParentFile(), "Vault"), List.of());
        server.pluginManager.addPlugin(vault);
        YamlConfiguration description = YamlConfiguration.loadConfiguration(new InputStreamReader(
                Server.class.getClassLoader().getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8));
        for (String name : description.getConfigurationSection("commands").getKeys(false)) {
            server.commands.add(new Command(name, description.getStringList("commands." + name + ".aliases"),
                    description.getString("commands." + name + ".usage", "")));
        }
        try {
            server.plugin = (JavaPlugin) Class.forName(description.getString("main")).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load the main class of plugin.yml", e);
        }
        server.plugin.init(server, description.getString("name"), dataFolder, server.commands);
        server.pluginManager.addPlugin(server.plugin);
        dataFolder.mkdirs();
        server.plugin.setEnabled(true);
        return server;
    }

    /** Handles one console line, lets a tick pass (or those of wait), and returns what was printed meanwhile. */
    public String handle(String line) {
        int mark = output.length();
        String[] words = line.trim().split(" ");
        long ticks = 1;
        try {
            switch (words[0]) {
                case "" -> {
                }
                case "join" -> join(words[1], Arrays.asList(words).subList(2, words.length));
                case "console" -> dispatch(console, line.trim().substring("console".length()).trim());
                case "stop" -> {
                    plugin.setEnabled(false);
                    stopped = true;
                    print("Server stopped");
                }
                case "wait" -> ticks = Long.parseLong(words[1]);
                case "vault" -> vault(words[1], player(words[2]), words.length > 3 ? Double.parseDouble(words[3]) : 0);
                default -> {
                    if (acting == null) {
                        print("Nobody is online: type join <name> first.");
                    } else {
                        act(line, words);
                    }
                }
            }
        } catch (RuntimeException e) {
            print("Could not read \"" + line + "\": " + e);
        }
        if (!stopped) {
            // Time moves only here: one tick per console line, or the count given to wait. A real
            // server ticks twenty times a second on its own, so scheduled work such as a periodic
            // save runs here only after enough lines or waits.
            scheduler.tick(ticks);
        }
        return output.substring(mark);
    }

    private void act(String line, String[] words) {
        switch (words[0]) {
            case "quit" -> {
                acting.closeInventory();
                // Going offline fires no PlayerQuitEvent here, unlike a real server, so no quit
                // listener runs.
                acting.setOnline(false, List.of());
                print(acting.getName() + " left the game");
                acting = null;
            }
            case "tab" -> {
                String[] parts = line.substring(line.indexOf('/') + 1).split(" ", -1);
                Command command = plugin.getCommand(parts[0]);
                List<String> completions = command == null ? List.of()
                        : command.tabComplete(acting, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
                print(acting.getName() + " tab: " + (completions.isEmpty() ? "(none)" : String.join(" ", completions)));
            }
            case "give" -> {
                ItemStack item = new ItemStack(Material.valueOf(words[1].toUpperCase()), words.length > 2 ? Integer.parseInt(words[2]) : 1);
                if (words.length > 3) {
                    ItemMeta meta = item.getItemMeta();
                    meta.setDisplayName(String.join(" ", Arrays.asList(words).subList(3, words.length)));
                    item.setItemMeta(meta);
                }
                print(acting.getName() + " picked up " + item);
                for (ItemStack leftover : acting.getInventory().addItem(item).values()) {
                    world.dropItemNaturally(acting.getLocation(), leftover);
                }
            }
            case "inv" -> show(acting.getName() + "'s inventory", acting.getInventory());
            case "click" -> {
                if (!acting.hasScreenOpen()) {
                    print(acting.getName() + " has no screen open");
                } else {
                    pluginManager.callEvent(new InventoryClickEvent(acting, acting.getOpenInventory(), Integer.parseInt(words[1])));
                }
            }
            case "close" -> acting.closeInventory();
            default -> {
                if (line.startsWith("/")) {
                    dispatch(acting, line);
                } else {
                    print("Unknown line. Lines: join <name> [permission ...], quit, /<command> [args], console /<command> [args], "
                            + "tab /<command> [args], give <MATERIAL> [amount] [name], inv, click <slot>, close, wait <ticks>, "
                            + "vault balance|deposit|withdraw <player> [amount], stop");
                }
            }
        }
    }

    private void join(String name, List<String> permissions) {
        acting = player(name);
        if (!acting.isOnline()) {
            acting.setOnline(true, permissions);
            print(name + " joined the game");
            pluginManager.callEvent(new PlayerJoinEvent(acting));
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.substring(1).split(" ");
        Command command = plugin.getCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException e) {
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
            report("executing " + commandLine, e);
        }
    }

    /** What another plugin does through Vault: looks up the registered Economy provider and calls it. */
    private void vault(String call, Player target, double amount) {
        Economy economy = servicesManager.load(Economy.class);
        if (economy == null) {
            print("vault: no Economy provider is registered");
            return;
        }
        if (call.equals("balance")) {
            print("vault: " + target.getName() + " has " + economy.format(economy.getBalance(target)));
            return;
        }
        EconomyResponse response = call.equals("deposit") ? economy.depositPlayer(target, amount) : economy.withdrawPlayer(target, amount);
        print("vault: " + (response.transactionSuccess() ? "done, " + target.getName() + " has " + economy.format(response.balance)
                : "refused: " + response.errorMessage));
    }

    /** The player of that name, as the server has seen them or as new. */
    private Player player(String name) {
        return players.computeIfAbsent(name.toLowerCase(), key ->
                new Player(this, name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8))));
    }

    /** Everything printed since the start. */
    public String printed() {
        return output.toString();
    }

    public void print(String line) {
        output.append(line).append('\n');
        echo.println(line);
    }

    public void report(String doing, Throwable error) {
        print("[Server] ERROR while " + doing + ": " + error);
        error.printStackTrace(echo);
    }

    /** Prints a heading and the non-empty slots of an inventory. */
    public void show(String heading, Inventory inventory) {
        print(heading);
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) {
                print("  " + slot + ": " + inventory.getItem(slot));
            }
        }
    }

    public Player getPlayer(UUID id) {
        return players.values().stream().filter(player -> player.isOnline() && player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst()
                .orElseGet(() -> new Player(this, null, id));
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public World getWorld() {
        return world;
    }
}

package com.zalteria;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the plugin from plugin.yml on the stand-in server, as the start does, in a new data folder. */
abstract class ConsoleTestBase {
    /**
     * Each test gets a new temporary folder, and the plugin's data lives in its ZalteRia
     * subfolder.
     */
    @TempDir
    File folder;
    Server server;

    @BeforeEach
    void start() {
        // Server output is discarded; tests read what handle returns, or server.printed().
        server = Server.start(new File(folder, "ZalteRia"), new PrintStream(OutputStream.nullOutputStream()));
    }

    @AfterEach
    void stop() {
        server.handle("stop");
    }

    /** Types the console lines and returns all they printed. */
    String run(String... lines) {
        StringBuilder printed = new StringBuilder();
        for (String line : lines) {
            printed.append(server.handle(line));
        }
        return printed.toString();
    }

    /** Stops the server, sets the shop.yml values as an owner editing the file would, and starts again. */
    void configure(Object... pathsAndValues) throws IOException {
        // Stopping first means the edited file is read when the server starts again.
        stop();
        File shopYml = new File(folder, "ZalteRia/shop.yml");
        YamlConfiguration shop = YamlConfiguration.loadConfiguration(shopYml);
        // Arguments alternate between path and value; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pathsAndValues.length; i += 2) {
            shop.set((String) pathsAndValues[i], pathsAndValues[i + 1]);
        }
        shop.save(shopYml);
        start();
    }
}

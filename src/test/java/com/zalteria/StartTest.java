package com.zalteria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class StartTest extends ConsoleTestBase {

    @Test
    void helpAndUsageLine() {
        server.handle("join Alice");
        String help = server.handle("/zalteria");
        assertTrue(help.contains("Alice: --- ZalteRia Help ---"), help);
        assertTrue(help.contains("Alice: /customitem scan - Scans your inventory for custom items."), help);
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
}

// Stand-in for the Paper API's YamlConfiguration: loads a YAML file through the org.bspfsystems
// yamlconfiguration library, which also stores ItemStacks in it.
package org.bukkit.configuration.file;

import java.io.File;

import org.bspfsystems.yamlconfiguration.serialization.ConfigurationSerialization;
import org.bukkit.inventory.ItemStack;

public class YamlConfiguration extends FileConfiguration {
    static {
        ConfigurationSerialization.registerClass(ItemStack.class, "org.bukkit.inventory.ItemStack");
    }

    private YamlConfiguration(org.bspfsystems.yamlconfiguration.file.YamlConfiguration file) {
        super(file);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        return new YamlConfiguration(org.bspfsystems.yamlconfiguration.file.YamlConfiguration.loadConfiguration(file));
    }
}

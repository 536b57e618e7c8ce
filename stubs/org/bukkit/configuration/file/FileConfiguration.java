// Stand-in for the Paper API's FileConfiguration: a whole YAML file, handed on to the
// org.bspfsystems yamlconfiguration library.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.ConfigurationSection;

public class FileConfiguration extends ConfigurationSection {
    protected final org.bspfsystems.yamlconfiguration.file.FileConfiguration file;

    public FileConfiguration(org.bspfsystems.yamlconfiguration.file.FileConfiguration file) {
        super(file);
        this.file = file;
    }

    public Options options() {
        return new Options();
    }

    public void save(File target) throws IOException {
        file.save(target);
    }

    public class Options {
        public Options copyDefaults(boolean copy) {
            file.getOptions().setCopyDefaults(copy);
            return this;
        }
    }
}

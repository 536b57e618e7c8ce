// Stand-in for the Paper API's ConfigurationSection: a section of a YAML file, handed on to the
// org.bspfsystems yamlconfiguration library, which does the reading and writing.
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

/**
 * Wraps the yamlconfiguration library's section and passes each call straight on.
 * getConfigurationSection and createSection build a new wrapper on every call, so two results for
 * one path are never the same object, although both read and write the same underlying section.
 */
public class ConfigurationSection {
    protected final org.bspfsystems.yamlconfiguration.configuration.ConfigurationSection section;

    public ConfigurationSection(org.bspfsystems.yamlconfiguration.configuration.ConfigurationSection section) {
        this.section = section;
    }

    public Set<String> getKeys(boolean deep) {
        return section.getKeys(deep);
    }

    public Object get(String path) {
        return section.get(path);
    }

    public void set(String path, Object value) {
        section.set(path, value);
    }

    public void addDefault(String path, Object value) {
        section.addDefault(path, value);
    }

    public boolean contains(String path) {
        return section.contains(path);
    }

    public boolean isConfigurationSection(String path) {
        return section.isConfigurationSection(path);
    }

    public ConfigurationSection getConfigurationSection(String path) {
        org.bspfsystems.yamlconfiguration.configuration.ConfigurationSection found = section.getConfigurationSection(path);
        return found == null ? null : new ConfigurationSection(found);
    }

    public ConfigurationSection createSection(String path) {
        return new ConfigurationSection(section.createSection(path));
    }

    public String getString(String path) {
        return section.getString(path);
    }

    public String getString(String path, String fallback) {
        return section.getString(path, fallback);
    }

    public int getInt(String path) {
        return section.getInt(path);
    }

    public int getInt(String path, int fallback) {
        return section.getInt(path, fallback);
    }

    public long getLong(String path) {
        return section.getLong(path);
    }

    public long getLong(String path, long fallback) {
        return section.getLong(path, fallback);
    }

    public double getDouble(String path) {
        return section.getDouble(path);
    }

    public double getDouble(String path, double fallback) {
        return section.getDouble(path, fallback);
    }

    public boolean getBoolean(String path) {
        return section.getBoolean(path);
    }

    public boolean getBoolean(String path, boolean fallback) {
        return section.getBoolean(path, fallback);
    }

    public List<?> getList(String path) {
        return section.getList(path);
    }

    public List<String> getStringList(String path) {
        return section.getStringList(path);
    }

    public List<Map<?, ?>> getMapList(String path) {
        return section.getMapList(path);
    }

    public ItemStack getItemStack(String path) {
        Object value = get(path);
        return value instanceof ItemStack ? (ItemStack) value : null;
    }
}

// Stand-in for the Paper API's ItemMeta: an item's display name and lore, set and read in the
// Adventure form or the legacy section-sign form alike.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public class ItemMeta implements Cloneable {
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    private Component displayName;
    private List<Component> lore;

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component name) {
        displayName = name;
    }

    public void setDisplayName(String name) {
        displayName = name == null ? null : LEGACY.deserialize(name);
    }

    public boolean hasDisplayName() {
        return displayName != null;
    }

    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void lore(List<Component> lines) {
        lore = lines == null || lines.isEmpty() ? null : new ArrayList<>(lines);
    }

    public void setLore(List<String> lines) {
        lore(lines == null ? null : lines.stream().map(line -> (Component) LEGACY.deserialize(line)).toList());
    }

    public boolean hasLore() {
        return lore != null;
    }

    /** The name in section-sign form, or null; what the YAML files store. */
    public String legacyName() {
        return displayName == null ? null : LEGACY.serialize(displayName);
    }

    /** The lore in section-sign form, or null; what the YAML files store. */
    public List<String> legacyLore() {
        return lore == null ? null : lore.stream().map(LEGACY::serialize).toList();
    }

    @Override
    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.lore(lore);
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        // Compares section-sign forms, so names differing only in what that form drops compare
        // equal, unlike Paper.
        return other instanceof ItemMeta meta && Objects.equals(legacyName(), meta.legacyName())
                && Objects.equals(legacyLore(), meta.legacyLore());
    }

    @Override
    public int hashCode() {
        return Objects.hash(legacyName(), legacyLore());
    }
}

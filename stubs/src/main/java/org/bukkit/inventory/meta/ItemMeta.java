// Stand-in for the Paper API (org.bukkit.inventory.meta.ItemMeta): display name and lore in memory.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/**
 * In Bukkit, ItemMeta is an interface that the server implements; here it is a plain class that
 * code can build directly.
 */
public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;

    public boolean hasDisplayName() { return displayName != null; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { displayName = name; }
    public Component displayName() { return displayName == null ? null : LegacyComponentSerializer.legacySection().deserialize(displayName); }

    // No item in this stand-in carries a client-localized name.
    public boolean hasLocalizedName() { return false; }
    public String getLocalizedName() { return ""; }

    public boolean hasLore() { return lore != null; }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = getLore();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

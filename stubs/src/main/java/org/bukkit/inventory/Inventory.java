// Stand-in for the Paper API (org.bukkit.inventory.Inventory): slots held in memory.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

public class Inventory {
    final String title;
    private final ItemStack[] items;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.title = title;
        this.items = new ItemStack[size];
    }

    public int getSize() { return items.length; }
    public synchronized ItemStack getItem(int slot) { return items[slot]; }
    public synchronized void setItem(int slot, ItemStack item) { items[slot] = item == null || item.getType().isAir() ? null : item; }
    public synchronized void clear() { Arrays.fill(items, null); }

    // Slots addItem may fill: all of them here; a player's storage in PlayerInventory.
    int storageSize() { return items.length; }

    // Each item goes to the first empty slot; what does not fit is returned by argument index.
    public synchronized HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            int slot = 0;
            while (slot < storageSize() && items[slot] != null) slot++;
            if (slot < storageSize()) items[slot] = add[i];
            else left.put(i, add[i]);
        }
        return left;
    }
}

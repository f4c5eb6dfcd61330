// Stand-in for the Paper API (org.bukkit.inventory.PlayerInventory): slots 0-35 storage (0 = held),
// 36-39 armour (boots first), 40 off-hand.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory implements EntityEquipment {
    public PlayerInventory() {
        super(null, 41, "Inventory");
    }

    @Override int storageSize() { return 36; }

    public ItemStack[] getStorageContents() { return range(0, 36); }
    public ItemStack[] getArmorContents() { return range(36, 40); }
    @Override public ItemStack getItemInMainHand() { return orAir(getItem(0)); }
    public ItemStack getItemInOffHand() { return orAir(getItem(40)); }
    public void setItemInOffHand(ItemStack item) { setItem(40, item); }

    public synchronized void setArmorContents(ItemStack[] items) {
        for (int i = 0; i < items.length; i++) setItem(36 + i, items[i]);
    }

    private synchronized ItemStack[] range(int from, int to) {
        ItemStack[] items = new ItemStack[to - from];
        for (int i = from; i < to; i++) items[i - from] = getItem(i);
        return items;
    }

    private static ItemStack orAir(ItemStack item) { return item != null ? item : new ItemStack(Material.AIR); }
}

// Stand-in for the Paper API (org.bukkit.inventory.InventoryHolder): the owner type createInventory takes.
package org.bukkit.inventory;

public interface InventoryHolder {
}

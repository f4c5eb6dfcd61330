// Stand-in for the Paper API (org.bukkit.inventory.EntityEquipment): only the members this project calls.
package org.bukkit.inventory;

public interface EntityEquipment {
    ItemStack getItemInMainHand();
}

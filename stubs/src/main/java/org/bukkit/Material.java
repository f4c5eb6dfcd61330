// Stand-in for the Paper API (org.bukkit.Material): common items and the ones this project names.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(true), STONE(true), DIRT(true), COBBLESTONE(true), OAK_PLANKS(true), TNT(true), BARRIER(true),
    GRAY_STAINED_GLASS_PANE(true), LIME_CONCRETE(true), PLAYER_HEAD(true),
    WOODEN_SWORD, STONE_SWORD, IRON_SWORD, GOLDEN_SWORD, DIAMOND_SWORD, NETHERITE_SWORD,
    WOODEN_AXE, STONE_AXE, IRON_AXE, GOLDEN_AXE, DIAMOND_AXE, NETHERITE_AXE,
    BOW, CROSSBOW, TRIDENT, MACE, ARROW, SHIELD, TOTEM_OF_UNDYING, STICK,
    IRON_HELMET, IRON_CHESTPLATE, IRON_LEGGINGS, IRON_BOOTS,
    DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, DIAMOND_BOOTS,
    NETHERITE_HELMET, NETHERITE_CHESTPLATE, NETHERITE_LEGGINGS, NETHERITE_BOOTS,
    COMPASS, CLOCK, BREAD, COOKED_BEEF, GOLDEN_APPLE, ENDER_PEARL;

    private final boolean block;

    Material() {
        this(false);
    }

    Material(boolean block) {
        this.block = block;
    }

    public boolean isAir() { return this == AIR; }

    public String translationKey() { return (block ? "block" : "item") + ".minecraft." + name().toLowerCase(Locale.ROOT); }
}

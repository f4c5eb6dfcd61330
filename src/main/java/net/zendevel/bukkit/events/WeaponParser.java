/*
 * Turns an item into a name for death messages, either as legacy ampersand text or as a hoverable
 * Component. It tries sources in this order: custom display name, then the item-name property,
 * then the localized name, then the material. The item-name methods are found by reflection once
 * at class load, because which variant exists depends on the server API.
 */
package net.zendevel.bukkit.events;

import java.lang.reflect.Method;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.zendevel.utils.Utils;

import org.apache.commons.lang3.text.WordUtils;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class WeaponParser {
    private static final LegacyComponentSerializer SERIALIZER = LegacyComponentSerializer.legacyAmpersand();
    private static Method hasItemNameMethod;
    private static Method itemNameMethod;
    private static Method getItemNameMethod;

    static {
        try {
            hasItemNameMethod = ItemMeta.class.getMethod("hasItemName"); 
            try {
                itemNameMethod = ItemMeta.class.getMethod("itemName");
            } catch (NoSuchMethodException e) {
                getItemNameMethod = ItemMeta.class.getMethod("getItemName");
            }
        } catch (Exception e) {}
    }

    public static String getWeaponName(ItemStack item, String emptyHandsTranslation) {
        // A null or air item means the killer was bare-handed, so the caller's translated label is
        // returned unchanged.
        if (item == null || item.getType().isAir())
            return emptyHandsTranslation;

        if (item.hasItemMeta()) {
            ItemMeta meta = item.getItemMeta();

            if (meta.hasDisplayName()) {
                var comp = meta.displayName();
                // A Component display name becomes ampersand-coded text, so colors survive for
                // later color handling.
                return comp != null ? SERIALIZER.serialize(comp) : meta.getDisplayName();
            }

            try {
                // Any reflection failure is swallowed and falls through to the localized name.
                if (hasItemNameMethod != null && (boolean) hasItemNameMethod.invoke(meta)) {
                    if (itemNameMethod != null) {
                        var comp = (Component) itemNameMethod.invoke(meta);
                        if (comp != null) return SERIALIZER.serialize(comp);
                    } else if (getItemNameMethod != null) {
                        String strName = (String) getItemNameMethod.invoke(meta);
                        if (strName != null) return strName;
                    }
                }
            } catch (Exception ignored) {}
            
            if (meta.hasLocalizedName())
                return meta.getLocalizedName();
        }

        // Last resort built from the material: DIAMOND_SWORD becomes "DIAMOND SWORD" and then
        // "Diamond Sword".
        return WordUtils.capitalizeFully(item.getType().name().replace("_", " "));
    }

    /**
     * Unlike getWeaponName, there is no null or air guard here, so the item must be non-null. The
     * result keeps its formatting and carries the item's tooltip as a hover.
     */
    public static Component getItemComponent(ItemStack item) {
        Component comp = null;
        
        if (item.hasItemMeta()) {
            ItemMeta meta = item.getItemMeta();
            
            if (meta.hasDisplayName()) {
                comp = meta.displayName();
                
                if (comp == null) {
                    comp = Utils.componentColor(meta.getDisplayName());
                }
            } else {
                try {
                    if (hasItemNameMethod != null && (boolean) hasItemNameMethod.invoke(meta)) {
                        if (itemNameMethod != null) {
                            comp = (Component) itemNameMethod.invoke(meta);
                        } else if (getItemNameMethod != null) {
                            String strName = (String) getItemNameMethod.invoke(meta);
                            if (strName != null) {
                                // The string form is parsed as ampersand legacy text, mirroring
                                // how getWeaponName serializes.
                                comp = SERIALIZER.deserialize(strName);
                            }
                        }
                    }
                } catch (Exception ignored) {}

                if (comp == null && meta.hasLocalizedName()) {
                    comp = Utils.componentColor(meta.getLocalizedName());
                }
            }
        }
        
        if (comp == null) {
            // When no name is found, a translatable key lets each client show the material in its
            // own language.
            comp = Component.translatable(item.getType().translationKey());
        }
        
        return comp.hoverEvent(item.asHoverEvent());
    }
}

/*
 * Announces a player's death on the Bukkit server. It drops deaths that fail the display, vanish,
 * world, cause and entity filters, logs the death, plays a sound, then builds a colored message
 * with placeholders, hover and click actions and a hoverable weapon item. onPlayerDeath drives the
 * flow: shouldCancel first, then in vanilla mode handleVanilla reuses the server's own text;
 * otherwise the message passes replacePlaceholders, deserialization, applyInteractions and weapon
 * replacement before broadcastFinal sends it. Killer and weapon names come from getKillerName,
 * formatMobName and getWeaponName, localized by getTranslation from the plugin's language setting,
 * and all behavior is steered by static Config flags.
 */
package net.zendevel.events;

import java.time.Duration;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Pattern;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextReplacementConfig;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;
import net.zendevel.DeathAnnouncer;
import net.zendevel.api.model.DeathLogEntry;
import net.zendevel.bukkit.commands.MainCommand;
import net.zendevel.bukkit.hooks.VanishHook;
import net.zendevel.config.Config;
import net.zendevel.config.Messages;
import net.zendevel.config.managers.ConfigManager;
import net.zendevel.discord.BroadcastDiscord;
import net.zendevel.proxy.SendMessages;
import net.zendevel.proxy.utils.UtilsProxy;
import net.zendevel.utils.EntityTranslations;
import net.zendevel.utils.PlaceholderContext;
import net.zendevel.utils.Utils;

import org.apache.commons.lang3.text.WordUtils;
import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;

public class PlayerDeath implements Listener {
    /**
     * Reads and writes '&'-prefixed legacy color codes, so text moves both ways between strings
     * and components.
     */
    private static final LegacyComponentSerializer SERIALIZER = LegacyComponentSerializer.legacyAmpersand();
    /**
     * Matches {item} or {weapon} in any letter case, so either token in a template is swapped for
     * the item component.
     */
    private static final Pattern WEAPON_PATTERN = Pattern.compile("(?i)\\{(item|weapon)}");
    /**
     * Fallback key into EntityTranslations when the configured language has no mob-name table.
     */
    private static final String DEFAULT_LANG = "en_us";

    /**
     * HIGHEST priority runs this after lower-priority listeners, so it sees their changes to the
     * event and its death message.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        if (shouldCancel(player, event)) {
            // Clearing the death message also stops the server's default broadcast for filtered
            // deaths.
            event.setDeathMessage(null);
            return;
        }

        EntityDamageEvent lastDamage = player.getLastDamageCause();
        // With no recorded damage the cause falls back to CUSTOM, so cause.name() and
        // normalizeCause always get a value.
        EntityDamageEvent.DamageCause cause = lastDamage != null ? lastDamage.getCause() : EntityDamageEvent.DamageCause.CUSTOM;
        String killerName = getKillerName(event);
        // A weapon exists only for a player killer; mob kills leave it null, so hasWeapon is false
        // and getWeaponName yields the empty-hands text.
        ItemStack weapon = player.getKiller() != null ? player.getKiller().getInventory().getItemInMainHand() : null;
        boolean hasWeapon = weapon != null && !weapon.getType().isAir();

        if (Config.soundEnabled) {
            if (Config.soundBroadcastToAll) {
                // Sound.valueOf throws if Config.soundType is not an exact Sound constant name,
                // which stops the rest of this handler.
                Bukkit.getOnlinePlayers().forEach(p -> p.playSound(p.getLocation(), Sound.valueOf(Config.soundType), 1f, 1f));
            } else {
                event.setDeathSound(Sound.valueOf(Config.soundType));
            }
        }

        if (ConfigManager.getConfig().getBoolean("death-log.enabled")) {
            // Deaths without a player killer get a fresh random UUID as killer id, so such entries
            // never share a killer id.
            DeathLogEntry log = new DeathLogEntry(
                    player.getUniqueId(),
                    player.getName(),
                    player.getKiller() != null ? player.getKiller().getUniqueId() : UUID.randomUUID(),
                    killerName != null ? killerName : getTranslation("Unknown", "Desconhecido", "Sconosciuto", "Desconocido"),
                    cause.name(),
                    getWeaponName(weapon),
                    "DEATH_ANNOUNCER"
            );
            DeathAnnouncer.getInstance().getDeathLogManager().addLog(log);
        }

        // Logging happens before this branch, so deaths are recorded in vanilla mode too.
        if (Config.vanillaMode) {
            handleVanilla(event, player, killerName, cause);
            return;
        }

        // The template is picked by the normalized cause key plus whether a killer name and a held
        // item exist; a zombie kill, for example, has a killer but no weapon.
        String rawMessage = Messages.get(normalizeCause(cause), killerName != null, hasWeapon);

        // Discord gets the raw template with the plain weapon name, before any hover or click data
        // is added.
        BroadcastDiscord.sendDiscordMessage(rawMessage, player, killerName, cause.name(), getWeaponName(weapon));

        // "{weapon}" is kept as-is so it can be swapped for the hoverable item component below
        String processed = replacePlaceholders(rawMessage, player, killerName, cause.name(), "{weapon}");
        Component component = SERIALIZER.deserialize(processed);

        // Hover and click are attached to the root component, so they cover the whole message.
        component = applyInteractions(component, player, cause, killerName, getWeaponName(weapon));

        // Without a held item no swap happens here, so any {weapon} text left in the template
        // stays as written.
        if (hasWeapon) {
            component = component.replaceText(TextReplacementConfig.builder()
                    .match(WEAPON_PATTERN)
                    .replacement(getItemComponent(weapon))
                    .build());
        }

        broadcastFinal(event, component, processed, weapon);
    }

    /**
     * Returns true when the announcement must be suppressed. Cheap checks run first; a null last
     * damage returns false early, so such deaths skip the cause and entity filters and are
     * announced.
     */
    private boolean shouldCancel(Player p, PlayerDeathEvent e) {
        boolean anyDisplayEnabled = Config.chatEnabled || Config.actionBarEnabled || Config.titleEnabled || Config.bossBarEnabled;
        if (!anyDisplayEnabled || e.isCancelled() || isVanish(p)) return true;
        
        // World names are lowercased before lookup, so the filter list must hold lowercase names
        // to match.
        if (Config.worldFiltersEnabled && !Config.worldFiltersList.contains(p.getWorld().getName().toLowerCase())) return true;
        
        EntityDamageEvent lastDamage = e.getEntity().getLastDamageCause();
        if (lastDamage == null) return false;
        
        EntityDamageEvent.DamageCause cause = lastDamage.getCause();
        // The raw enum name is tested, not normalizeCause's key, so FIRE_TICK must be listed
        // itself rather than through LAVA.
        if (Config.causeFiltersEnabled && !Config.causeFiltersList.contains(cause.name())) return true;
        
        if (Config.entityFiltersEnabled) {
            String entityName = "UNKNOWN";
            // A projectile counts as its shooter's type, e.g. a skeleton's arrow is checked as
            // SKELETON; a projectile without an entity shooter is checked as its own type.
            if (lastDamage instanceof EntityDamageByEntityEvent edbe) {
                Entity damager = edbe.getDamager();
                if (damager instanceof Projectile proj && proj.getShooter() instanceof Entity shooter) {
                    entityName = shooter.getType().name();
                } else {
                    entityName = damager.getType().name();
                }
            } else {
                // Non-entity damage reports the damaged entity's type, i.e. PLAYER, so the entity
                // list must include PLAYER for environmental deaths to show.
                entityName = lastDamage.getEntityType().name();
            }
            return !Config.entityFiltersList.contains(entityName);
        }
        return false;
    }

    /**
     * Starts from the server's own death message, treating null as empty, and uses the literal
     * "Vanilla" as weapon. Proxy mode forwards it and clears the local message; chatForceBroadcast
     * clears it and delivers to each channel itself.
     */
    private void handleVanilla(PlayerDeathEvent event, Player player, String killer, EntityDamageEvent.DamageCause cause) {
        String msg = event.getDeathMessage();
        msg = replacePlaceholders(msg != null ? msg : "", player, killer, cause.name(), "Vanilla");

        BroadcastDiscord.sendDiscordMessage(msg, player, killer, cause.name(), "Vanilla");

        if (Config.proxyMode) {
            SendMessages.sendDeathMessage(SERIALIZER.deserialize(msg));
            event.setDeathMessage(null);
        } else if (Config.chatForceBroadcast) {
            event.setDeathMessage(null);
            for (Player p : Bukkit.getOnlinePlayers()) {
                // Opted-out players in TOGGLED_PLAYERS are skipped only while toggling is allowed.
                if (Config.allowToggle && MainCommand.TOGGLED_PLAYERS.contains(p.getUniqueId())) continue;

                if (Config.chatEnabled) {
                    p.sendMessage(SERIALIZER.deserialize(msg));
                }
                if (Config.actionBarEnabled) {
                    p.sendActionBar(SERIALIZER.deserialize(msg));
                }
                if (Config.titleEnabled) {
                    // Title times are configured in ticks; one tick is 50 ms, so a fade-in of 10
                    // becomes 500 ms.
                    Title.Times times = Title.Times.times(Duration.ofMillis(Config.titleFadeIn * 50L), Duration.ofMillis(Config.titleStay * 50L), Duration.ofMillis(Config.titleFadeOut * 50L));
                    Title title = Title.title(Component.empty(), SERIALIZER.deserialize(msg), times);
                    p.showTitle(title);
                }
                if (Config.bossBarEnabled) {
                    BossBar bossBar = BossBar.bossBar(
                        SERIALIZER.deserialize(msg),
                        1.0f,
                        BossBar.Color.valueOf(Config.bossBarColor.toUpperCase()),
                        Utils.getBossBarOverlay(Config.bossBarStyle)
                    );
                    p.showBossBar(bossBar);
                    // Each player gets a separate bar, hidden after bossBarDuration seconds
                    // converted to ticks, e.g. 5 becomes 100.
                    Bukkit.getScheduler().runTaskLater(DeathAnnouncer.getInstance(), () -> p.hideBossBar(bossBar), Config.bossBarDuration * 20L);
                }
            }
            // The console gets one ANSI-colored copy after the player loop.
            Bukkit.getConsoleSender().sendMessage(UtilsProxy.translateColorsToANSI(msg));
        }
    }

    /**
     * Clears the server's own message, then sends comp through the proxy, or to every online
     * player's enabled channels plus the console.
     */
    private void broadcastFinal(PlayerDeathEvent event, Component comp, String raw, ItemStack weapon) {
        if (!Config.vanillaMode) {
            event.setDeathMessage(null);
        } else if (!Config.chatForceBroadcast) {
            // A plain string message cannot carry the item hover, so {weapon} becomes the
            // colorized weapon name.
            event.setDeathMessage(raw.replace("{weapon}", Utils.c(getWeaponName(weapon))));
            return;
        } else {
            event.setDeathMessage(null);
        }
        
        if (Config.proxyMode) {
            SendMessages.sendDeathMessage(comp);
        } else {
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (Config.allowToggle && MainCommand.TOGGLED_PLAYERS.contains(p.getUniqueId())) continue;

                if (Config.chatEnabled) {
                    p.sendMessage(comp);
                }
                if (Config.actionBarEnabled) {
                    p.sendActionBar(comp);
                }
                if (Config.titleEnabled) {
                    Title.Times times = Title.Times.times(Duration.ofMillis(Config.titleFadeIn * 50L), Duration.ofMillis(Config.titleStay * 50L), Duration.ofMillis(Config.titleFadeOut * 50L));
                    Title title = Title.title(Component.empty(), comp, times);
                    p.showTitle(title);
                }
                if (Config.bossBarEnabled) {
                    BossBar bossBar = BossBar.bossBar(
                        comp,
                        1.0f,
                        BossBar.Color.valueOf(Config.bossBarColor.toUpperCase()),
                        Utils.getBossBarOverlay(Config.bossBarStyle)
                    );
                    p.showBossBar(bossBar);
                    Bukkit.getScheduler().runTaskLater(DeathAnnouncer.getInstance(), () -> p.hideBossBar(bossBar), Config.bossBarDuration * 20L);
                }
            }
            // The console copy is re-serialized to legacy text, which drops hover and click data.
            Bukkit.getConsoleSender().sendMessage(UtilsProxy.translateColorsToANSI(SERIALIZER.serialize(comp)));
        }
    }

    /**
     * Prefers the credited player killer; otherwise uses the last entity damager, resolving
     * projectiles to an entity shooter. A projectile whose shooter is not an entity is named as
     * the projectile itself, e.g. an arrow; non-entity deaths return null.
     */
    private String getKillerName(PlayerDeathEvent event) {
        Player killer = event.getEntity().getKiller();
        if (killer != null) return killer.getName();
        
        if (event.getEntity().getLastDamageCause() instanceof EntityDamageByEntityEvent edbe) {
            Entity damager = edbe.getDamager();
            if (damager instanceof Projectile proj && proj.getShooter() instanceof Entity shooter) {
                return shooter instanceof Player p ? p.getName() : formatMobName(shooter);
            }
            return damager instanceof Player p ? p.getName() : formatMobName(damager);
        }
        return null;
    }

    /**
     * Custom display names are serialized back to '&' codes; otherwise the material name is spaced
     * and title-cased, e.g. DIAMOND_SWORD becomes "Diamond Sword".
     */
    private String getWeaponName(ItemStack item) {
        if (item == null || item.getType().isAir()) {
            return getTranslation("Empty hands", "M\u00e3os vazias", "Mani vuote", "Manos vacias");
        }
        if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
            return SERIALIZER.serialize(Objects.requireNonNull(item.getItemMeta().displayName()));
        }
        return WordUtils.capitalizeFully(item.getType().name().replace("_", " "));
    }

    /**
     * Custom names keep their colors; otherwise a translatable key lets each client show the item
     * name in its own language, and the hover shows the item tooltip.
     */
    private Component getItemComponent(ItemStack item) {
        return (item.hasItemMeta() && item.getItemMeta().hasDisplayName() ? Utils.componentColor(item.getItemMeta().getDisplayName()) : Component.translatable(item.getType().translationKey()))
                .hoverEvent(item.asHoverEvent());
    }

    /**
     * Arguments are English, Portuguese, Italian, Spanish in that order and at least four are
     * needed. Matching is by substring, e.g. a language containing "_br" picks index 1; anything
     * unmatched gets English.
     */
    private static String getTranslation(String... translations) {
        String lang = DeathAnnouncer.getInstance().getLanguage().toLowerCase();
        if (lang.contains("_pt") || lang.contains("_br")) return translations[1];
        if (lang.contains("_it")) return translations[2];
        if (lang.contains("_es")) return translations[3];
        return translations[0];
    }

    /**
     * A null killer becomes the localized "Unknown" text, and the result is colorized by Utils.c
     * before return.
     */
    public static String replacePlaceholders(String msg, Player p, String killer, String cause, String weapon) {
        String unknown = getTranslation("Unknown", "Desconhecido", "Sconosciuto", "Desconocido");
        String finalKiller = killer != null ? killer : unknown;
        
        String applied = PlaceholderContext.create()
            .player(p)
            .death(finalKiller, weapon, cause)
            .apply(msg);
            
        return Utils.c(applied);
    }

    private Component applyInteractions(Component comp, Player p, EntityDamageEvent.DamageCause cause, String killerName, String weaponName) {
        String unknown = getTranslation("Unknown", "Desconhecido", "Sconosciuto", "Desconocido");
        PlaceholderContext ctx = PlaceholderContext.create()
            .player(p)
            .death(killerName != null ? killerName : unknown, weaponName, cause.name());
            
        if (Config.hoverEnabled) {
            Component hover = Component.empty();
            // Lines are joined with a newline between them and none after the last, so three lines
            // get two newlines.
            for (int i = 0; i < Config.hoverLines.size(); i++) {
                String line = Config.hoverLines.get(i);
                String processed = Utils.c(ctx.apply(line));
                hover = hover.append(SERIALIZER.deserialize(processed));
                if (i < Config.hoverLines.size() - 1) {
                    hover = hover.append(Component.newline());
                }
            }
            comp = comp.hoverEvent(hover);
        }
        
        if (Config.clickEnabled) {
            // The click value gets placeholders but is not colorized.
            String click = ctx.apply(Config.clickValue);
            // ClickEvent.Action.valueOf throws if the configured action name is not a constant.
            comp = comp.clickEvent(ClickEvent.clickEvent(
                ClickEvent.Action.valueOf(Config.clickAction.toUpperCase()), 
                click
            ));
        }
        
        return comp;
    }

    // Maps related damage causes onto the message keys used in the messages file
    private String normalizeCause(EntityDamageEvent.DamageCause cause) {
        return switch (cause) {
            case FIRE, FIRE_TICK -> "LAVA";
            case ENTITY_ATTACK, ENTITY_SWEEP_ATTACK -> "ENTITY_ATTACK";
            case ENTITY_EXPLOSION, BLOCK_EXPLOSION -> "EXPLOSION";
            case KILL -> "SUICIDE";
            default -> cause.name();
        };
    }

    /**
     * A custom name wins; otherwise the language setting is stripped of "messages_" and ".yml" and
     * short codes widened, e.g. "messages_br.yml" becomes "br" then "pt_br". Missing tables fall
     * back to en_us, then to the formatted enum name.
     */
    private String formatMobName(Entity entity) {
        if (entity.getCustomName() != null) return entity.getCustomName();
        
        String lang = DeathAnnouncer.getInstance().getLanguage().toLowerCase().replace("messages_", "").replace(".yml", "");
        lang = switch(lang) {
            case "br" -> "pt_br";
            case "pt" -> "pt_pt";
            case "es" -> "es_es";
            case "it" -> "it_it";
            default -> lang;
        };
        
        Map<EntityType, String> map = EntityTranslations.translations.getOrDefault(lang, EntityTranslations.translations.get(DEFAULT_LANG));
        if (map == null) return EntityTranslations.formatEnumName(entity.getType().name());
        return map.getOrDefault(entity.getType(), EntityTranslations.formatEnumName(entity.getType().name()));
    }

    /**
     * VanishHook is consulted only while the vanish plugin is enabled, so it is never called
     * without it.
     */
    private boolean isVanish(Player p) {
        return Bukkit.getPluginManager().isPluginEnabled("SuperVanish") && VanishHook.isPlayerVanished(p);
    }
}

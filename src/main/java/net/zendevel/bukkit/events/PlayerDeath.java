/*
 * Gathers combat details as a fight happens and uses them when a player dies to build, decorate
 * and send a death message. Projectile launches store their start point by projectile id.
 * Player-damage events turn that into a per-victim shot distance and record mace fall heights, and
 * resurrections count totem pops. The death handler takes the distance, resets the totem and mace
 * trackers and computes an assist from the DamageTracker history. It then follows either the
 * vanilla-message path or the custom-message path, and ends with killstreaks, the damage recap and
 * clearing that history. The two static concurrent maps keyed by UUID are the state shared between
 * handlers.
 */
package net.zendevel.bukkit.events;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextReplacementConfig;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.zendevel.DeathAnnouncer;
import net.zendevel.api.DeathAnnouncerAPI;
import net.zendevel.api.DeathMessageResult;
import net.zendevel.api.model.DeathContext;
import net.zendevel.api.model.DeathLogEntry;
import net.zendevel.bukkit.tracking.DamageTracker;
import net.zendevel.bukkit.tracking.KillstreakManager;
import net.zendevel.bukkit.tracking.MaceTracker;
import net.zendevel.bukkit.tracking.TotemTracker;
import net.zendevel.core.config.Config;
import net.zendevel.core.config.Messages;
import net.zendevel.core.discord.BroadcastDiscord;
import net.zendevel.proxy.SendMessages;
import net.zendevel.proxy.utils.UtilsProxy;
import net.zendevel.utils.EntityTranslations;
import net.zendevel.utils.InventorySerializer;
import net.zendevel.utils.PlaceholderContext;
import net.zendevel.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.inventory.ItemStack;

/**
 * The three tracking handlers run at MONITOR and skip cancelled events, so they only record what
 * actually happened; the death handler runs at HIGHEST because it changes the event's message and
 * sound.
 */
public class PlayerDeath implements Listener {

    /**
     * Turns '&' colour codes into Adventure components; it is used for death messages, hover
     * lines, proxy messages and recap lines alike.
     */
    private static final LegacyComponentSerializer SERIALIZER = LegacyComponentSerializer.legacyAmpersand();
    /**
     * Matches {item} or {weapon} in any letter case; these tokens are swapped for the held-item
     * component after the message text has become a component.
     */
    private static final Pattern WEAPON_PATTERN = Pattern.compile("(?i)\\{(item|weapon)}");
    /**
     * Fallback key into EntityTranslations.translations when the configured language has no entity
     * map.
     */
    private static final String DEFAULT_LANG = "en_us";
    /**
     * Launch point of each projectile, keyed by the projectile's UUID; onCombatDamage removes an
     * entry when that projectile hits a player.
     */
    private static final Map<UUID, Location> projectileLaunchLocations = new ConcurrentHashMap<>();
    /**
     * Distance of the latest projectile hit on each victim, written by onCombatDamage and removed
     * by onPlayerDeath on every death that passes the filter.
     */
    private static final Map<UUID, Double> victimProjectileDistances = new ConcurrentHashMap<>();

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onProjectileLaunch(ProjectileLaunchEvent event) {
        Projectile proj = event.getEntity();
        // The location is captured at launch, so the distance measured later is from the firing
        // point, not from wherever the shooter has moved.
        projectileLaunchLocations.put(proj.getUniqueId(), proj.getLocation());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onCombatDamage(EntityDamageByEntityEvent event) {
        // Only player victims are tracked; damage to mobs leaves both maps untouched.
        if (!(event.getEntity() instanceof Player)) return;
        Player victim = (Player) event.getEntity();
        
        // Handle Projectile Distance
        if (event.getDamager() instanceof Projectile) {
            Projectile proj = (Projectile) event.getDamager();
            // remove() uses up the launch point, so a later hit by the same projectile falls back
            // to the shooter's current position.
            Location launchLoc = projectileLaunchLocations.remove(proj.getUniqueId());
            double dist = -1;
            // Location.distance throws when the two worlds differ, so the distance is only
            // measured within the victim's world.
            if (launchLoc != null && launchLoc.getWorld() != null && launchLoc.getWorld().equals(victim.getWorld())) {
                dist = launchLoc.distance(victim.getLocation());
            } else if (proj.getShooter() instanceof Entity shooter && isEntitySafe(shooter) && shooter.getWorld().equals(victim.getWorld())) {
                // Fallback when no launch point was recorded: the shooter's current position is
                // used instead, and only if its region may be read from this thread.
                try { dist = shooter.getLocation().distance(victim.getLocation()); } catch (Throwable ignored) {}
            }
            // dist stays -1 when neither location is usable, and a zero distance is dropped too; a
            // later hit overwrites an earlier one, so the last shot counts.
            if (dist > 0) victimProjectileDistances.put(victim.getUniqueId(), dist);
        }

        // Handle Mace Smash
        if (event.getDamager() instanceof LivingEntity) {
            LivingEntity attacker = (LivingEntity) event.getDamager();
            try {
                ItemStack weapon = attacker.getEquipment() != null ? attacker.getEquipment().getItemInMainHand() : null;
                // Comparing the material name as text avoids referring to a MACE constant
                // directly.
                if (weapon != null && weapon.getType().name().equalsIgnoreCase("MACE")) {
                    float fallDistance = attacker.getFallDistance();
                    // The attacker's fall distance at the moment of the hit is the smash height;
                    // falls under one block are not recorded.
                    if (fallDistance >= 1.0f) {
                        MaceTracker.recordSmash(victim.getUniqueId(), fallDistance);
                    }
                }
            } catch (Throwable ignored) {}
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onTotemPop(EntityResurrectEvent event) {
        if (event.getEntity() instanceof Player) {
            // Each resurrection adds to the player's pop count, which TotemTracker.reset hands
            // back and clears when the player dies.
            TotemTracker.recordPop(event.getEntity().getUniqueId());
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        // A filtered death only loses its message; the handler returns before any tracker is
        // reset, logged or cleared.
        if (DeathFilter.shouldCancel(player, event)) {
            event.setDeathMessage(null);
            return;
        }

        EntityDamageEvent lastDamage = player.getLastDamageCause();
        // With no recorded last damage, CUSTOM is used, which normalizeCause passes through
        // unchanged.
        EntityDamageEvent.DamageCause cause = lastDamage != null ? lastDamage.getCause() : EntityDamageEvent.DamageCause.CUSTOM;
        String killerName = getKillerName(event);
        
        // reset returns the pops gathered since the last death and clears them in one step.
        int totems = TotemTracker.reset(player.getUniqueId());
        double distance = -1;
        // The stored distance is used only when the death came from a projectile; otherwise it is
        // thrown away so an old shot cannot show up on a later, unrelated death.
        if (cause == EntityDamageEvent.DamageCause.PROJECTILE || (lastDamage instanceof EntityDamageByEntityEvent edbe && edbe.getDamager() instanceof Projectile)) {
            Double recordedDist = victimProjectileDistances.remove(player.getUniqueId());
            if (recordedDist != null) distance = recordedDist;
        } else {
            victimProjectileDistances.remove(player.getUniqueId());
        }

        Player killer = player.getKiller();
        ItemStack weapon = null;
        // The weapon is whatever the credited player killer holds at the moment of death, not
        // necessarily the item that dealt the blow.
        if (killer != null && isEntitySafe(killer)) {
            try { weapon = killer.getInventory().getItemInMainHand(); } catch (Throwable ignored) {}
        }
        // hasWeapon is false both for no killer and for an empty (air) hand.
        boolean hasWeapon = weapon != null && !weapon.getType().isAir();

        double maceHeight = MaceTracker.reset(player.getUniqueId());
        boolean isMace = weapon != null && weapon.getType().name().equalsIgnoreCase("MACE");
        // -1 means no smash. For example, a recorded 12.4-block fall is dropped if the killer now
        // holds a sword, and kept as 12.4 only if they hold a mace.
        if (!isMace || maceHeight < 1.0) maceHeight = -1;

        // Computed here because DamageTracker history is cleared at the end of this handler.
        AssistResult assist = calculateAssist(player, killerName);

        // Sound and log entry are handled the same way on both the vanilla and the custom path.
        handleDeathSound(player, event);
        handleDeathLogging(player, killerName, cause, weapon, distance);

        if (Config.vanillaMode) {
            // The vanilla path still runs the killstreak, the recap and the history clearing in
            // the same order as the custom path below.
            handleVanilla(event, player, killerName, cause, distance, totems, maceHeight, assist);
            handleKillstreak(player);
            sendDamageRecap(player);
            DamageTracker.clearHistory(player.getUniqueId());
            return;
        }

        // A registered provider's message takes precedence, then a conditional message; the generic
        // message is chosen by normalized cause, whether a killer name exists and whether the killer
        // held a non-air item.
        DeathMessageResult provided = DeathAnnouncerAPI.call(new DeathContext(player, killer, killerName, cause, weapon));
        String rawMessage = provided != null ? provided.getMessage() : Messages.getConditionalMessage(player, killer, normalizeCause(cause));
        if (rawMessage == null) {
            // normalizeCause merges related causes (for example FIRE and FIRE_TICK) so they share
            // one message key.
            rawMessage = Messages.get(normalizeCause(cause), killerName != null, hasWeapon);
        }

        String weaponName = WeaponParser.getWeaponName(weapon, getTranslation("Empty hands", "Mãos vazias", "Mani vuote", "Manos vacias"));
        // Discord receives the raw template and fills it in with its own arguments, separately
        // from the chat version below.
        BroadcastDiscord.sendDiscordMessage(rawMessage, player, killerName, cause.name(), weaponName, distance, totems, maceHeight, assist);
        // The literal "{weapon}" is passed as the weapon value so the token is still there after
        // placeholder replacement and can become a hoverable item component below.
        String processed = replacePlaceholders(rawMessage, player, killerName, cause.name(), "{weapon}", distance, totems, maceHeight, assist);
        Component component = SERIALIZER.deserialize(processed);
        // Hover and click apply to the whole message component, before the weapon token is swapped
        // out.
        component = applyInteractions(component, player, cause, killerName, weaponName);

        // The item component replaces every {item} or {weapon} match, but only when a non-air item
        // was held.
        if (hasWeapon) {
            component = component.replaceText(TextReplacementConfig.builder()
                .match(WEAPON_PATTERN)
                .replacement(WeaponParser.getItemComponent(weapon))
                .build());
        }

        // Both the component and the plain processed string are passed on so the broadcaster can
        // use either form.
        DeathBroadcaster.broadcast(event, component, processed, weaponName);
        
        handleKillstreak(player);
        // The recap reads the damage history, so it must run before clearHistory below.
        sendDamageRecap(player);

        DamageTracker.clearHistory(player.getUniqueId());
    }

    /**
     * Picks the online player, other than the victim and the killer, who dealt the most tracked
     * damage, and reports that player only if their share of all tracked damage reaches
     * Config.assistMinPercentage. For example, with killer 12, player B 6 and a zombie 2, the
     * total is 20 and B has 30%; with a 25% minimum this returns (B, 30), with a 35% minimum it
     * returns null.
     */
    private AssistResult calculateAssist(Player victim, String killerName) {
        if (!Config.assistEnabled) return null;
        
        List<DamageTracker.DamageRecord> records = DamageTracker.getRecentDamage(victim.getUniqueId());
        if (records == null || records.isEmpty()) return null;

        // The total includes every record, even from the killer, mobs and unnamed sources, so the
        // percentage is a share of all damage taken.
        double totalDamage = records.stream().mapToDouble(DamageTracker.DamageRecord::getAmount).sum();
        if (totalDamage <= 0) return null;

        Map<String, Double> damageBySource = new HashMap<>();
        
        for (DamageTracker.DamageRecord record : records) {
            String source = record.getSourceName();
            if (source == null) continue;
            // Records from the same source name are summed across the tracked time window.
            damageBySource.put(source, damageBySource.getOrDefault(source, 0.0) + record.getAmount());
        }

        String topAssister = null;
        double maxAssistDamage = 0;

        for (Map.Entry<String, Double> entry : damageBySource.entrySet()) {
            String source = entry.getKey();
            double damage = entry.getValue();

            // Skip invalid entries
            if (source == null || source.trim().isEmpty()) continue;

            // Must not be the victim (sanity check)
            if (source.equalsIgnoreCase(victim.getName())) continue;

            // Must not be the killer
            if (killerName != null && source.equalsIgnoreCase(killerName)) continue;

            // Must be a player (not a mob)
            if (Bukkit.getPlayerExact(source) == null) continue;

            // Strict greater-than means that on a tie the first entry met wins, and HashMap
            // iteration order decides which one that is.
            if (damage > maxAssistDamage) {
                maxAssistDamage = damage;
                topAssister = source;
            }
        }

        if (topAssister != null) {
            // The share is rounded to the nearest whole number: 6 of 19 is 31.58%, which becomes
            // 32.
            int percent = (int) Math.round((maxAssistDamage / totalDamage) * 100.0);
            if (percent >= Config.assistMinPercentage) {
                return new AssistResult(topAssister, percent);
            }
        }

        return null;
    }

    /**
     * Fills a template in fixed steps: the shared PlaceholderContext tokens, then distance,
     * totems, mace height and assist, then PlaceholderAPI for the killer and for the victim, and
     * finally colour translation. Each of the four extras either fills its own token or, when the
     * token is missing and the value applies, is appended to the end as a suffix.
     */
    public static String replacePlaceholders(String msg, Player p, String killer, String cause, String weapon, double distance, int totems, double maceHeight, AssistResult assist) {
        String unknown = getTranslation("Unknown", "Desconhecido", "Sconosciuto", "Desconocido");
        // A null or empty killer becomes the translated word for unknown, so {killer} is never
        // left blank.
        String finalKiller = (killer != null && !killer.isEmpty()) ? killer : unknown;
        String applied = PlaceholderContext.create().player(p).death(finalKiller, weapon, cause).apply(msg);
        String distStr = distance > 0 ? String.format(Locale.US, "%.1f", distance) : "0";
        // Without a {distance} token, a sniper suffix such as " &8(§e🏹 42.4m&8)" is appended for
        // shots at or beyond the configured minimum; the "m&8)" check keeps a template that
        // already ends like that suffix from getting a second one.
        if (applied.contains("{distance}")) applied = applied.replace("{distance}", distStr);
        else if (Config.sniperShotEnabled && distance > 0 && !applied.contains("m&8)") && distance >= Config.sniperShotMinDistance) applied += String.format(Locale.US, " &8(§e🏹 %.1fm&8)", distance);

        applied = applied.replace("{totems}", String.valueOf(totems));
        String totemSuffix = "";
        if (totems > 0) {
            // Exactly one pop uses the singular template and two or more use the plural one; both
            // fall back to the built-in defaults.
            String template = totems == 1 ? Messages.getString("totem-suffix.single", " &7após estourar &6{totems} &7totem!") : Messages.getString("totem-suffix.multiple", " &7após estourar &6{totems} &7totens!");
            totemSuffix = template.replace("{totems}", String.valueOf(totems));
        }
        if (applied.contains("{totem_suffix}")) applied = applied.replace("{totem_suffix}", totemSuffix);
        else if (totems > 0) applied += totemSuffix;

        // Heights are rounded to whole blocks, so 12.6 becomes "13"; the -1 sentinel becomes "0".
        String maceHeightStr = maceHeight >= 1.0 ? String.valueOf(Math.round(maceHeight)) : "0";
        applied = applied.replace("{mace_height}", maceHeightStr);
        String maceSuffix = "";
        if (maceHeight >= 1.0) {
            String template = Messages.getString("mace-smash.suffix", " &8(&c🔨 Esmagado de {height} blocos de altura!&8)");
            maceSuffix = template.replace("{height}", maceHeightStr);
        }
        if (applied.contains("{mace_suffix}")) applied = applied.replace("{mace_suffix}", maceSuffix);
        else if (maceHeight >= 1.0) applied += maceSuffix;

        String assisterName = assist != null ? assist.assisterName() : "";
        String assistPercentStr = assist != null ? String.valueOf(assist.percent()) : "0";
        applied = applied.replace("{assister}", assisterName);
        applied = applied.replace("{assist_percent}", assistPercentStr);

        String assistSuffix = "";
        if (assist != null) {
            String template = Messages.getString("assist-suffix", " &8(&bAssist: &f{assister} &7[{percent}%]&8)");
            // The assist template accepts both {percent} and {assist_percent} for the share.
            assistSuffix = template.replace("{assister}", assisterName).replace("{percent}", assistPercentStr).replace("{assist_percent}", assistPercentStr);
        }
        if (applied.contains("{assist_suffix}")) applied = applied.replace("{assist_suffix}", assistSuffix);
        else if (assist != null) applied += assistSuffix;

        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            if (killer != null && !killer.trim().isEmpty() && applied.contains("%killer_")) {
                Player killerPlayer = Bukkit.getPlayerExact(killer);
                if (killerPlayer != null) {
                    // Each %killer_xxx% is rewritten as %xxx% and resolved against the killer, so
                    // %killer_player_health% gives the killer's health; this only works while the
                    // killer is online under that exact name.
                    Matcher m = Pattern.compile("%killer_([a-zA-Z0-9_]+)%").matcher(applied);
                    StringBuilder sb = new StringBuilder();
                    while (m.find()) {
                        String innerPapi = "%" + m.group(1) + "%";
                        String parsed = PlaceholderAPI.setPlaceholders(killerPlayer, innerPapi);
                        // quoteReplacement stops '$' or '\' in the resolved text from being read
                        // as group references.
                        m.appendReplacement(sb, Matcher.quoteReplacement(parsed));
                    }
                    m.appendTail(sb);
                    applied = sb.toString();
                }
            }
            // Placeholders still left are then resolved against the victim.
            applied = PlaceholderAPI.setPlaceholders(p, applied);
        }
        return Utils.c(applied);
    }

    public static String replacePlaceholders(String msg, Player p, String killer, String cause, String weapon, double distance, int totems, double maceHeight) {
        // Passing null for the assist leaves {assister} empty and {assist_percent} as "0", and
        // adds no assist suffix.
        return replacePlaceholders(msg, p, killer, cause, weapon, distance, totems, maceHeight, null);
    }

    public static String replacePlaceholders(String msg, Player p, String killer, String cause, String weapon) {
        // -1, 0 and -1 are the "none" values: no distance, no totems and no mace smash, so no
        // suffixes are added.
        return replacePlaceholders(msg, p, killer, cause, weapon, -1, 0, -1, null);
    }

    /**
     * Uses the server's own death message as the template and sends it out one of three ways. In
     * proxy mode it is relayed through the proxy and suppressed locally. With forced broadcast,
     * the event message is cleared and the text is sent to players directly and to the console
     * with ANSI colours. Otherwise the filled text simply replaces the event's message.
     */
    private void handleVanilla(PlayerDeathEvent event, Player player, String killer, EntityDamageEvent.DamageCause cause, double distance, int totems, double maceHeight, AssistResult assist) {
        String msg = event.getDeathMessage();
        // A null vanilla message is treated as an empty template, so placeholder suffixes can
        // still appear.
        msg = replacePlaceholders(msg != null ? msg : "", player, killer, cause.name(), "Vanilla", distance, totems, maceHeight, assist);
        BroadcastDiscord.sendDiscordMessage(msg, player, killer, cause.name(), "Vanilla", distance, totems, maceHeight, assist);
        if (Config.proxyMode) { SendMessages.sendDeathMessage(SERIALIZER.deserialize(msg)); event.setDeathMessage(null); } 
        else if (Config.chatForceBroadcast) { event.setDeathMessage(null); DeathBroadcaster.sendToPlayers(SERIALIZER.deserialize(msg)); Bukkit.getConsoleSender().sendMessage(UtilsProxy.translateColorsToANSI(msg)); } 
        else event.setDeathMessage(msg);
    }
    
    private void handleDeathLogging(Player player, String killerName, EntityDamageEvent.DamageCause cause, ItemStack weapon, double distance) {
        if (!Config.deathLogEnabled) return;
        String unknownTranslation = getTranslation("Unknown", "Desconhecido", "Sconosciuto", "Desconocido");
        String weaponName = WeaponParser.getWeaponName(weapon, getTranslation("Empty hands", "Mãos vazias", "Mani vuote", "Manos vacias"));
        UUID killerId = null;
        try { if (player.getKiller() != null) killerId = player.getKiller().getUniqueId(); } catch (Throwable ignored) {}
        // Inventory data is serialized only when enabled; null means none was saved.
        String invData = Config.deathLogSaveInventory ? InventorySerializer.serialize(player) : null;
        Location loc = player.getLocation();
        // With no player killer, a newly generated UUID fills the killer id slot; a missing world
        // name is stored as "world", and the position is kept in block coordinates.
        DeathLogEntry log = new DeathLogEntry(player.getUniqueId(), player.getName(), killerId != null ? killerId : UUID.randomUUID(), killerName != null ? killerName : unknownTranslation, cause.name(), weaponName, "DEATH_ANNOUNCER", System.currentTimeMillis(), loc.getWorld() != null ? loc.getWorld().getName() : "world", loc.getBlockX(), loc.getBlockY(), loc.getBlockZ(), invData, distance);
        DeathAnnouncer.getInstance().getDeathLogManager().addLog(log);
    }

    private void handleDeathSound(Player player, PlayerDeathEvent event) {
        if (!Config.soundEnabled) return;
        try {
            // valueOf throws for a name that is not a Sound constant; the outer catch then means
            // no sound is played and nothing is reported.
            Sound sound = Sound.valueOf(Config.soundType);
            if (Config.soundBroadcastToAll) {
                // Each online player hears the sound at their own location, and players whose
                // region cannot be touched from this thread are skipped.
                for (Player p : Bukkit.getOnlinePlayers()) { try { if (isEntitySafe(p)) p.playSound(p.getLocation(), sound, 1f, 1f); } catch (Throwable ignored) {} }
            } else event.setDeathSound(sound);
        } catch (Throwable ignored) {}
    }

    private void handleKillstreak(Player player) {
        // Any failure inside is swallowed, so a killstreak error never stops the message or the
        // recap that follow.
        if (!Config.killstreakEnabled) return;

        try {
            // Victim streak ends
            int victimStreak = KillstreakManager.resetStreak(player.getUniqueId());

            // Killer streak increments
            Player killer = player.getKiller();
            if (killer != null) {
                // The killer's streak goes up by one and the new value is checked for an
                // announcement right away.
                int killerStreak = KillstreakManager.incrementStreak(killer.getUniqueId());
                KillstreakManager.checkAndAnnounceStreak(killer, killerStreak);
                
                // Shutdown logic
                if (Config.killstreakAnnounceShutdown && victimStreak >= Config.killstreakShutdownMinStreak) {
                    // The shutdown check uses the victim's streak from just before resetStreak
                    // cleared it, so a victim on a 5-kill streak with a minimum of 3 triggers it.
                    KillstreakManager.checkAndAnnounceShutdown(player, killer, victimStreak);
                }
            } else {
                // If killed by environment, still check for shutdown
                if (Config.killstreakAnnounceShutdown && victimStreak >= Config.killstreakShutdownMinStreak) {
                    // Deaths with no player killer can still end a streak; null marks that no
                    // player made the kill.
                    KillstreakManager.checkAndAnnounceShutdown(player, null, victimStreak);
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Sends only the victim a per-source breakdown of the tracked damage, one line per source,
     * between a header and a blank line.
     */
    private void sendDamageRecap(Player player) {
        if (!Config.damageRecapEnabled) return;

        List<DamageTracker.DamageRecord> records = DamageTracker.getRecentDamage(player.getUniqueId());
        if (records.isEmpty()) return;

        double totalDamage = records.stream().mapToDouble(DamageTracker.DamageRecord::getAmount).sum();
        if (totalDamage <= 0) return;

        Map<String, Double> damageBySource = new HashMap<>();
        Map<String, Boolean> isCustomSource = new HashMap<>();
        for (DamageTracker.DamageRecord record : records) {
            String source = record.getSourceName();
            damageBySource.put(source, damageBySource.getOrDefault(source, 0.0) + record.getAmount());
            // The custom-name flag comes from the last record of each source, and custom names are
            // printed exactly as recorded.
            isCustomSource.put(source, record.isCustomName());
        }

        int trackSeconds = Config.damageRecapTrackDuration;
        String rawHeader = Messages.getString("damage-recap.header", "\n&c&lCombat Recap &7(Last {time}s):");
        String rawLine = Messages.getString("damage-recap.line", "&7- &e{source}&7: &c{damage} HP &8({percentage}%)");

        player.sendMessage(SERIALIZER.deserialize(Utils.c(rawHeader.replace("{time}", String.valueOf(trackSeconds)))));

        for (Map.Entry<String, Double> entry : damageBySource.entrySet()) {
            double amount = entry.getValue();
            // For example, 6.25 of 20 total damage prints as "6.3 HP (31%)", since %.0f rounds
            // 31.25 to 31.
            double percentage = (amount / totalDamage) * 100.0;
            String source = entry.getKey();
            boolean isCustom = isCustomSource.getOrDefault(source, false);
            
            // Format the source name unless it is a custom name
            String formattedSource = isCustom ? source : EntityTranslations.formatEnumName(source);
            
            String line = rawLine
                .replace("{source}", formattedSource)
                .replace("{damage}", String.format(Locale.US, "%.1f", amount))
                .replace("{percentage}", String.format(Locale.US, "%.0f", percentage));

            player.sendMessage(SERIALIZER.deserialize(Utils.c(line)));
        }
        player.sendMessage(SERIALIZER.deserialize(Utils.c("")));
    }

    /**
     * Picks a name in order of priority: the credited player killer, then the shooter of a killing
     * projectile, then the direct damager. Mobs are named through formatMobName, and null is
     * returned only when the last damage did not come from an entity.
     */
    private String getKillerName(PlayerDeathEvent event) {
        Player player = event.getEntity();
        Player killer = null;
        try { killer = player.getKiller(); } catch (Throwable ignored) {}
        if (killer != null) { try { return killer.getName(); } catch (Throwable ignored) {} }
        if (player.getLastDamageCause() instanceof EntityDamageByEntityEvent edbe) {
            Entity damager = edbe.getDamager();
            if (damager instanceof Projectile proj) {
                // A projectile whose shooter is not an entity falls through, so the projectile
                // itself is named on the next line.
                try { if (proj.getShooter() instanceof Entity shooter) return shooter instanceof Player p ? p.getName() : formatMobName(shooter); } catch (Throwable ignored) {}
            }
            if (damager != null) return damager instanceof Player p ? p.getName() : formatMobName(damager);
        }
        return null;
    }

    /**
     * Arguments are positional: English, Portuguese, Italian, Spanish, and all four must be given.
     * Any language string without one of the listed substrings gets the English text.
     */
    private static String getTranslation(String... translations) {
        String lang = DeathAnnouncer.getInstance().getLanguage().toLowerCase();
        if (lang.contains("_pt") || lang.contains("_br")) return translations[1];
        if (lang.contains("_it")) return translations[2];
        if (lang.contains("_es")) return translations[3];
        return translations[0];
    }

    private Component applyInteractions(Component comp, Player p, EntityDamageEvent.DamageCause cause, String killerName, String weaponName) {
        String unknown = getTranslation("Unknown", "Desconhecido", "Sconosciuto", "Desconocido");
        PlaceholderContext ctx = PlaceholderContext.create().player(p).death(killerName != null ? killerName : unknown, weaponName, cause.name());
        if (Config.hoverEnabled) {
            Component hover = Component.empty();
            // Hover lines are filled with the same death context, coloured, and joined by newlines
            // with no newline after the last one.
            for (int i = 0; i < Config.hoverLines.size(); i++) { String line = Config.hoverLines.get(i); String processed = Utils.c(ctx.apply(line)); hover = hover.append(SERIALIZER.deserialize(processed)); if (i < Config.hoverLines.size() - 1) hover = hover.append(Component.newline()); }
            comp = comp.hoverEvent(hover);
        }
        if (Config.clickEnabled) {
            String click = ctx.apply(Config.clickValue);
            // An unknown action leaves the message without a click event; CHANGE_PAGE needs the
            // processed value to parse as an integer.
            switch (Config.clickAction.toUpperCase()) { case "COPY_TO_CLIPBOARD" -> comp = comp.clickEvent(ClickEvent.copyToClipboard(click)); case "OPEN_URL" -> comp = comp.clickEvent(ClickEvent.openUrl(click)); case "RUN_COMMAND" -> comp = comp.clickEvent(ClickEvent.runCommand(click)); case "SUGGEST_COMMAND" -> comp = comp.clickEvent(ClickEvent.suggestCommand(click)); case "CHANGE_PAGE" -> comp = comp.clickEvent(ClickEvent.changePage(Integer.parseInt(click))); }
        }
        return comp;
    }

    private String normalizeCause(EntityDamageEvent.DamageCause cause) {
        // Example: FIRE_TICK maps to "LAVA" and KILL to "SUICIDE"; any cause not listed keeps its
        // own enum name.
        return switch (cause) { case FIRE, FIRE_TICK -> "LAVA"; case ENTITY_ATTACK, ENTITY_SWEEP_ATTACK -> "ENTITY_ATTACK"; case ENTITY_EXPLOSION, BLOCK_EXPLOSION -> "EXPLOSION"; case KILL -> "SUICIDE"; default -> cause.name(); };
    }

    /**
     * A non-empty custom name wins; otherwise the entity type is looked up in the language map,
     * then in the en_us map, and finally the formatted enum name is used.
     */
    private String formatMobName(Entity entity) {
        if (entity == null) return getTranslation("Unknown", "Desconhecido", "Sconosciuto", "Desconocido");
        if (isEntitySafe(entity)) { try { String custom = entity.getCustomName(); if (custom != null && !custom.isEmpty()) return custom; } catch (Throwable ignored) {} }
        String lang = DeathAnnouncer.getInstance().getLanguage().toLowerCase().replace("messages_", "").replace(".yml", "");
        // Short codes are widened to full locale keys, so "messages_br.yml" becomes "br" and then
        // "pt_br".
        lang = switch (lang) { case "br" -> "pt_br"; case "pt" -> "pt_pt"; case "es" -> "es_es"; case "it" -> "it_it"; default -> lang; };
        EntityType type = null; try { type = entity.getType(); } catch (Throwable ignored) {}
        if (type == null) return getTranslation("Unknown", "Desconhecido", "Sconosciuto", "Desconocido");
        Map<EntityType, String> map = EntityTranslations.translations.getOrDefault(lang, EntityTranslations.translations.get(DEFAULT_LANG));
        if (map == null) return EntityTranslations.formatEnumName(type.name());
        return map.getOrDefault(type, EntityTranslations.formatEnumName(type.name()));
    }

    private boolean isEntitySafe(Entity entity) {
        if (entity == null) return false;
        // Where the server API lacks isOwnedByCurrentRegion, every entity is treated as usable
        // from this thread; any other failure counts as not usable.
        try { return Bukkit.isOwnedByCurrentRegion(entity); } catch (NoSuchMethodError | NoSuchFieldError e) { return true; } catch (Throwable t) { return false; }
    }

    /**
     * The assisting player's name and their rounded percentage of all tracked damage.
     */
    public record AssistResult(String assisterName, int percent) {}
}

/*
 * Turns a death announcement into a Discord webhook post. The main sendDiscordMessage checks the
 * enabled flag and URL, then the optional cause whitelist and condition rules. It then cleans the
 * text and fills a PlaceholderContext with death, totem, mace and assist details. The configured
 * content and optional embed are expanded from that context, and the HTTP request is sent
 * asynchronously. Settings come from static Config fields, and fallback words come from the
 * plugin's language name.
 */
package net.zendevel.core.discord;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zendevel.DeathAnnouncer;
import net.zendevel.bukkit.events.PlayerDeath;
import net.zendevel.core.config.Config;
import net.zendevel.core.config.Messages;
import net.zendevel.utils.ConditionMatcher;
import net.zendevel.utils.PlaceholderContext;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class BroadcastDiscord {

    /**
     * player is dereferenced unconditionally, so it must not be null. Zero or negative totemsBurst
     * and maceHeight, and a null assistResult, add no suffix.
     */
    public static void sendDiscordMessage(String message, Player player, String killerName, String cause, String weapon, double distance, int totemsBurst, double maceHeight, PlayerDeath.AssistResult assistResult) {
        if (!Config.discordEnabled || message == null || Config.discordUrl == null || Config.discordUrl.trim().isEmpty()) return;

        // Hyphens become underscores, so "ENTITY-ATTACK" and "ENTITY_ATTACK" compare equal; a null
        // or empty cause becomes "" and later shows as the translated "Unknown".
        String cleanCauseForFilter = cause != null && !cause.isEmpty() ? cause.replace("-", "_").trim() : "";
        // With the whitelist on, the post is dropped unless the cause equals a listed entry,
        // ignoring case.
        if (Config.discordFilterCausesEnabled && Config.discordFilterCausesList != null) {
            boolean causeAllowed = Config.discordFilterCausesList.stream()
                    .map(c -> c.replace("-", "_").trim())
                    .anyMatch(c -> c.equalsIgnoreCase(cleanCauseForFilter));
            if (!causeAllowed) return;
        }

        if (Config.discordConditionFilterEnabled && Config.discordConditionRules != null) {
            for (Config.DiscordConditionRule rule : Config.discordConditionRules) {
                // A rule applies when it lists no causes, lists "ALL" or "*", or names this cause
                // after the same hyphen normalization.
                boolean causeMatches = rule.causes == null || rule.causes.isEmpty() || rule.causes.stream().anyMatch(c -> c.equalsIgnoreCase("ALL") || c.equals("*")) || rule.causes.stream().map(c -> c.replace("-", "_").trim()).anyMatch(c -> c.equalsIgnoreCase(cleanCauseForFilter));
                
                if (causeMatches) {
                    // The Bukkit killer is preferred; otherwise an online player is looked up by
                    // exact name, and the result may stay null.
                    Player pKiller = player.getKiller();
                    if (pKiller == null && killerName != null && !killerName.trim().isEmpty()) {
                        pKiller = Bukkit.getPlayerExact(killerName);
                    }
                    
                    // Every applicable rule must pass: the first failing one cancels the whole
                    // post.
                    if (!ConditionMatcher.evaluate(player, pKiller, rule.target, rule.condition)) {
                        return; // Aborta a verificação pois a condição dessa regra específica não foi atendida
                    }
                }
            }
        }

        // Lower-casing makes the suffix checks in getTranslation case-insensitive.
        String lang = DeathAnnouncer.getInstance().getLanguage().toLowerCase();
        String unknown = getTranslation(lang, "Unknown", "Desconhecido", "Sconosciuto", "Desconocido");
        String emptyHands = getTranslation(lang, "Empty hands", "Mãos vazias", "Mani vuote", "Manos vacías");

        // Strips ampersand color codes from the weapon name, e.g. "&bDiamond Sword" becomes
        // "Diamond Sword".
        String mainWeapon = (weapon == null) ? emptyHands : weapon.replaceAll("&[0-9a-fk-orA-FK-OR]", "");
        String mainCause = cleanCauseForFilter.isEmpty() ? unknown : cleanCauseForFilter;
        String mainKiller = killerName != null && !killerName.trim().isEmpty() ? killerName : unknown;

        // Section signs are turned into ampersands first, so one regex removes both code styles;
        // square brackets are dropped too.
        String cleanMsg = message.replace("§", "&").replaceAll("&[0-9a-fk-orA-FK-OR]", "").replace("[", "").replace("]", "");
        // The emoji is captured before the next line strips such characters from the message.
        String emoji = getEmoji(cleanMsg);
        cleanMsg = cleanMsg.replaceAll("[^\\p{L}\\p{N}\\p{P}\\p{Z}]", "");
        
        // Injeção de dados na webhook do Discord (Totems, Mace e Assist)
        String totemInfo = "";
        if (totemsBurst > 0) {
            // The count picks the singular or plural key, e.g. 3 uses "totem-suffix.multiple" with
            // {totems} set to 3.
            String template = totemsBurst == 1 ? " &7após estourar &6{totems} &7totem!" : " &7após estourar &6{totems} &7totens!";
            totemInfo = Messages.getString("totem-suffix." + (totemsBurst == 1 ? "single" : "multiple"), template)
                    .replace("{totems}", String.valueOf(totemsBurst));
        }

        String maceInfo = "";
        // Heights under one block, including the -1 passed by the short overload, add nothing;
        // 12.6 rounds to 13.
        if (maceHeight >= 1.0) {
            maceInfo = Messages.getString("mace-smash.suffix", " &8(&c🔨 Esmagado de {height} blocos de altura!&8)")
                    .replace("{height}", String.valueOf(Math.round(maceHeight)));
        }

        String assister = assistResult != null ? assistResult.assisterName() : "";
        int assistPercent = assistResult != null ? assistResult.percent() : 0;
        String assistInfo = "";
        if (assistResult != null) {
            assistInfo = Messages.getString("assist-suffix", " &8(&bAssistência: &f{assister} &7[{percent}%]&8)")
                    .replace("{assister}", assister)
                    .replace("{percent}", String.valueOf(assistPercent));
        }

        PlaceholderContext ctx = PlaceholderContext.create()
                .player(player)
                .death(mainKiller, mainWeapon, mainCause)
                .emoji(emoji)
                .distance(distance)
                .totems(totemsBurst, totemInfo)
                .mace(maceHeight, maceInfo)
                .assist(assister, assistPercent, assistInfo);

        // Resolved again the same way so the context gets the killer's player data when one is
        // online.
        Player actualKiller = player.getKiller();
        if (actualKiller == null && killerName != null && !killerName.trim().isEmpty()) {
            actualKiller = Bukkit.getPlayerExact(killerName);
        }
        if (actualKiller != null) {
            ctx.killerPlayer(actualKiller);
        }

        // Placeholders are filled into the message, which is then stored in the context before the
        // content and embed templates are expanded.
        cleanMsg = ctx.apply(cleanMsg);
        ctx.message(cleanMsg);

        DiscordWebhook webhook = new DiscordWebhook(Config.discordUrl);
        webhook.setUsername(Config.discordUsername);
        webhook.setAvatarUrl(Config.discordAvatarUrl);

        webhook.setContent(ctx.apply(Config.discordContent));

        if (Config.discordUseEmbed) {
            webhook.addEmbed(SafeEmbedBuilder.build(ctx));
        }

        // The request runs on the common ForkJoin pool, so the caller never waits on the network.
        // The webhook is fully built beforehand on the calling thread, and failures are only
        // logged.
        CompletableFuture.runAsync(() -> {
            try {
                webhook.execute();
            } catch (IOException e) {
                Bukkit.getLogger().severe("[Discord Webhook] Error: " + e.getMessage());
            }
        });
    }

    public static void sendDiscordMessage(String message, Player player, String killerName, String cause, String weapon) {
        // Sentinel values switch off the distance-free extras: no totems, no mace suffix, no
        // assist.
        sendDiscordMessage(message, player, killerName, cause, weapon, -1, 0, -1, null);
    }

    /**
     * Matching is by the language file's suffix, in that order, as in PlayerDeath; any other name,
     * e.g. "messages_en.yml", gives English.
     */
    private static String getTranslation(String lang, String en, String br, String it, String es) {
        // contains() is used, so "messages_pt_br.yml" matches the first check.
        if (lang.contains("_pt") || lang.contains("_br")) return br;
        if (lang.contains("_it")) return it;
        if (lang.contains("_es")) return es;
        return en;
    }

    /**
     * Returns the first character that is not a letter, digit, punctuation or separator, such as
     * an emoji or a symbol like "$"; returns "" when there is none.
     */
    public static String getEmoji(String msg) {
        if (msg == null) return "";
        Matcher matcher = Pattern.compile("[^\\p{L}\\p{N}\\p{P}\\p{Z}]").matcher(msg);
        return matcher.find() ? matcher.group(0) : "";
    }
}

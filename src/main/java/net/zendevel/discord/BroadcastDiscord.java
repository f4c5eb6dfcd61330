/*
 * Turns an in-game death message into a Discord webhook post. It strips colour codes and brackets,
 * keeps the first symbol as an emoji, and fills placeholders through one PlaceholderContext. It
 * then sets the content and an optional embed and runs the HTTP call on an asynchronous task. A
 * missing killer, cause or weapon is replaced with text in the plugin's language.
 */
package net.zendevel.discord;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zendevel.DeathAnnouncer;
import net.zendevel.config.Config;
import net.zendevel.core.discord.DiscordWebhook;
import net.zendevel.utils.PlaceholderContext;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class BroadcastDiscord {

    public static void sendDiscordMessage(String message, Player player, String killerName, String cause, String weapon) {
        // Nothing is sent when Discord is disabled or there is no message.
        if (!Config.discordEnabled || message == null) return;

        String lang = DeathAnnouncer.getInstance().getLanguage().toLowerCase();
        String unknown = getTranslation(lang, "Unknown", "Desconhecido", "Sconosciuto", "Desconocido");
        String hands = getTranslation(lang, "Empty hands", "Mãos vazias", "Mani vuote", "Manos vacías");

        // A null weapon becomes the translated "Empty hands"; otherwise &-colour codes are
        // removed.
        String item = (weapon == null ? hands : weapon.replaceAll("&[0-9a-fk-orA-FK-OR]", ""));
        String finalCause = (cause == null || cause.isEmpty()) ? unknown : cause;
        String finalKiller = (killerName == null) ? unknown : killerName;
        
        // § is turned into & first, so one pattern strips both code forms, e.g. "§c[Steve] died"
        // becomes "Steve died".
        String cleanMessage = message.replace("§", "&").replaceAll("&[0-9a-fk-orA-FK-OR]", "")
                .replace("[", "").replace("]", "");
        
        // The first symbol outside letters, digits, punctuation and spaces is kept as the emoji, then stripped
        String emoji = getEmoji(cleanMessage);
        cleanMessage = cleanMessage.replaceAll("[^\\p{L}\\p{N}\\p{P}\\p{Z}]", "");

        PlaceholderContext ctx = PlaceholderContext.create()
                .player(player)
                .death(finalKiller, item, finalCause)
                .emoji(emoji);
        
        // Placeholders are filled in the message first, and the result is then stored as the
        // message value used by the content and embed templates.
        cleanMessage = ctx.apply(cleanMessage);
        ctx.message(cleanMessage);

        DiscordWebhook webhook = new DiscordWebhook(Config.discordUrl);
        
        webhook.setUsername(Config.discordUsername);
        webhook.setAvatarUrl(Config.discordAvatarUrl);

        webhook.setContent(ctx.apply(Config.discordContent));

        if (Config.discordUseEmbed) {
            webhook.addEmbed(SafeEmbedBuilder.build(ctx));
        }

        // Only execute runs off the main thread; the webhook is fully built before, and IO errors
        // are logged rather than thrown.
        Bukkit.getScheduler().runTaskAsynchronously(DeathAnnouncer.getInstance(), () -> {
            try {
                webhook.execute();
            } catch (IOException e) {
                Bukkit.getLogger().severe("[Discord Webhook] Error: " + e.getMessage());
            }
        });
    }

    private static String getTranslation(String lang, String en, String pt, String it, String es) {
        // Substring checks in this order, first match wins: pt, then it, then es, else English;
        // e.g. "pt_br" gives Portuguese.
        if (lang.contains("_pt") || lang.contains("_br") || lang.contains("pt")) return pt;
        if (lang.contains("_it") || lang.contains("it")) return it;
        if (lang.contains("_es") || lang.contains("es")) return es;
        return en;
    }

    public static String getEmoji(String msg) {
        if (msg == null) return "";
        Pattern pattern = Pattern.compile("[^\\p{L}\\p{N}\\p{P}\\p{Z}]");
        Matcher matcher = pattern.matcher(msg);
        // Returns the first code point that is not a letter, digit, punctuation or space
        // separator, or "" when there is none.
        return matcher.find() ? matcher.group(0) : "";
    }
}

/*
 * Builds a Discord embed from the configured templates, with placeholders filled from the given
 * context. Only non-blank texts and http(s) URLs are added. It returns null unless a title,
 * description or field was added, so a thumbnail or footer alone never produces an embed.
 */
package net.zendevel.discord;

import java.awt.Color;

import net.zendevel.config.Config;
import net.zendevel.core.discord.DiscordWebhook;
import net.zendevel.utils.PlaceholderContext;

public class SafeEmbedBuilder {

    private static final Color DEFAULT_COLOR = new Color(54, 57, 63);

    public static DiscordWebhook.EmbedObject build(PlaceholderContext ctx) {
        DiscordWebhook.EmbedObject embed = new DiscordWebhook.EmbedObject();
        boolean hasContent = false;

        try {
            // Color.decode reads strings such as "#36393F"; a null or unreadable value falls back
            // to the dark grey RGB(54, 57, 63).
            embed.setColor(Config.discordEmbedColor != null ? Color.decode(Config.discordEmbedColor) : DEFAULT_COLOR);
        } catch (Exception e) {
            embed.setColor(DEFAULT_COLOR);
        }

        String title = ctx.apply(Config.discordEmbedTitle);
        if (notEmpty(title)) {
            embed.setTitle(title);
            hasContent = true;
        }

        String description = ctx.apply(Config.discordEmbedDescription);
        if (notEmpty(description)) {
            embed.setDescription(description);
            hasContent = true;
        }

        String thumbnail = ctx.apply(Config.discordEmbedThumbnail);
        // Placeholders are filled before the check, so a template may resolve to a URL.
        if (isValidUrl(thumbnail)) {
            embed.setThumbnail(thumbnail);
        }

        String footer = ctx.apply(Config.discordEmbedFooterText);
        if (notEmpty(footer)) {
            embed.setFooter(footer, isValidUrl(Config.discordEmbedFooterIcon) ? Config.discordEmbedFooterIcon : null);
        }

        if (Config.discordEmbedFields != null) {
            for (Config.DiscordField field : Config.discordEmbedFields) {
                String name = ctx.apply(field.name);
                String value = ctx.apply(field.value);
                // A field is added only when both its name and value are non-blank after
                // substitution.
                if (notEmpty(name) && notEmpty(value)) {
                    embed.addField(name, value, field.inline);
                    hasContent = true;
                }
            }
        }

        // Null signals an embed without text content.
        return hasContent ? embed : null;
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.trim().isEmpty();
    }

    /**
     * Only checks the scheme prefix; the rest of the string is not checked.
     */
    private static boolean isValidUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }
}

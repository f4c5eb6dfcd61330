/*
 * Builds the Discord embed from configured templates expanded through a PlaceholderContext.
 * Unparseable or missing colors fall back to a default. Thumbnail and footer icon are kept only
 * for http or https URLs. The embed is returned only when a title, description or complete field
 * is present, otherwise null.
 */
package net.zendevel.core.discord;

import java.awt.Color;

import net.zendevel.core.config.Config;
import net.zendevel.utils.PlaceholderContext;

public class SafeEmbedBuilder {

    /**
     * Fallback color used when no color is configured or decoding fails.
     */
    private static final Color DEFAULT_COLOR = new Color(54, 57, 63);

    public static DiscordWebhook.EmbedObject build(PlaceholderContext ctx) {
        DiscordWebhook.EmbedObject embed = new DiscordWebhook.EmbedObject();
        boolean isValid = false;

        try {
            // Color.decode throws on text like "red"; only forms such as "#FF0000" or "0xFF0000"
            // parse.
            embed.setColor(Config.discordEmbedColor != null ? Color.decode(Config.discordEmbedColor) : DEFAULT_COLOR);
        } catch (Exception e) {
            embed.setColor(DEFAULT_COLOR);
        }

        String title = ctx.apply(Config.discordEmbedTitle);
        if (notEmpty(title)) {
            embed.setTitle(title);
            isValid = true;
        }

        String description = ctx.apply(Config.discordEmbedDescription);
        if (notEmpty(description)) {
            embed.setDescription(description);
            isValid = true;
        }

        String thumbnail = ctx.apply(Config.discordEmbedThumbnail);
        // Thumbnail and footer alone do not mark the embed valid.
        if (isValidUrl(thumbnail)) {
            embed.setThumbnail(thumbnail);
        }

        String footerText = ctx.apply(Config.discordEmbedFooterText);
        if (notEmpty(footerText)) {
            // The icon is the raw config value, not placeholder-expanded.
            embed.setFooter(footerText, isValidUrl(Config.discordEmbedFooterIcon) ? Config.discordEmbedFooterIcon : null);
        }

        if (Config.discordEmbedFields != null) {
            for (Config.DiscordField field : Config.discordEmbedFields) {
                String fName = ctx.apply(field.name);
                String fValue = ctx.apply(field.value);

                // A field needs both name and value non-blank, or Discord rejects it.
                if (notEmpty(fName) && notEmpty(fValue)) {
                    embed.addField(fName, fValue, field.inline);
                    isValid = true;
                }
            }
        }

        return isValid ? embed : null;
    }

    private static boolean notEmpty(String str) {
        return str != null && !str.trim().isEmpty();
    }

    private static boolean isValidUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }
}

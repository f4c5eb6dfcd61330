package net.zendevel.core.discord;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.zendevel.libs.json.JSONArray;
import net.zendevel.libs.json.JSONObject;

/**
 * Posts one message to a Discord webhook URL. Blank parts are left out of the JSON body.
 */
@SuppressWarnings("unchecked")
public class DiscordWebhook {

    private final String url;
    private String content;
    private String username;
    private String avatarUrl;
    private final List<EmbedObject> embeds = new ArrayList<>();

    public DiscordWebhook(String url) {
        this.url = url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * A null embed (SafeEmbedBuilder found nothing valid) adds nothing.
     */
    public void addEmbed(EmbedObject embed) {
        if (embed != null) embeds.add(embed);
    }

    /**
     * Throws when the connection fails or Discord answers outside 2xx.
     */
    public void execute() throws IOException {
        JSONObject json = new JSONObject();
        put(json, "content", content);
        put(json, "username", username);
        put(json, "avatar_url", avatarUrl);
        if (!embeds.isEmpty()) {
            JSONArray array = new JSONArray();
            for (EmbedObject embed : embeds) array.add(embed.toJson());
            json.put("embeds", array);
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        // Discord's edge refuses Java's default agent string.
        connection.setRequestProperty("User-Agent", "Java-DiscordWebhook");
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setDoOutput(true);
        try {
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) throw new IOException("Discord answered HTTP " + code);
        } finally {
            connection.disconnect();
        }
    }

    private static void put(JSONObject json, String key, String value) {
        if (value != null && !value.isEmpty()) json.put(key, value);
    }

    public static class EmbedObject {

        private String title;
        private String description;
        private Color color;
        private String thumbnail;
        private String footerText;
        private String footerIcon;
        private final List<Field> fields = new ArrayList<>();

        private record Field(String name, String value, boolean inline) {
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setColor(Color color) {
            this.color = color;
        }

        public void setThumbnail(String url) {
            this.thumbnail = url;
        }

        public void setFooter(String text, String iconUrl) {
            this.footerText = text;
            this.footerIcon = iconUrl;
        }

        public void addField(String name, String value, boolean inline) {
            fields.add(new Field(name, value, inline));
        }

        private JSONObject toJson() {
            JSONObject json = new JSONObject();
            put(json, "title", title);
            put(json, "description", description);
            // Discord takes the colour as one RGB integer.
            if (color != null) json.put("color", color.getRGB() & 0xFFFFFF);
            if (thumbnail != null && !thumbnail.isEmpty()) {
                JSONObject thumb = new JSONObject();
                thumb.put("url", thumbnail);
                json.put("thumbnail", thumb);
            }
            if (footerText != null && !footerText.isEmpty()) {
                JSONObject footer = new JSONObject();
                footer.put("text", footerText);
                put(footer, "icon_url", footerIcon);
                json.put("footer", footer);
            }
            if (!fields.isEmpty()) {
                JSONArray array = new JSONArray();
                for (Field field : fields) {
                    JSONObject f = new JSONObject();
                    f.put("name", field.name());
                    f.put("value", field.value());
                    f.put("inline", field.inline());
                    array.add(f);
                }
                json.put("fields", array);
            }
            return json;
        }
    }
}

// Part of the Paper host stand-in: turns what a client receives into the plain text the host prints.
package standin.paper;

import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.TranslatableComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.kyori.adventure.title.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import org.bukkit.Location;

final class Text {
    // Legacy colour codes, and the ANSI colours some plug-ins write to the console.
    private static final Pattern CODES = Pattern.compile("§.|\u001B\\[[0-9;]*m");
    private static final Pattern ITEM_NAME = Pattern.compile("Name:'(.*)'}}");

    private Text() {
    }

    static String strip(String text) {
        return CODES.matcher(text).replaceAll("");
    }

    // Plain text, then " <hover: ...>" and " <click: ...>" for each event the component carries.
    static String of(Object payload) {
        Set<String> extras = new LinkedHashSet<>();
        if (payload instanceof Component c) return plain(c, extras) + String.join("", extras);
        if (payload instanceof BaseComponent[] components) {
            for (BaseComponent c : components) events(c, extras);
            return BaseComponent.toPlainText(components) + String.join("", extras);
        }
        if (payload instanceof Title t) return of(t.title()) + " / " + of(t.subtitle());
        if (payload instanceof BossBar b) return of(b.name());
        if (payload instanceof Location l) return String.format(Locale.ROOT, "%s %.1f %.1f %.1f", l.getWorld().getName(), l.getX(), l.getY(), l.getZ());
        if (payload instanceof byte[] bytes) return Base64.getEncoder().encodeToString(bytes);
        return String.valueOf(payload);
    }

    private static String plain(Component c, Set<String> extras) {
        StringBuilder text = new StringBuilder();
        if (c instanceof TextComponent t) text.append(t.content());
        else if (c instanceof TranslatableComponent t) text.append(t.fallback() != null ? t.fallback() : translate(t.key()));
        HoverEvent<?> hover = c.hoverEvent();
        if (hover != null) extras.add(" <hover: " + hover(hover) + ">");
        ClickEvent click = c.clickEvent();
        if (click != null) extras.add(" <click: " + click.action().name() + " " + click.value() + ">");
        for (Component child : c.children()) text.append(plain(child, extras));
        return text.toString();
    }

    // What an English client shows for an item, block or entity key: "item.minecraft.diamond_sword" -> "Diamond Sword".
    static String translate(String key) {
        // An English client takes names from its language file, so this matches it only where that
        // name is the key's last part in title case: "item.minecraft.tnt" gives "Tnt" here but
        // "TNT" on a client.
        StringBuilder name = new StringBuilder();
        for (String word : key.substring(key.lastIndexOf('.') + 1).split("_")) {
            if (!word.isEmpty()) name.append(name.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    private static String hover(HoverEvent<?> hover) {
        if (hover.value() instanceof Component text) return String.join(" | ", plain(text, new LinkedHashSet<>()).split("\n"));
        if (hover.value() instanceof HoverEvent.ShowItem item) {
            Matcher name = ITEM_NAME.matcher(item.nbt() != null ? item.nbt().string() : "");
            return "item " + item.item().asString() + (name.find() ? " \"" + plain(GsonComponentSerializer.gson().deserialize(name.group(1)), new LinkedHashSet<>()) + "\"" : "");
        }
        return hover.action().toString();
    }

    private static void events(BaseComponent c, Set<String> extras) {
        if (c.getHoverEvent() != null) {
            for (Content content : c.getHoverEvent().getContents()) {
                if (content instanceof net.md_5.bungee.api.chat.hover.content.Text t) {
                    String text = t.getValue() instanceof BaseComponent[] value ? BaseComponent.toPlainText(value) : String.valueOf(t.getValue());
                    extras.add(" <hover: " + String.join(" | ", text.split("\n")) + ">");
                }
            }
        }
        if (c.getClickEvent() != null) extras.add(" <click: " + c.getClickEvent().getAction().name() + " " + c.getClickEvent().getValue() + ">");
        if (c.getExtra() != null) c.getExtra().forEach(child -> events(child, extras));
    }
}

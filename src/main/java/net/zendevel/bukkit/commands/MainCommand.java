/*
 * Handles the plugin's main command and its tab completion. onCommand branches on the first
 * argument, ignoring case, to toggle, reload, check-update or logs; each branch checks sender type
 * or permission before it acts and replies with colour-coded text through Utils.c. Toggle state is
 * a public static set of player UUIDs that other code can read. onTabComplete offers only the
 * subcommands this sender could run, then "all" plus online player names after logs.
 */
package net.zendevel.bukkit.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.zendevel.DeathAnnouncer;
import net.zendevel.bukkit.deathlog.gui.DeathLogGui;
import net.zendevel.core.config.Config;
import net.zendevel.core.config.Messages;
import net.zendevel.core.config.managers.ConfigManager;
import net.zendevel.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MainCommand implements CommandExecutor, TabCompleter {

    /**
     * UUIDs of players who switched death messages off; it lives only in memory here, and
     * membership means "disabled".
     */
    public static final Set<UUID> TOGGLED_PLAYERS = new HashSet<>();

    /**
     * Raw colour-code templates, converted by Utils.c each time they are sent.
     */
    private final String INVALID_CMD = "&c❌ Please execute a valid subcommand.";
    private final String NO_PERM = "&c❌ You do not have permission to execute this command.";

    @Override
    public boolean onCommand(@NotNull CommandSender s, @NotNull Command cmd, @NotNull String lbl, @NotNull String[] args) {
        // A bare command with no subcommand gets the invalid-subcommand reply rather than usage
        // text.
        if (args.length < 1) {
            s.sendMessage(Utils.c(INVALID_CMD));
            return true;
        }

        // Lower-casing lets "Reload" or "LOGS" match the lower-case case labels.
        switch (args[0].toLowerCase()) {
            case "toggle":
                // Console and command blocks are refused because toggling is keyed on a player
                // UUID.
                if (s instanceof Player player) {
                    if (!Config.allowToggle) {
                        s.sendMessage(Utils.c("&c❌ The toggle feature is currently disabled on this server."));
                        return true;
                    }

                    // Flips membership: present means currently disabled, so removal re-enables
                    // and the message says ENABLED.
                    if (TOGGLED_PLAYERS.contains(player.getUniqueId())) {
                        TOGGLED_PLAYERS.remove(player.getUniqueId());
                        s.sendMessage(Utils.c("&a✅ Death messages have been &lENABLED&a."));
                    } else {
                        TOGGLED_PLAYERS.add(player.getUniqueId());
                        s.sendMessage(Utils.c("&c🔕 Death messages have been &lDISABLED&c."));
                    }
                } else {
                    s.sendMessage(Utils.c("&c❌ Only players can use this command."));
                    return true;
                }
                break;
            case "reload":
                if (!s.hasPermission("deathannouncer.reload")) {
                    s.sendMessage(Utils.c(NO_PERM));
                    return true;
                }
                // Files are reloaded first so that Config and Messages, which read through
                // ConfigManager, see fresh contents; Messages picks its language file from
                // config.yml on its own.
                ConfigManager.reloadAll();
                Config.loadConfig();
                Messages.loadMessages();
                // Refreshes the cached language name from the reloaded file, falling back to
                // messages_en.yml like Config does.
                DeathAnnouncer.language = ConfigManager.getConfig("config.yml").getString("language-file", "messages_en.yml");
                s.sendMessage(Utils.c("&a✅ Plugin reloaded successfully!"));
                break;
            case "check-update":
                if (!s.hasPermission("deathannouncer.check.update")) {
                    s.sendMessage(Utils.c(NO_PERM));
                    return true;
                }
                // upToDate and UPDATE_VERSION are static fields on DeathAnnouncer; this branch
                // only reports them and does no network check itself.
                if (!DeathAnnouncer.upToDate) {
                    s.sendMessage("");
                    s.sendMessage(Utils.c("&c&lDeathAnnouncer &8» &e&lUpdate Available!"));
                    s.sendMessage(Utils.c("&7A new version is now available."));
                    s.sendMessage(Utils.c("&7New version: &f" + DeathAnnouncer.UPDATE_VERSION));
                    s.sendMessage(Utils.c("&7Your version: &f" + DeathAnnouncer.getInstance().getDescription().getVersion()));

                    // The download line is a chat component, so it goes through
                    // spigot().sendMessage; a plain string cannot carry click or hover events.
                    TextComponent downloadLink = new TextComponent(Utils.c("&a&l[Download Update]"));
                    downloadLink.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://modrinth.com/plugin/deathannouncer/"));
                    downloadLink.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(Utils.c("&aClick to download the latest version")).create()));

                    s.spigot().sendMessage(downloadLink);
                    s.sendMessage("");
                } else s.sendMessage(Utils.c("&a✅ You are already using the latest version of DeathAnnouncer!"));
                break;
            case "logs":
                if (!(s instanceof Player p)) {
                    s.sendMessage(Utils.c("&c❌ Only players can open the logs menu."));
                    return true;
                }
                if (!p.hasPermission("deathannouncer.logs")) {
                    s.sendMessage(Utils.c(NO_PERM));
                    return true;
                }
                // With no second argument the sender's own name is used, so "/cmd logs" shows the
                // caller's deaths.
                String targetName = args.length > 1 ? args[1] : p.getName();
                Player target = null;
                // "all" in any case leaves target null, which the GUI receives as a null UUID; any
                // other name must resolve to an online player through Bukkit.getPlayer.
                if (!targetName.equalsIgnoreCase("all")) {
                    target = Bukkit.getPlayer(targetName);
                    if (target == null) {
                        p.sendMessage(Utils.c("&c❌ Player not found."));
                        return true;
                    }
                }
                // Always opens page 0. The found player's name, or "all" as typed, is the label.
                DeathLogGui.open(p, 0, target == null ? null : target.getUniqueId(), target == null ? targetName : target.getName());
                break;
            default:
                s.sendMessage(Utils.c(INVALID_CMD));
                break;
        }

        // Returning true in every path stops Bukkit from printing the command's usage line.
        return true;
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender s, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        // completions collects the matches, and commands holds the candidate words they are
        // filtered from.
        List<String> completions = new ArrayList<>();
        List<String> commands = new ArrayList<>();

        if (args.length == 1) {
            // Toggle is offered only to players and only while the server allows it, mirroring the
            // checks in onCommand.
            if (Config.allowToggle && s instanceof Player) commands.add("toggle");
            if (s.hasPermission("deathannouncer.reload")) commands.add("reload");
            if (s.hasPermission("deathannouncer.logs")) commands.add("logs");
            if (s.hasPermission("deathannouncer.check.update")) commands.add("check-update");

            // copyPartialMatches keeps the candidates that start with the typed text, ignoring
            // case; for example "re" keeps only "reload".
            StringUtil.copyPartialMatches(args[0], commands, completions);
            Collections.sort(completions);
            return completions;
        }

        // The second word is completed only after "logs", and only for senders who could run it.
        if (args.length == 2 && args[0].equalsIgnoreCase("logs") && s.hasPermission("deathannouncer.logs")) {
            commands.add("all");
            commands.addAll(Utils.getOnlinePlayerNames());

            StringUtil.copyPartialMatches(args[1], commands, completions);
            Collections.sort(completions);
            return completions;
        }

        // An empty list rather than null stops Bukkit from falling back to suggesting player
        // names.
        return Collections.emptyList();
    }
}

// Stand-in for the Paper API (org.bukkit.command.CommandMap): labels, aliases and fallback prefixes, dispatch and tab completion.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public class CommandMap {
    private final Map<String, Command> known = new ConcurrentHashMap<>();

    // The name and aliases take the plain label when free; "prefix:label" is always registered.
    public boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase(Locale.ROOT).trim();
        boolean registered = known.putIfAbsent(command.getName().toLowerCase(Locale.ROOT), command) == null;
        known.put(prefix + ":" + command.getName().toLowerCase(Locale.ROOT), command);
        for (String alias : command.getAliases()) {
            known.putIfAbsent(alias.toLowerCase(Locale.ROOT), command);
            known.put(prefix + ":" + alias.toLowerCase(Locale.ROOT), command);
        }
        return registered;
    }

    public Command getCommand(String label) { return known.get(label.toLowerCase(Locale.ROOT)); }

    // False when no command has this label; a false result from the command sends its usage.
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        Command command = getCommand(parts[0]);
        if (command == null) return false;
        // Bukkit's command map ignores this result and only plugin commands send their usage,
        // while here any command that returns false does.
        if (!command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length)) && !command.getUsage().isEmpty()) {
            for (String line : command.getUsage().replace("<command>", parts[0]).split("\n")) sender.sendMessage(line);
        }
        return true;
    }

    public List<String> tabComplete(CommandSender sender, String cmdLine) {
        int space = cmdLine.indexOf(' ');
        if (space == -1) {
            List<String> labels = new ArrayList<>();
            // Unlike Bukkit, labels of commands the sender lacks permission for are still offered.
            for (String label : known.keySet()) {
                if (label.startsWith(cmdLine.toLowerCase(Locale.ROOT))) labels.add((sender instanceof Player ? "/" : "") + label);
            }
            labels.sort(String.CASE_INSENSITIVE_ORDER);
            return labels;
        }
        Command command = getCommand(cmdLine.substring(0, space));
        return command == null ? null : command.tabComplete(sender, cmdLine.substring(0, space), cmdLine.substring(space + 1).split(" ", -1));
    }
}

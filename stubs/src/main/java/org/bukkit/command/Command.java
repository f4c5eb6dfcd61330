// Stand-in for the Paper API (org.bukkit.command.Command): only the members this project calls.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

public abstract class Command {
    private final String name;
    private final String usageMessage;
    private final List<String> aliases;

    protected Command(String name, String description, String usageMessage, List<String> aliases) {
        this.name = name;
        this.usageMessage = usageMessage;
        this.aliases = new ArrayList<>(aliases);
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    // Bukkit's default: names of the online players matching the last argument.
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // Unlike Bukkit, an empty args array throws here, players hidden from the sender are not
        // skipped, and matches are not sorted.
        List<String> names = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) names.add(p.getName());
        return StringUtil.copyPartialMatches(args[args.length - 1], names, new ArrayList<>());
    }

    public String getName() { return name; }
    public List<String> getAliases() { return aliases; }
    public String getUsage() { return usageMessage; }
}

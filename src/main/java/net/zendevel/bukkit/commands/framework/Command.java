package net.zendevel.bukkit.commands.framework;

import java.util.Collections;
import java.util.List;

import net.zendevel.DeathAnnouncer;
import net.zendevel.core.config.managers.ConfigManager;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.jetbrains.annotations.NotNull;

/**
 * Registers a server command straight in the command map, with the aliases listed under
 * "<name>.aliases" in commands.yml, so they need no plugin.yml entry; the executor handles
 * execution and tab completion.
 */
public class Command extends org.bukkit.command.Command {

    private final CommandExecutor executor;
    private final TabCompleter completer;

    public <T extends CommandExecutor & TabCompleter> Command(String name, T executor) {
        super(name, "", "/" + name, ConfigManager.getConfig("commands.yml").getStringList(name + ".aliases"));
        this.executor = executor;
        this.completer = executor;
        // The fallback prefix also makes "<plugin>:<name>" and "<plugin>:<alias>" work.
        Bukkit.getCommandMap().register(DeathAnnouncer.getInstance().getName().toLowerCase(), this);
    }

    @Override
    public boolean execute(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args) {
        return executor.onCommand(sender, this, commandLabel, args);
    }

    @Override
    public @NotNull List<String> tabComplete(@NotNull CommandSender sender, @NotNull String alias, @NotNull String[] args) {
        final List<String> completions = completer.onTabComplete(sender, this, alias, args);
        return completions != null ? completions : Collections.emptyList();
    }
}

// Stand-in for the Paper API (org.bukkit.event.entity.PlayerDeathEvent): only the members this project calls.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent extends Event implements Cancellable {
    private final Player player;
    private final List<ItemStack> drops;
    private String deathMessage;
    private Sound deathSound;
    private boolean cancelled;

    public PlayerDeathEvent(Player player, List<ItemStack> drops, String deathMessage) {
        this.player = player;
        this.drops = drops;
        this.deathMessage = deathMessage;
    }

    public Player getEntity() { return player; }
    public List<ItemStack> getDrops() { return drops; }
    public String getDeathMessage() { return deathMessage; }
    public void setDeathMessage(String message) { deathMessage = message; }
    public Sound getDeathSound() { return deathSound; }
    public void setDeathSound(Sound sound) { deathSound = sound; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}

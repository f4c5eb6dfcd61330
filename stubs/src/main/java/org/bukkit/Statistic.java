// Stand-in for the Paper API (org.bukkit.Statistic): the statistics the server counts.
package org.bukkit;

public enum Statistic {
    DEATHS, PLAYER_KILLS
}

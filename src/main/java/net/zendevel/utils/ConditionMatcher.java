/*
 * Decides whether a kill passes a configured text condition by resolving PlaceholderAPI
 * placeholders for the victim, the killer, or both, then comparing the resolved text. evaluate
 * picks which players to test from the target string and hands each one to checkSingle.
 * checkSingle resolves the condition, splits it on the first operator it finds, and compares the
 * two sides as text or as numbers. clean and parseNumber normalise each side before the
 * comparison.
 */
package net.zendevel.utils;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ConditionMatcher {

    /**
     * An empty or blank condition always passes, while any non-empty condition fails when
     * PlaceholderAPI is disabled. A null target counts as VICTIM, and unknown target names fall to
     * the victim branch.
     */
    public static boolean evaluate(Player victim, Player killer, String targetStr, String condition) {
        if (condition == null || condition.trim().isEmpty()) return true;
        if (!Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) return false;
        
        String target = (targetStr != null) ? targetStr.trim().toUpperCase() : "VICTIM";
        
        return switch (target) {
            // The killer must meet the condition
            case "KILLER" -> killer != null && checkSingle(killer, condition);
            
            // Both must meet the condition
            case "BOTH" -> victim != null && killer != null && 
                           checkSingle(victim, condition) && 
                           checkSingle(killer, condition);
            
            // One of the two must meet the condition
            case "ANY", "EITHER" -> (victim != null && checkSingle(victim, condition)) || 
                                    (killer != null && checkSingle(killer, condition));
            
            // Victim (default/fallback)
            default -> victim != null && checkSingle(victim, condition);
        };
    }

    public static boolean checkSingle(Player player, String condition) {
        if (player == null) return false;

        // Placeholders resolve for this one player, e.g. "%player_level% >= 10" becomes "12 >=
        // 10".
        String parsed = PlaceholderAPI.setPlaceholders(player, condition).trim();

        if (parsed.contains("!=")) {
            String[] parts = parsed.split("!=", 2);
            String left = clean(parts[0]);
            String right = clean(parts[1]);
            // A right side that is empty, "null" or "none" turns != into an "is set" test: the
            // left side must then be non-empty and not "null" or "none".
            if (right.isEmpty() || right.equalsIgnoreCase("null") || right.equalsIgnoreCase("none")) {
                return !left.isEmpty() && !left.equalsIgnoreCase("null") && !left.equalsIgnoreCase("none");
            }
            return !left.equalsIgnoreCase(right);
        }

        if (parsed.contains("==")) {
            String[] parts = parsed.split("==", 2);
            String left = clean(parts[0]);
            String right = clean(parts[1]);
            return left.equalsIgnoreCase(right);
        }

        // The two-character operators are tested before > and <, because splitting "12 >= 10" on
        // ">" would leave "= 10", which parses to 0.
        if (parsed.contains(">=")) {
            String[] parts = parsed.split(">=", 2);
            // Sides that are not numbers count as 0, so "abc >= 0" is true.
            return parseNumber(parts[0]) >= parseNumber(parts[1]);
        }
        if (parsed.contains("<=")) {
            String[] parts = parsed.split("<=", 2);
            return parseNumber(parts[0]) <= parseNumber(parts[1]);
        }
        if (parsed.contains(">")) {
            String[] parts = parsed.split(">", 2);
            return parseNumber(parts[0]) > parseNumber(parts[1]);
        }
        if (parsed.contains("<")) {
            String[] parts = parsed.split("<", 2);
            return parseNumber(parts[0]) < parseNumber(parts[1]);
        }

        // With no operator, the condition passes only when it resolved to real text. A placeholder
        // that did not resolve leaves the text equal to the raw condition, so it fails.
        String cleaned = clean(parsed);
        return !cleaned.isEmpty() && !cleaned.equalsIgnoreCase("null") && 
               !cleaned.equalsIgnoreCase("none") && !cleaned.equals(condition.trim());
    }

    private static String clean(String str) {
        if (str == null) return "";
        String s = str.trim();
        // Strips one matching pair of single or double quotes, so "'Steve'" compares as Steve; a
        // lone quote character is kept.
        if (s.length() > 1 && (s.startsWith("\"") && s.endsWith("\"") || s.startsWith("'") && s.endsWith("'"))) {
            s = s.substring(1, s.length() - 1);
        }
        return s;
    }

    private static double parseNumber(String str) {
        try {
            return Double.parseDouble(clean(str));
        } catch (Exception e) {
            return 0;
        }
    }
}

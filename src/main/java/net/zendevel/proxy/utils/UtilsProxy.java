/*
 * Converts legacy section-sign color codes in a message into ANSI terminal escape sequences
 * through literal replacements.
 */
package net.zendevel.proxy.utils;

public class UtilsProxy {

    public static String translateColorsToANSI(String message) {
        // Only lowercase codes match, so "§A" passes through unchanged. Formatting codes other
        // than §n and §r are also left in place. Sequential replacement cannot chain because no
        // output contains a section sign. A null message throws NullPointerException.
        message = message
                .replace("§0", "\u001B[30m")
                .replace("§1", "\u001B[34m")
                .replace("§2", "\u001B[32m")
                .replace("§3", "\u001B[36m")
                .replace("§4", "\u001B[31m")
                .replace("§5", "\u001B[35m")
                .replace("§6", "\u001B[33m")
                .replace("§7", "\u001B[37m")
                .replace("§8", "\u001B[90m")
                .replace("§9", "\u001B[94m")
                .replace("§a", "\u001B[92m")
                .replace("§b", "\u001B[96m")
                .replace("§c", "\u001B[91m")
                .replace("§d", "\u001B[95m")
                .replace("§e", "\u001B[93m")
                .replace("§f", "\u001B[97m")
                .replace("§r", "\u001B[0m")
                .replace("§n", "\u001B[4m") ;


        return message;
    }
}

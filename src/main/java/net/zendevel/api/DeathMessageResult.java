package net.zendevel.api;

/**
 * The death message a {@link DeathMessageProvider} returns, as legacy '&' text; placeholders such
 * as {player}, {killer} and {weapon} are filled in afterwards like any configured message.
 */
public class DeathMessageResult {

    private final String message;

    public DeathMessageResult(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

package norravo.discordbot.event;

/**
 * Represents an event that can be cancelled.
 */
public interface Cancellable {

    /**
     * Stops this event now.
     */
    void cancel();

}

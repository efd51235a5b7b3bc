package norravo.discordbot.event;

import norravo.discordbot.DiscordBot;

/**
 * Represents an event.
 */
public abstract class Event {

    private boolean cancelled = false;

    /**
     * Gets a boolean indicating if the event was cancelled.
     *
     * @return boolean true indicating the cancellation state
     */
    public boolean isCanceled() {
        return cancelled;
    }

    /**
     * Set the event to be cancelled, if it is {@link Cancellable}.
     */
    public void cancel() {
        // Non-Cancellable events ignore cancel(), so isCanceled stays false for them.
        if(this instanceof Cancellable) {
            cancelled = true;
        }
    }

    /**
     * Passes event to all plugins that want to receive it
     */
    public void call() {
        DiscordBot.getPluginManager().invokeEvent(this);
    }

}

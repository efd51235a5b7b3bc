package norravo.discordbot.event;

/**
 * Specifies listener priority for a listener attached to a {@link Event}
 */
public enum EventPriority {

    /**
     * Called first.
     */
    HIGHEST,

    /**
     * Called after {@link #HIGHEST}.
     */
    HIGH,

    /**
     * Called after {@link #HIGH}.
     */
    NORMAL,

    /**
     * Called after {@link #NORMAL}.
     */
    LOW,

    /**
     * Called after {@link #LOW}.
     */
    LOWEST,

    /**
     * Called last.
     */
    MONITOR

}

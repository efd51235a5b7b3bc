package norravo.discordbot.event;

/**
 * A consumer of {@link Event} that defines how an event is consumed
 * @param <T> Events extending {@link Event}
 */
public interface EventConsumer<T extends Event> {

    /**
     * Consume an event. This method should be used to perform operations based on the data from an {@link Event}
     * @param t The event to perform an operation on.
     */
    void consume(T t);

}

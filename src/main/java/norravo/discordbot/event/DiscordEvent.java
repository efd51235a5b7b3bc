/*
 * Holds a static list of event handlers and dispatches events to them. invoke walks the priorities
 * from HIGHEST to MONITOR, and within each priority it calls the handlers whose handled type
 * matches the event, in registration order. Once an event is cancelled, later handlers run only if
 * they ignore cancellation.
 */
package norravo.discordbot.event;

import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;

public abstract class DiscordEvent extends Event {

	private static final List<EventHandler<? extends DiscordEvent>> listeners = new LinkedList<>();

	public static void invoke(DiscordEvent event) {
		// EnumSet iterates in declaration order, which gives the priority order.
		EnumSet.allOf(HandlerPriority.class).forEach(priority -> check(event, priority));
	}
	public static void register(EventHandler<? extends DiscordEvent> listener) {
		listeners.add(listener);
	}
	private static void check(DiscordEvent event, HandlerPriority priority) {
		listeners.stream()
				.filter(handler -> handler.handles().isInstance(event))
				.filter(handler -> handler.getPriority() == priority)
				.toList()
				.forEach(handler -> invokeHandler(event, handler));
	}
	@SuppressWarnings("unchecked")
	private static <T extends DiscordEvent> void invokeHandler(DiscordEvent event, EventHandler<T> handler) {
		if(!event.isCancelled() || handler.ignoresCanceled())
			((EventConsumer<T>) handler.getCallback()).consume((T) event);
	}

	private boolean cancelled = false;
	public boolean isCancelled() {return cancelled;}
	public void setCancelled(boolean cancelled) {
		// Only Cancellable subclasses can change the flag; on other events the call is silently
		// ignored.
		if(this instanceof Cancellable)
			this.cancelled = cancelled;
	}

	public void call() {}
}

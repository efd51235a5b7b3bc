package norravo.discordbot.event;

/**
 * The priority has 6 tiers.  Event handlers with high priority will be
 * invoked/called before event handlers with lower priority. <br>
 * <ul>
 *     <li>HIGHEST:
 *         {@link DiscordEvent}s are invoked first.</li>
 *     <li>HIGH:
 *         {@link DiscordEvent}s are invoked second.</li>
 *     <li>NORMAL:
 *         {@link DiscordEvent}s are invoked third.</li>
 *     <li>LOW:
 *         {@link DiscordEvent}s are invoked fourth.</li>
 *     <li>LOWEST:
 *         {@link DiscordEvent}s are invoked fifth.</li>
 *     <li>MONITOR:
 *         {@link DiscordEvent}s are invoked last.</li>
 * </ul>
 */
public enum HandlerPriority {
	/**
	 * Declaration order is dispatch order. Reordering these constants changes which handlers run
	 * first.
	 */
	HIGHEST, HIGH, NORMAL, LOW, LOWEST, MONITOR
}

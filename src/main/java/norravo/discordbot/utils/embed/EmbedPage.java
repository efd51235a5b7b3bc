/*
 * Tracks paginated embed messages in a static map keyed by message id. Each page holds named tabs
 * of embeds, and open edits the Discord message to show one tab's page while recording the current
 * position.
 */
package norravo.discordbot.utils.embed;

import norravo.discordbot.DiscordBot;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class EmbedPage {
	private static HashMap<String, EmbedPage> embedPage = new HashMap<>();

	public static boolean has(String messageId) {
		return embedPage.containsKey(messageId);
	}
	public static void create(String channelId, String messageId) {
		// Replaces any existing entry for the same message id.
		embedPage.put(messageId, new EmbedPage(channelId, messageId));
	}
	public static EmbedPage get(String messageId) {
		return embedPage.get(messageId);
	}

	private String channelId;
	private String messageId;
	/**
	 * Insertion order keeps the tabs in the order they were added.
	 */
	private LinkedHashMap<String, EmbedTab> tabs = new LinkedHashMap<>();
	private String curtab;
	private int curpage = 0;

	public EmbedPage(String channelId, String messageId) {
		this.channelId = channelId;
		this.messageId = messageId;
	}

	public void open(String tab, int page) {
		// The edit runs asynchronously, so the current tab and page below are recorded before it
		// completes, and a missing tab or bad index fails inside the callback.
		DiscordBot.getBot().getTextChannelById(channelId)
			.retrieveMessageById(messageId).queue(msg -> msg.editMessageEmbeds(tabs.get(tab).getPage(page)).queue());
		this.curtab = tab;
		this.curpage = page;
	}

	public LinkedHashMap<String, EmbedTab> getTabs() {
		return this.tabs;
	}

	public int getCurrentPage() {
		return this.curpage;
	}
	public String getCurrentTab() {
		return this.curtab;
	}
}

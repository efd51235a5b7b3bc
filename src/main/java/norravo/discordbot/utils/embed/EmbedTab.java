/*
 * Holds an ordered list of embeds forming one tab's pages; getPage is zero-based and throws
 * IndexOutOfBoundsException when out of range.
 */
package norravo.discordbot.utils.embed;

import java.util.ArrayList;
import java.util.List;

import net.dv8tion.jda.api.entities.MessageEmbed;

public class EmbedTab {

	private List<MessageEmbed> pages = new ArrayList<>();
	public List<MessageEmbed> getPages() {return this.pages;}
	public MessageEmbed getPage(int index) {return this.pages.get(index);}
	public void addPage(MessageEmbed embed) {
		this.pages.add(embed);
	}
}

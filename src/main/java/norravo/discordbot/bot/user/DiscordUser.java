/*
 * Pairs a Discord user with their guild member entry, so command handlers can reach both from one
 * sender object.
 */
package norravo.discordbot.bot.user;

import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.User;

public class DiscordUser {
	private User user;
	private Member member;
	
	public DiscordUser(User user, Member member) {
		this.user = user;
		this.member = member;
	}
	
	public User getAsUser() {
		return user;
	}
	
	public Member getAsMember() {
		return member;
	}
}

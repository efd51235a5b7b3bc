/*
 * Describes who issued a command: the user, their guild member, and a console flag, which the
 * slash listener always sets to false.
 */
package norravo.discordbot.discord;

import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.User;

public class DiscordSender {

	private User user;
	private Member member;
	private boolean console;

	public DiscordSender(User user, Member member, boolean console) {
		this.user = user;
		this.member = member;
		this.console = console;
	}


	public User getUser() {return user;}
	public Member getMember() {return member;}
	public boolean isConsole() {return console;}
}

/*
 * Offers two administrator checks: one against the user ids listed under "administrators" in
 * server data, the other against the member's Discord ADMINISTRATOR permission.
 */
package norravo.discordbot.discord;

import norravo.discordbot.data.ServerData;

import java.util.List;

import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.Member;

public class DiscordServer {

	public static boolean isAdministrators(String user_id) {
		List<String> admin = ServerData.get("", "administrators", true).getStringList("administrators");
		return admin.contains(user_id);
	}

	public static boolean isAdministrators(String guild_id, Member member) {
		return member.hasPermission(Permission.ADMINISTRATOR);
	}
}

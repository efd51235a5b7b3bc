/*
 * Resolves localized message text. The locale starts as the default and is replaced by the user's
 * locale, then by the guild's. The text is read from the ServerData "messages" store for that
 * locale, and placeholders are then replaced.
 */
package norravo.discordbot.discord;

import norravo.discordbot.configuration.file.FileConfiguration;
import norravo.discordbot.data.GuildData;
import norravo.discordbot.data.ServerData;
import norravo.discordbot.data.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DiscordMessages {

	public static final String getDefaultLocale() {return "en-us";}
	public static String get(String guild_id, String user_id, String msg_id, HashMap<String, String> replace) {
		String locale = getDefaultLocale();
		if(!user_id.isEmpty() && hasUserLocale(user_id)) locale = getUserLocale(user_id);
		// The guild check runs second, so a guild locale overrides a user locale.
		if(!guild_id.isEmpty() && hasGuildLocale(guild_id)) locale = getGuildLocale(guild_id);

		FileConfiguration msg_data = ServerData.get("messages", locale, false);
		// A missing id yields the id plus the locale, for example "welcome en-us".
		String msg = msg_data.getString(msg_id, msg_id + " " + locale);

		// Each key is replaced literally, in HashMap iteration order, so a replacement value
		// containing another key may or may not be substituted again.
		if(replace != null) {
			List<String> list = new ArrayList<>(replace.keySet());
			for(String req : list) {
				String res = replace.get(req);
				msg = msg.replace(req, res);
			}
		}

		return msg;
	}
	public static boolean contains(String message_id, String locale) {
		FileConfiguration data = ServerData.get("messages", locale, false);
		return data.contains(message_id);
	}
	public static void set(String message_id, String locale, String message) {
		ServerData.set("messages", locale, message_id, message);
	}

	public static boolean hasUserLocale(String id) {
		// A locale counts as set only when the user's "language" data holds a "value" entry.
		return UserData.get(id, "language").contains("value");
	}
	public static String getUserLocale(String id) {
		if(!hasUserLocale(id)) return getDefaultLocale();
		return UserData.get(id, "language").getString("value");
	}
	public static boolean hasGuildLocale(String id) {
		return GuildData.get(id, "language").contains("value");
	}
	public static String getGuildLocale(String id) {
		if(!hasGuildLocale(id)) return getDefaultLocale();
		return GuildData.get(id, "language").getString("value");
	}
}

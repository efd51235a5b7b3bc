/*
 * Discord stand-in (stubs/): a small replacement for Discord, which this machine can't reach, so
 * that the bot can start, log in and answer slash commands here. It is no part of the bot.
 *
 * It serves the REST API over HTTPS on 127.0.0.1:443 and the gateway over WSS on 127.0.0.2:443;
 * stubs/hosts points discord.com and gateway.discord.gg there. Its key pair and certificate are
 * made with keytool in its working folder (standin.p12, password "changeit") when missing; the
 * bot's JVM trusts that file.
 *
 * Its world: one guild "Stand-in Guild" whose owner is "owner"; "moderator" holds the role
 * "Admin" with the Administrator permission; "member" is a plain member; two text channels,
 * #general and #random; the bot's own user, whose id is also its application's id.
 *
 * A line typed at it, "<userId> <command> [argument...]", reaches the bot as a slash-command
 * interaction from that user in #general; "commands" prints the registered slash commands.
 * Everything the bot sends is printed, one line each.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class DiscordStandIn {

	public static final String GUILD = "800000000000000001";
	public static final String BOT = "800000000000000002";
	public static final String OWNER = "800000000000000010";
	public static final String MODERATOR = "800000000000000011";
	public static final String MEMBER = "800000000000000012";
	public static final String ADMIN_ROLE = "800000000000000020";
	public static final String GENERAL = "800000000000000030";
	public static final String RANDOM = "800000000000000031";

	/** View channel, send messages, embed links and read message history. */
	private static final String EVERYONE_PERMISSIONS = "84992";
	private static final String JOINED = "2026-01-01T00:00:00+00:00";

	static final Gson gson = new Gson();
	private static final AtomicLong ids = new AtomicLong(900000000000000000L);

	private final Map<String, String> users = new LinkedHashMap<>();
	private final Map<String, String> channels = new LinkedHashMap<>();
	private final Map<String, String> dmChannels = new ConcurrentHashMap<>();
	private final Map<String, Map<String, Object>> messages = new ConcurrentHashMap<>();
	private final Map<String, String> interactions = new ConcurrentHashMap<>();
	private volatile List<JsonObject> commands = new ArrayList<>();
	private Gateway gateway;

	public static void main(String[] args) throws Exception {
		new DiscordStandIn().start();
	}

	DiscordStandIn() {
		users.put(BOT, "StandInBot");
		users.put(OWNER, "owner");
		users.put(MODERATOR, "moderator");
		users.put(MEMBER, "member");
		channels.put(GENERAL, "general");
		channels.put(RANDOM, "random");
	}

	void start() throws Exception {
		SSLContext ssl = sslContext();

		HttpsServer rest = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		rest.setHttpsConfigurator(new HttpsConfigurator(ssl));
		rest.setExecutor(Executors.newCachedThreadPool());
		rest.createContext("/api/", this::handle);
		rest.start();

		gateway = new Gateway(this, ssl);
		gateway.start();
		print("stand-in ready: REST on 127.0.0.1:443, gateway on 127.0.0.2:443");

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			type(line.trim());
		}
	}

	static synchronized void print(String line) {
		System.out.println(line);
	}

	private static SSLContext sslContext() throws Exception {
		File file = new File("standin.p12");
		char[] password = "changeit".toCharArray();
		if (!file.exists()) {
			String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
			Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
					"-keysize", "2048", "-validity", "3650", "-dname", "CN=discord.com",
					"-ext", "SAN=dns:discord.com,dns:gateway.discord.gg", "-keystore", file.getPath(),
					"-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit")
					.inheritIO().start();
			if (process.waitFor() != 0)
				throw new IOException("keytool failed");
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (var stream = new java.io.FileInputStream(file)) {
			store.load(stream, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		return ssl;
	}

	// ===== The world as Discord's JSON =====

	static Map<String, Object> obj(Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2)
			map.put((String) pairs[i], pairs[i + 1]);
		return map;
	}

	/**
	 * Ids come from a plain counter, unlike Discord, whose ids are snowflakes carrying their
	 * creation time, so no time can be read from these ids.
	 */
	static String newId() {
		return String.valueOf(ids.incrementAndGet());
	}

	Map<String, Object> user(String id) {
		return obj("id", id, "username", users.get(id), "discriminator", "0001", "avatar", null,
				"bot", id.equals(BOT), "verified", true, "mfa_enabled", false);
	}

	Map<String, Object> member(String id) {
		return obj("user", user(id), "roles", id.equals(MODERATOR) ? List.of(ADMIN_ROLE) : List.of(),
				"joined_at", JOINED, "deaf", false, "mute", false, "nick", null,
				"permissions", id.equals(MODERATOR) || id.equals(OWNER) ? "8" : EVERYONE_PERMISSIONS);
	}

	Map<String, Object> role(String id, String name, String permissions, int position) {
		return obj("id", id, "name", name, "permissions", permissions, "position", position, "color", 0,
				"hoist", false, "managed", false, "mentionable", false);
	}

	Map<String, Object> guild() {
		List<Object> channelList = new ArrayList<>();
		channels.forEach((id, name) -> channelList.add(obj("id", id, "guild_id", GUILD, "type", 0, "name", name,
				"position", channelList.size(), "permission_overwrites", List.of(), "nsfw", false)));
		List<Object> members = new ArrayList<>();
		users.keySet().forEach(id -> members.add(member(id)));
		return obj("id", GUILD, "name", "Stand-in Guild", "owner_id", OWNER, "unavailable", false,
				"member_count", members.size(), "members", members, "channels", channelList,
				"roles", List.of(role(GUILD, "@everyone", EVERYONE_PERMISSIONS, 0), role(ADMIN_ROLE, "Admin", "8", 1)),
				"threads", List.of(), "emojis", List.of(), "stickers", List.of(), "voice_states", List.of(),
				"presences", List.of(), "features", List.of(), "large", false, "joined_at", JOINED, "afk_timeout", 300);
	}

	Map<String, Object> ready(String sessionId) {
		return obj("v", 9, "user", user(BOT), "guilds", List.of(obj("id", GUILD, "unavailable", true)),
				"session_id", sessionId, "application", obj("id", BOT, "flags", 0),
				"private_channels", List.of(), "relationships", List.of());
	}

	// ===== Console input =====

	void type(String line) {
		if (line.isEmpty())
			return;
		if (line.equals("commands")) {
			printCommands("slash commands");
			return;
		}
		String[] parts = line.split(" ", 3);
		if (parts.length < 2 || !users.containsKey(parts[0])) {
			print("usage: <userId> <command> [argument...], or: commands. Users: " + users);
			return;
		}
		JsonObject command = commands.stream().filter(c -> c.get("name").getAsString().equals(parts[1])).findFirst().orElse(null);
		if (command == null) {
			print("no slash command /" + parts[1]);
			return;
		}
		String id = newId();
		String token = "token" + id;
		interactions.put(token, "/" + parts[1] + " by " + users.get(parts[0]));
		Map<String, Object> data = obj("id", command.get("id").getAsString(), "name", parts[1], "type", 1);
		if (parts.length == 3)
			data.put("options", List.of(obj("name", "argument", "type", 3, "value", parts[2])));
		if (!gateway.dispatch("INTERACTION_CREATE", obj("id", id, "application_id", BOT, "type", 2, "token", token,
				"version", 1, "guild_id", GUILD, "channel_id", GENERAL, "member", member(parts[0]), "data", data,
				"locale", "en-US", "guild_locale", "en-US")))
			print("no bot connected");
	}

	void printCommands(String title) {
		print(title + " (" + commands.size() + "): " + String.join(", ", commands.stream().map(c -> c.get("name").getAsString()).sorted().toList()));
	}

	// ===== REST =====

	private static final Pattern COMMANDS = Pattern.compile("applications/\\d+/commands");
	private static final Pattern CALLBACK = Pattern.compile("interactions/\\d+/([^/]+)/callback");
	private static final Pattern CHANNEL_MESSAGES = Pattern.compile("channels/(\\d+)/messages");
	private static final Pattern CHANNEL_MESSAGE = Pattern.compile("channels/(\\d+)/messages/(\\d+)");
	private static final Pattern USER = Pattern.compile("users/(\\d+)");

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath().replaceFirst("^/api/v\\d+/", "");
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Object answer;
		try {
			answer = route(method, path, body);
		} catch (RuntimeException e) {
			print("error on " + method + " " + path + ": " + e);
			answer = null;
		}
		// Any routing error or unknown path answers 404 here, where Discord answers a malformed
		// body with 400 and a missing permission with 403.
		int status = answer == null ? 404 : answer == Boolean.TRUE ? 204 : 200;
		if (status == 404) {
			print("404 " + method + " " + path);
			answer = obj("message", "404: Not Found", "code", 0);
		}
		byte[] bytes = status == 204 ? new byte[0] : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, status == 204 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/**
	 * Returns the JSON answer, TRUE for "204 No Content", or null for "404 Not Found".
	 */
	private Object route(String method, String path, String body) {
		Matcher m;
		String route = method + " " + path;
		if (route.equals("GET users/@me"))
			return user(BOT);
		if (method.equals("PUT") && COMMANDS.matcher(path).matches()) {
			List<JsonObject> list = new ArrayList<>();
			// Every PUT gives every command a new id, unlike Discord's bulk overwrite, which keeps
			// the id of a command whose name already exists.
			for (JsonElement element : gson.fromJson(body, JsonArray.class)) {
				JsonObject command = element.getAsJsonObject();
				command.addProperty("id", newId());
				command.addProperty("application_id", BOT);
				command.addProperty("version", newId());
				list.add(command);
			}
			commands = list;
			printCommands("slash commands updated");
			return list;
		}
		if (method.equals("POST") && (m = CALLBACK.matcher(path)).matches()) {
			JsonObject data = gson.fromJson(body, JsonObject.class).getAsJsonObject("data");
			printReply("reply to " + interactions.getOrDefault(m.group(1), "unknown interaction"), data);
			return Boolean.TRUE;
		}
		if (method.equals("POST") && (m = CHANNEL_MESSAGES.matcher(path)).matches()) {
			String channel = m.group(1);
			if (!channels.containsKey(channel) && !dmChannels.containsKey(channel))
				return null;
			JsonObject data = gson.fromJson(body, JsonObject.class);
			Map<String, Object> message = message(channel, newId(), data);
			messages.put((String) message.get("id"), message);
			printReply("message in " + channelName(channel) + " (" + message.get("id") + ")", data);
			return message;
		}
		if ((m = CHANNEL_MESSAGE.matcher(path)).matches()) {
			Map<String, Object> message = messages.get(m.group(2));
			if (message == null || !message.get("channel_id").equals(m.group(1)))
				return null;
			if (method.equals("GET"))
				return message;
			if (method.equals("PATCH")) {
				JsonObject data = gson.fromJson(body, JsonObject.class);
				// The edited message is built from the edit body alone, so a field left out, such
				// as content, becomes empty, unlike Discord, which keeps the fields an edit does
				// not send.
				message = message(m.group(1), m.group(2), data);
				message.put("edited_timestamp", java.time.OffsetDateTime.now().toString());
				messages.put(m.group(2), message);
				printReply("message edited in " + channelName(m.group(1)) + " (" + m.group(2) + ")", data);
				return message;
			}
		}
		if (route.equals("POST users/@me/channels")) {
			String recipient = gson.fromJson(body, JsonObject.class).get("recipient_id").getAsString();
			if (!users.containsKey(recipient))
				return null;
			String channel = dmChannels.entrySet().stream().filter(e -> e.getValue().equals(recipient))
					.map(Map.Entry::getKey).findFirst().orElseGet(() -> {
						String id = newId();
						dmChannels.put(id, recipient);
						return id;
					});
			return obj("id", channel, "type", 1, "last_message_id", null, "recipients", List.of(user(recipient)));
		}
		if (method.equals("GET") && (m = USER.matcher(path)).matches())
			return users.containsKey(m.group(1)) ? user(m.group(1)) : null;
		return null;
	}

	private String channelName(String channel) {
		return channels.containsKey(channel) ? "#" + channels.get(channel) : "@" + users.get(dmChannels.get(channel));
	}

	private Map<String, Object> message(String channel, String id, JsonObject data) {
		// Discord marks the embeds that a bot sends as "rich".
		if (data.has("embeds"))
			data.getAsJsonArray("embeds").forEach(embed -> embed.getAsJsonObject().addProperty("type", "rich"));
		// The timestamp is fixed and mentions are always empty, unlike Discord, which stamps the
		// send time and lists the users that the content mentions.
		return obj("id", id, "channel_id", channel, "guild_id", channels.containsKey(channel) ? GUILD : null,
				"author", user(BOT), "content", data.has("content") ? data.get("content").getAsString() : "",
				"embeds", data.has("embeds") ? gson.fromJson(data.get("embeds"), List.class) : List.of(),
				"type", 0, "timestamp", JOINED, "edited_timestamp", null, "tts", false, "pinned", false,
				"mention_everyone", false, "mentions", List.of(), "mention_roles", List.of(),
				"attachments", List.of(), "components", List.of(), "flags", 0);
	}

	/**
	 * One line: the content, or each embed's title, colour and description, with new lines shown
	 * as "\n".
	 */
	private static void printReply(String title, JsonObject data) {
		StringBuilder sb = new StringBuilder(title).append(":");
		if (!text(data, "content").isEmpty())
			sb.append(" ").append(text(data, "content"));
		if (data.has("embeds")) {
			for (JsonElement element : data.getAsJsonArray("embeds")) {
				JsonObject embed = element.getAsJsonObject();
				sb.append(" [embed] ").append(text(embed, "title"));
				if (embed.has("color"))
					sb.append(String.format(" #%06x", embed.get("color").getAsInt()));
				sb.append(" ").append(text(embed, "description"));
			}
		}
		print(sb.toString().replace("\n", "\\n"));
	}

	private static String text(JsonObject object, String key) {
		return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
	}
}

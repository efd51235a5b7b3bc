/*
 * Discord stand-in (stubs/): the gateway half, a WebSocket server over TLS on 127.0.0.2:443 that
 * speaks the JSON gateway protocol as far as the bot needs: HELLO, IDENTIFY, READY, GUILD_CREATE,
 * heartbeats and the dispatch of slash-command interactions. See DiscordStandIn.
 */
package standin;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import com.google.gson.JsonObject;

class Gateway extends WebSocketServer {

	private final DiscordStandIn discord;
	private final AtomicInteger sequence = new AtomicInteger();
	private volatile WebSocket bot;

	Gateway(DiscordStandIn discord, SSLContext ssl) {
		super(new InetSocketAddress("127.0.0.2", 443));
		this.discord = discord;
		setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
		setReuseAddr(true);
	}

	@Override
	public void onOpen(WebSocket socket, ClientHandshake handshake) {
		send(socket, DiscordStandIn.obj("op", 10, "d", DiscordStandIn.obj("heartbeat_interval", 41250)));
	}

	@Override
	public void onMessage(WebSocket socket, String message) {
		JsonObject payload = DiscordStandIn.gson.fromJson(message, JsonObject.class);
		switch (payload.get("op").getAsInt()) {
		// Heartbeats are answered but never timed here, whereas Discord drops a connection whose
		// heartbeats stop.
		case 1 -> send(socket, DiscordStandIn.obj("op", 11));
		// Any IDENTIFY is accepted without checking its token, and READY and GUILD_CREATE follow
		// at once; real Discord closes the connection with code 4004 when authentication fails.
		case 2 -> {
			JsonObject identify = payload.getAsJsonObject("d");
			DiscordStandIn.print("identify: bot logged in, presence " + identify.get("presence"));
			bot = socket;
			dispatch("READY", discord.ready(DiscordStandIn.newId()));
			dispatch("GUILD_CREATE", discord.guild());
		}
		default -> DiscordStandIn.print("gateway: op " + payload.get("op") + " " + payload.get("d"));
		}
	}

	/**
	 * Returns false when no bot is connected.
	 */
	boolean dispatch(String type, Map<String, Object> data) {
		WebSocket socket = bot;
		if (socket == null || !socket.isOpen())
			return false;
		send(socket, DiscordStandIn.obj("op", 0, "t", type, "s", sequence.incrementAndGet(), "d", data));
		return true;
	}

	private static void send(WebSocket socket, Map<String, Object> payload) {
		socket.send(DiscordStandIn.gson.toJson(payload));
	}

	@Override
	public void onClose(WebSocket socket, int code, String reason, boolean remote) {
		if (socket == bot)
			DiscordStandIn.print("gateway: bot disconnected (" + code + ")");
	}

	@Override
	public void onError(WebSocket socket, Exception e) {
		DiscordStandIn.print("gateway error: " + e);
	}

	@Override
	public void onStart() {
	}
}

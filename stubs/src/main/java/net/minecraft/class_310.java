package net.minecraft;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.ClientNetworkHandler;
import net.minecraft.client.ClientPlayer;
import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft's MinecraftClient: the screen, the local player and its integrated server, and frames. */
public class class_310 {
	public static final int WIDTH = 854;
	public static final int HEIGHT = 480;
	private static class_310 instance;
	public ClientPlayer field_1724;
	public class_437 field_1755;
	public final GameOptions field_1690 = new GameOptions();
	public final InGameHud field_1705 = new InGameHud();
	public final class_327 field_1772 = new class_327();
	private final Path gameDir;
	private final String username;
	private MinecraftServer server;
	private class_3222 serverPlayer;
	private ClientNetworkHandler networkHandler;

	public class_310(Path gameDir, String username) {
		this.gameDir = gameDir;
		this.username = username;
		instance = this;
	}

	public static class_310 method_1551() {
		return instance;
	}

	/** Out of the world, no screen means the title screen. */
	public void method_1507(class_437 screen) {
		if (screen == null && field_1724 == null) screen = new class_442();
		// The previous screen gets no removed() call here, unlike Minecraft's setScreen.
		field_1755 = screen;
		if (screen == null) return;
		screen.init(this, WIDTH, HEIGHT);
		for (ScreenEvents.AfterInit listener : ScreenEvents.AFTER_INIT.listeners()) listener.afterInit(this, screen, WIDTH, HEIGHT);
	}

	public void openChatScreen(String text) {
		method_1507(new class_408(text));
	}

	public ClientNetworkHandler method_1562() {
		return networkHandler;
	}

	public class_642 method_1558() {
		return null;
	}

	public MinecraftServer method_1576() {
		return server;
	}

	public class_3222 serverPlayer() {
		return serverPlayer;
	}

	/** Starts the integrated server on <gameDir>/saves/world and joins it: server JOIN, then client JOIN. */
	public void play() {
		if (server != null) return;
		server = new MinecraftServer(gameDir.resolve("saves").resolve("world"), gameDir);
		server.start();
		PlayerInventory inventory = new PlayerInventory();
		networkHandler = new ClientNetworkHandler(this);
		field_1724 = new ClientPlayer(networkHandler, MinecraftServer.profile(username), inventory);
		serverPlayer = server.add(MinecraftServer.profile(username), inventory, true);
		server.join(serverPlayer);
		for (ClientPlayConnectionEvents.Join listener : ClientPlayConnectionEvents.JOIN.listeners()) listener.onPlayReady(networkHandler, null, this);
		method_1507(null);
	}

	/** Leaves the world (client, then server DISCONNECT) and stops the server. */
	public void leave() {
		if (server == null) return;
		for (ClientPlayConnectionEvents.Disconnect listener : ClientPlayConnectionEvents.DISCONNECT.listeners()) listener.onPlayDisconnect(networkHandler, this);
		server.disconnect(serverPlayer);
		server.stop();
		server = null;
		serverPlayer = null;
		networkHandler = null;
		field_1724 = null;
		method_1507(null);
	}

	/** A message that reached the local player: chat messages and game messages go to Fabric's events. */
	public void receive(class_2561 text, boolean overlay, boolean chat) {
		if (chat) {
			// Signed message, sender and parameters are always null here; the game fills them from
			// the received chat message.
			for (ClientReceiveMessageEvents.Chat listener : ClientReceiveMessageEvents.CHAT.listeners())
				listener.onReceiveChatMessage(text, null, null, null, Instant.now());
		} else {
			for (ClientReceiveMessageEvents.Game listener : ClientReceiveMessageEvents.GAME.listeners()) listener.onReceiveGameMessage(text, overlay);
		}
	}

	/** One frame: the world's backdrop, the HUD, then the screen. */
	public BufferedImage render(int mouseX, int mouseY) {
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
		class_332 context = new class_332(image);
		boolean world = field_1724 != null;
		context.method_25296(0, 0, WIDTH, HEIGHT, world ? 0xFF7FA8E0 : 0xFF20242C, world ? 0xFF4E7A3C : 0xFF101216);
		// Tick delta is always 1.0 here, while the game passes the elapsed fraction of the current
		// tick.
		if (world) for (HudRenderCallback callback : HudRenderCallback.EVENT.listeners()) callback.onHudRender(context, 1.0F);
		if (field_1755 != null) field_1755.method_25394(context, mouseX, mouseY, 1.0F);
		return image;
	}

	public static final class GameOptions {
		public boolean field_1842;
	}

	public static final class InGameHud {
		private final ChatHud chatHud = new ChatHud();

		public ChatHud method_1743() {
			return chatHud;
		}
	}

	/** The chat hud's sent-message history. */
	public static final class ChatHud {
		private final List<String> history = new ArrayList<>();

		public void method_1803(String message) {
			if (history.isEmpty() || !history.get(history.size() - 1).equals(message)) history.add(message);
		}

		public List<String> history() {
			return history;
		}
	}
}

package net.minecraft.client.main;

import com.terraformersmc.modmenu.ModMenu;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.PlayerInventory;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_437;
import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft's client main: loads the mods, shows the title screen and plays the input lines from stdin. */
public final class Main {
	private static int mouseX;
	private static int mouseY;

	private Main() {
	}

	public static void main(String[] args) throws IOException {
		Path gameDir = Path.of("run");
		String username = "Player";
		// Only --gameDir and --username are read, each taking the next argument; the game's other
		// launch options are skipped.
		for (int i = 0; i + 1 < args.length; i++) {
			if (args[i].equals("--gameDir")) gameDir = Path.of(args[++i]);
			else if (args[i].equals("--username")) username = args[++i];
		}
		start(gameDir, username);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			try {
				input(line);
			} catch (RuntimeException failure) {
				System.out.println("Input failed: " + line + ": " + failure);
				failure.printStackTrace();
			}
		}
		class_310.method_1551().leave();
	}

	/** Mods from fabric.mod.json: every main entrypoint, then every client one; then the title screen. */
	public static class_310 start(Path gameDir, String username) {
		FabricLoader.getInstance().setGameDir(gameDir);
		class_310 client = new class_310(gameDir, username);
		ModMenu.register();
		for (ModInitializer mod : FabricLoader.getInstance().entrypoints("main", ModInitializer.class)) mod.onInitialize();
		for (ClientModInitializer mod : FabricLoader.getInstance().entrypoints("client", ClientModInitializer.class)) mod.onInitializeClient();
		client.method_1507(null);
		return client;
	}

	/** One input line: a verb and its arguments. */
	public static void input(String line) {
		String[] words = line.trim().split(" +");
		class_310 client = class_310.method_1551();
		switch (words[0]) {
			case "", "#" -> {
			}
			case "play" -> client.play();
			case "quit" -> client.leave();
			case "key" -> {
				int code = Integer.parseInt(words[1]);
				frame();
				if (client.field_1755 != null) client.field_1755.method_25404(code, 0, 0);
				else if (client.field_1724 != null && code == 84) client.openChatScreen("");
				else if (client.field_1724 != null && code == 47) client.openChatScreen("/");
			}
			case "type" -> {
				for (char c : line.substring(line.indexOf("type") + 5).toCharArray()) {
					if (client.field_1755 != null) client.field_1755.method_25400(c, 0);
				}
			}
			case "click" -> {
				int button = words.length > 3 ? Integer.parseInt(words[3]) : 0;
				press(Integer.parseInt(words[1]), Integer.parseInt(words[2]), button);
				if (screen() != null) screen().method_25406(mouseX, mouseY, button);
			}
			case "drag" -> {
				int x1 = Integer.parseInt(words[1]), y1 = Integer.parseInt(words[2]);
				mouseX = Integer.parseInt(words[3]);
				mouseY = Integer.parseInt(words[4]);
				press(x1, y1, 0);
				mouseX = Integer.parseInt(words[3]);
				mouseY = Integer.parseInt(words[4]);
				if (screen() != null) screen().method_25403(mouseX, mouseY, 0, mouseX - x1, mouseY - y1);
				frame();
				if (screen() != null) screen().method_25406(mouseX, mouseY, 0);
			}
			case "scroll" -> {
				mouseX = Integer.parseInt(words[1]);
				mouseY = Integer.parseInt(words[2]);
				frame();
				if (screen() != null) screen().method_25401(mouseX, mouseY, 0, Double.parseDouble(words[3]));
			}
			case "wait" -> {
				try {
					Thread.sleep(Long.parseLong(words[1]));
				} catch (InterruptedException interrupted) {
					Thread.currentThread().interrupt();
				}
			}
			case "shot" -> {
				try {
					ImageIO.write(client.render(mouseX, mouseY), "png", new File(words[1]));
				} catch (IOException exception) {
					throw new UncheckedIOException(exception);
				}
			}
			case "join" -> server().connect(MinecraftServer.profile(words[1]), new PlayerInventory(), false);
			case "leave" -> server().disconnect(player(words[1]));
			case "as" -> server().chat(player(words[1]), line.substring(line.indexOf(words[1], line.indexOf("as") + 2) + words[1].length() + 1));
			case "give" -> player(words[1]).method_31548().give(new class_1799(words[2], Integer.parseInt(words[3])));
			default -> System.out.println("Unknown input: " + line);
		}
		ClientPlayNetworking.handleIncoming();
	}

	private static class_437 screen() {
		return class_310.method_1551().field_1755;
	}

	/** A frame is drawn before each input, so the screen's layout is the one the player sees. */
	private static void frame() {
		class_310.method_1551().render(mouseX, mouseY);
	}

	private static void press(int x, int y, int button) {
		mouseX = x;
		mouseY = y;
		frame();
		if (screen() != null) screen().method_25402(x, y, button);
	}

	private static MinecraftServer server() {
		MinecraftServer server = class_310.method_1551().method_1576();
		if (server == null) throw new IllegalStateException("Not in a world: play first");
		return server;
	}

	private static class_3222 player(String name) {
		class_3222 player = server().method_3760().method_14566(name);
		if (player == null) throw new IllegalStateException("No player " + name);
		return player;
	}
}

package com.garnovel.chat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;

/**
 * Starts the stand-in game in a new game folder, as its Main does: the mods from fabric.mod.json, the mixins
 * applied by the agent. Each test class runs in a JVM of its own.
 */
public abstract class GameHarness {
	protected static class_310 client;
	protected static Path gameDir;

	@BeforeAll
	static void startGame() throws IOException {
		gameDir = Files.createTempDirectory(Path.of("").toAbsolutePath(), "game");
		client = Main.start(gameDir, "Player");
	}

	/** Input lines, as the game reads them from stdin. */
	protected static void in(String... lines) {
		for (String line : lines) Main.input(line);
	}

	protected static class_3222 player(String name) {
		return client.method_1576().method_3760().method_14566(name);
	}

	/** Every message the player received, as plain text. */
	protected static List<String> said(String name) {
		return player(name).messages.stream().map(class_2561::getString).toList();
	}

	protected static String last(String name) {
		List<String> messages = said(name);
		return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
	}

	/** The payloads of that type the player's client received. */
	protected static <T> List<T> payloads(String name, Class<T> type) {
		return player(name).payloads.stream().filter(type::isInstance).map(type::cast).toList();
	}

	/** A payload that player's client sends to the server; then the local client takes what the server sent it. */
	protected static void send(String name, class_8710 payload) {
		ServerPlayNetworking.receive(player(name), payload);
		ClientPlayNetworking.handleIncoming();
	}
}

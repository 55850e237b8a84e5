package net.minecraft.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_640;

/** Stand-in for Minecraft's client play network handler: the player list, and chat and commands to the server. */
public final class ClientNetworkHandler {
	private final class_310 client;

	public ClientNetworkHandler(class_310 client) {
		this.client = client;
	}

	public Collection<class_640> method_2880() {
		List<class_640> entries = new ArrayList<>();
		// Builds new entries from the server's players on each call; the game keeps one entry per
		// listed player.
		for (class_3222 player : client.method_1576().method_3760().method_14571()) entries.add(new class_640(player.method_7334()));
		return entries;
	}

	public class_640 method_2871(UUID uuid) {
		class_3222 player = client.method_1576().method_3760().method_14602(uuid);
		return player == null ? null : new class_640(player.method_7334());
	}

	public void method_45729(String message) {
		client.method_1576().chat(client.serverPlayer(), message);
	}

	public void method_45730(String command) {
		client.method_1576().command(client.serverPlayer(), command);
	}
}

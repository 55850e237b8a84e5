package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.server.MinecraftServer;

/**
 * Stand-in for Minecraft's ServerPlayerEntity. What the player receives is printed as "[Name] text" and kept;
 * the local player's goes on to the client.
 */
public class class_3222 {
	public final MinecraftServer field_13995;
	private final GameProfile profile;
	private final PlayerInventory inventory;
	private final boolean local;
	public final List<class_2561> messages = new ArrayList<>();
	public final List<class_8710> payloads = new ArrayList<>();

	public class_3222(MinecraftServer server, GameProfile profile, PlayerInventory inventory, boolean local) {
		this.field_13995 = server;
		this.profile = profile;
		this.inventory = inventory;
		this.local = local;
	}

	public boolean isLocal() {
		return local;
	}

	public PlayerInventory method_31548() {
		return inventory;
	}

	public UUID method_5667() {
		return profile.getId();
	}

	public String method_5845() {
		return profile.getId().toString();
	}

	public GameProfile method_7334() {
		return profile;
	}

	public MinecraftServer method_5682() {
		return field_13995;
	}

	public class_2561 method_5477() {
		return class_2561.method_43470(profile.getName());
	}

	/** The name with insertion = name and a hover showing the entity, as vanilla gives it. */
	public class_2561 method_5476() {
		return class_2561.method_43470(profile.getName()).method_27694(style -> style.withInsertion(profile.getName())
				.method_10949(new class_2568(class_2568.class_5247.field_24344, new class_2568.class_5248(profile.getId(), method_5477()))));
	}

	/** A game message, or an action bar one with overlay. */
	public void method_7353(class_2561 text, boolean overlay) {
		receive(text, overlay, false);
	}

	/** A chat message from a player. */
	public void sendChat(class_2561 text) {
		receive(text, false, true);
	}

	private void receive(class_2561 text, boolean overlay, boolean chat) {
		System.out.println("[" + profile.getName() + (overlay ? " overlay" : "") + "] " + text.getString());
		messages.add(text);
		if (local) class_310.method_1551().receive(text, overlay, chat);
	}

	public void receivePayload(class_8710 payload) {
		payloads.add(payload);
		if (local) ClientPlayNetworking.deliver(payload);
		else System.out.println("[" + profile.getName() + " payload] " + payload);
	}
}

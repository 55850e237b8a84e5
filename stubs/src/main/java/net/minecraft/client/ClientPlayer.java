package net.minecraft.client;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.PlayerInventory;
import net.minecraft.class_2561;

/** Stand-in for Minecraft's client player; its own messages are printed as "[Name] text" and kept. */
public final class ClientPlayer {
	public final ClientNetworkHandler field_3944;
	private final GameProfile profile;
	private final PlayerInventory inventory;
	public final List<class_2561> messages = new ArrayList<>();

	public ClientPlayer(ClientNetworkHandler networkHandler, GameProfile profile, PlayerInventory inventory) {
		this.field_3944 = networkHandler;
		this.profile = profile;
		this.inventory = inventory;
	}

	public UUID method_5667() {
		return profile.getId();
	}

	public class_2561 method_5477() {
		return class_2561.method_43470(profile.getName());
	}

	public PlayerInventory method_31548() {
		return inventory;
	}

	/**
	 * Only prints and stores, where Minecraft puts it on the chat HUD or the action bar.
	 */
	public void method_7353(class_2561 text, boolean overlay) {
		System.out.println("[" + profile.getName() + (overlay ? " overlay" : "") + "] " + text.getString());
		messages.add(text);
	}
}

package net.minecraft.server;

import net.minecraft.class_3222;

/** Stand-in for Minecraft's server play network handler: the connected player. */
public final class ServerPlayNetworkHandler {
	public final class_3222 field_14140;

	public ServerPlayNetworkHandler(class_3222 player) {
		this.field_14140 = player;
	}
}

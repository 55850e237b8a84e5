package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerPlayNetworkHandler;

/** Stand-in for Fabric API's server connection events. */
public final class ServerPlayConnectionEvents {
	public static final Event<Join> JOIN = new Event<>();
	public static final Event<Disconnect> DISCONNECT = new Event<>();

	private ServerPlayConnectionEvents() {
	}

	public interface Join {
		/**
		 * Fabric API types sender as PacketSender; here it is Object.
		 */
		void onPlayReady(ServerPlayNetworkHandler handler, Object sender, MinecraftServer server);
	}

	public interface Disconnect {
		void onPlayDisconnect(ServerPlayNetworkHandler handler, MinecraftServer server);
	}
}

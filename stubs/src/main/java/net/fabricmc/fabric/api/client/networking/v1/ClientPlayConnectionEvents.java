package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.client.ClientNetworkHandler;

/** Stand-in for Fabric API's client connection events. */
public final class ClientPlayConnectionEvents {
	public static final Event<Join> JOIN = new Event<>();
	public static final Event<Disconnect> DISCONNECT = new Event<>();

	private ClientPlayConnectionEvents() {
	}

	public interface Join {
		/**
		 * sender is an Object here; Fabric API passes a PacketSender.
		 */
		void onPlayReady(ClientNetworkHandler handler, Object sender, class_310 client);
	}

	public interface Disconnect {
		void onPlayDisconnect(ClientNetworkHandler handler, class_310 client);
	}
}

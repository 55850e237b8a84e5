package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

/** Stand-in for Fabric API's server lifecycle events. */
public final class ServerLifecycleEvents {
	/**
	 * Fabric API also has SERVER_STARTING and SERVER_STOPPING, which this lacks.
	 */
	public static final Event<ServerStarted> SERVER_STARTED = new Event<>();
	public static final Event<ServerStopped> SERVER_STOPPED = new Event<>();

	private ServerLifecycleEvents() {
	}

	public interface ServerStarted {
		void onServerStarted(MinecraftServer server);
	}

	public interface ServerStopped {
		void onServerStopped(MinecraftServer server);
	}
}

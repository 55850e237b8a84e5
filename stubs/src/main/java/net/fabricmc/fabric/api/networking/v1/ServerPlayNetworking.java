package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

/** Stand-in for Fabric API's server networking: receivers of client payloads, and sending to a player. */
public final class ServerPlayNetworking {
	private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

	private ServerPlayNetworking() {
	}

	public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
		return RECEIVERS.putIfAbsent(id.id(), handler) == null;
	}

	public static boolean hasReceiver(class_2960 id) {
		return RECEIVERS.containsKey(id);
	}

	/** The local client takes what it registered a receiver for; other players take every registered payload. */
	public static boolean canSend(class_3222 player, class_8710.class_9154<?> id) {
		return player.isLocal() ? ClientPlayNetworking.hasReceiver(id.id()) : PayloadTypeRegistry.playS2C().has(id.id());
	}

	public static void send(class_3222 player, class_8710 payload) {
		player.receivePayload(PayloadTypeRegistry.playS2C().cross(payload));
	}

	/** A payload that the player's client sent reaches the server. */
	@SuppressWarnings("unchecked")
	public static void receive(class_3222 player, class_8710 payload) {
		class_8710 decoded = PayloadTypeRegistry.playC2S().cross(payload);
		PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(decoded.method_56479().id());
		if (handler != null) handler.receive(decoded, () -> player);
	}

	public interface PlayPayloadHandler<T extends class_8710> {
		void receive(T payload, Context context);
	}

	public interface Context {
		class_3222 player();
	}
}

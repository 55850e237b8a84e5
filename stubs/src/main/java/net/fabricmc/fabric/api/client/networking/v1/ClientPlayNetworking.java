package net.fabricmc.fabric.api.client.networking.v1;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;

/** Stand-in for Fabric API's client networking: receivers of server payloads, and sending to the server. */
public final class ClientPlayNetworking {
	private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
	private static final Queue<class_8710> INCOMING = new ArrayDeque<>();

	private ClientPlayNetworking() {
	}

	public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
		return RECEIVERS.putIfAbsent(id.id(), handler) == null;
	}

	public static boolean hasReceiver(class_2960 id) {
		return RECEIVERS.containsKey(id);
	}

	/** True while connected to a server that has a receiver for the id. */
	public static boolean canSend(class_8710.class_9154<?> id) {
		return class_310.method_1551().serverPlayer() != null && ServerPlayNetworking.hasReceiver(id.id());
	}

	public static void send(class_8710 payload) {
		if (class_310.method_1551().serverPlayer() == null) throw new IllegalStateException("Not connected");
		ServerPlayNetworking.receive(class_310.method_1551().serverPlayer(), payload);
	}

	/** A decoded payload from the server reaches the local client, and waits there for the client's next turn. */
	public static void deliver(class_8710 payload) {
		INCOMING.add(payload);
	}

	/** The client's turn: the receivers take the payloads that arrived, in order. Main runs it after each input line. */
	@SuppressWarnings("unchecked")
	public static void handleIncoming() {
		for (class_8710 payload; (payload = INCOMING.poll()) != null; ) {
			PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().id());
			if (handler != null) handler.receive(payload, class_310::method_1551);
		}
	}

	public interface PlayPayloadHandler<T extends class_8710> {
		void receive(T payload, Context context);
	}

	public interface Context {
		class_310 client();
	}
}

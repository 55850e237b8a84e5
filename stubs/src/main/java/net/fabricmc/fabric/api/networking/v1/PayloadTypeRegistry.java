package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Stand-in for Fabric API's payload codec registry; every payload crosses as bytes through its codec. */
public final class PayloadTypeRegistry<B> {
	private static final PayloadTypeRegistry<class_9129> C2S = new PayloadTypeRegistry<>();
	private static final PayloadTypeRegistry<class_9129> S2C = new PayloadTypeRegistry<>();
	private final Map<class_2960, class_9139<? super B, ?>> codecs = new HashMap<>();

	public static PayloadTypeRegistry<class_9129> playC2S() {
		return C2S;
	}

	public static PayloadTypeRegistry<class_9129> playS2C() {
		return S2C;
	}

	/**
	 * Returns nothing here, whereas Fabric's register returns the payload's type.
	 */
	public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
		if (codecs.putIfAbsent(id.id(), codec) != null) throw new IllegalArgumentException("Payload registered twice: " + id.id());
	}

	public boolean has(class_2960 id) {
		return codecs.containsKey(id);
	}

	/** Encodes the payload into a buffer and decodes a new one from it. */
	@SuppressWarnings("unchecked")
	public class_8710 cross(class_8710 payload) {
		class_9139<class_9129, class_8710> codec = (class_9139<class_9129, class_8710>) codecs.get(payload.method_56479().id());
		if (codec == null) throw new IllegalArgumentException("Payload not registered: " + payload.method_56479().id());
		class_9129 buf = new class_9129();
		codec.encode(buf, payload);
		return codec.decode(buf);
	}
}

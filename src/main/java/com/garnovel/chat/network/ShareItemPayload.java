/*
 * Defines a network payload carrying one inventory slot number, identified as
 * garnovel_chat:share_item and serialized by CODEC's write and read pair.
 */
package com.garnovel.chat.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ShareItemPayload(int inventorySlot) implements class_8710 {
	public static final class_8710.class_9154<ShareItemPayload> ID =
		new class_8710.class_9154<>(class_2960.method_60655("garnovel_chat", "share_item"));
	/**
	 * write and read must handle the same fields in the same order, or decoding misreads the
	 * buffer.
	 */
	public static final class_9139<class_9129, ShareItemPayload> CODEC =
		class_9139.method_56438(ShareItemPayload::write, ShareItemPayload::read);

	private static ShareItemPayload read(class_9129 buf) {
		return new ShareItemPayload(buf.method_10816());
	}

	private void write(class_9129 buf) {
		buf.method_10804(this.inventorySlot);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}

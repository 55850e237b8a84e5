/*
 * Round-trips each network payload through its codec: it encodes into a new buffer, decodes from
 * that same buffer and requires a record equal to the one sent, so a field lost or misread in
 * either direction fails. A second check requires that a channel name past the codec's length
 * limit throws while encoding.
 */
package com.garnovel.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garnovel.chat.network.ChatNet.ChannelMessage;
import com.garnovel.chat.network.ChatNet.ChannelSend;
import com.garnovel.chat.network.ChatNet.FriendAction;
import com.garnovel.chat.network.ChatNet.FriendSync;
import com.garnovel.chat.network.ChatNet.GroupAction;
import com.garnovel.chat.network.ChatNet.GroupSync;
import com.garnovel.chat.network.ShareItemPayload;

import java.util.UUID;

import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.junit.jupiter.api.Test;

/** Payload codecs of S1 to S5: every field crosses the bytes; an over-long string does not encode. */
class CodecTest {
	/**
	 * The decoder reads the bytes the encoder just wrote, and the payload record's equals decides
	 * the result.
	 */
	private static <T> void crosses(class_9139<class_9129, T> codec, T payload) {
		class_9129 buf = new class_9129();
		codec.encode(buf, payload);
		assertEquals(payload, codec.decode(buf));
	}

	@Test
	void everyPayloadKeepsItsFields() {
		crosses(ShareItemPayload.CODEC, new ShareItemPayload(300));
		crosses(GroupSync.CODEC, new GroupSync("{\"groups\":[],\"invites\":[]}"));
		// The newline in the sender field, the accented and symbol characters and the true flag
		// check that multi-line and multi-byte strings and booleans survive.
		crosses(ChannelMessage.CODEC, new ChannelMessage("group:1a2b3c4d", UUID.randomUUID(), "Ann\nBob", "héllo ✓", true));
		crosses(FriendSync.CODEC, new FriendSync("{\"notify\":false}"));
		crosses(GroupAction.CODEC, new GroupAction("invite", "1a2b3c4d", "Bob"));
		crosses(ChannelSend.CODEC, new ChannelSend("party", "pull at three"));
		crosses(FriendAction.CODEC, new FriendAction("claim", UUID.randomUUID() + ":Bob"));
	}

	@Test
	void overLongStringFailsToEncode() {
		// "group:" plus 60 characters gives a 66-character channel; any RuntimeException is
		// accepted, not one particular type.
		assertThrows(RuntimeException.class,
				() -> ChannelSend.CODEC.encode(new class_9129(), new ChannelSend("group:" + "x".repeat(60), "hi")));
	}
}

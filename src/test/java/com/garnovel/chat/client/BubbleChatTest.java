package com.garnovel.chat.client;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.garnovel.chat.GameHarness;

import org.junit.jupiter.api.Test;

/** C1: T in the world opens the bubble chat panel through the mixin; Escape closes it. */
class BubbleChatTest extends GameHarness {
	@Test
	void tOpensThePanelAndAFrameRenders() {
		in("play", "key 84");
		GarnovelChatScreen screen = assertInstanceOf(GarnovelChatScreen.class, client.field_1755);
		client.render(0, 0);
		in("key 256");
		assertNull(client.field_1755);
	}
}

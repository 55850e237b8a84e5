/*
 * Presses keys by input line and checks which screen the client has open. GLFW key 84 (T) and 47
 * (/) open GarnovelChatScreen, 256 (Escape) closes it and 257 (Enter) sends typed text. With
 * ChatConfig.replaceVanillaChat off, T opens class_408 instead.
 */
package com.garnovel.chat.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.garnovel.chat.GameHarness;
import com.garnovel.chat.config.ChatConfig;

import net.minecraft.class_408;

import org.junit.jupiter.api.Test;

/** C1: T or / in the world opens the bubble chat panel through the mixin, vanilla chat when replacement is off; Escape closes in layers. */
class BubbleChatTest extends GameHarness {
	@Test
	void tOpensThePanelAndAFrameRenders() {
		in("play", "key 84");
		GarnovelChatScreen screen = assertInstanceOf(GarnovelChatScreen.class, client.field_1755);
		client.render(0, 0);
		in("key 256");
		assertNull(client.field_1755);
	}

	@Test
	void slashOpensThePanelWithASlashAndVanillaChatWhenNotReplaced() {
		in("play", "key 47");
		assertInstanceOf(GarnovelChatScreen.class, client.field_1755);
		// The panel opens with the slash already typed, so "friend list" runs as the /friend list
		// command.
		in("type friend list", "key 257", "key 256");
		assertEquals("You have no friends yet.", last("Player"));
		// The setting is turned back on before the end, so the rest of this JVM's run sees it on
		// again.
		ChatConfig.get().replaceVanillaChat = false;
		in("key 84");
		assertEquals(class_408.class, client.field_1755.getClass());
		ChatConfig.get().replaceVanillaChat = true;
		in("key 256");
		assertNull(client.field_1755);
	}

	@Test
	void escapeLeavesNamingThenClosesPickerAndMenuThenTheScreen() {
		// Escape after the third click leaves naming without closing the panel, so the typed "hi"
		// then goes out as ordinary chat.
		in("play", "key 84", "wait 200", "click 60 149", "click 112 127", "click 480 291", "key 256", "type hi", "key 257");
		assertEquals("<Player> hi", last("Player"));
		// Each of the next two Escapes closes only the picker or menu just opened, and the panel
		// stays until the last one.
		in("click 112 127", "key 256", "click 140 453", "key 256");
		assertInstanceOf(GarnovelChatScreen.class, client.field_1755);
		in("key 256");
		assertNull(client.field_1755);
	}
}

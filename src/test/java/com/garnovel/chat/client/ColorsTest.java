/*
 * Opens the Colors screen by clicks, applies the "night" preset and requires every color key to
 * hold that preset's value. It then erases the panel color's hex field and types into it: "#abcd"
 * leaves the color unchanged, six digits give 0xffabcdef, and two more give 0xabcdef80. Escape
 * returns to ChatSettingsScreen and must have written that value to the config file.
 */
package com.garnovel.chat.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.garnovel.chat.GameHarness;
import com.garnovel.chat.config.ChatConfig;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** C10: the Colors screen's presets and hex fields set colors; closing it saves. */
class ColorsTest extends GameHarness {
	@Test
	void presetAndHexFieldSetColorsAndCloseSaves() throws IOException {
		ChatConfig config = ChatConfig.get();
		in("click 427 226", "click 532 254", "click 387 42");
		assertArrayEquals(ChatConfig.PRESETS.get("night"), Arrays.stream(ChatConfig.COLOR_KEYS).mapToInt(config::color).toArray());
		// Eight backspaces empty the hex field before typing.
		in("click 360 71", "key 259", "key 259", "key 259", "key 259", "key 259", "key 259", "key 259", "key 259");
		// Whatever value erasing left is kept, to show that a partial code does not change the
		// color.
		int erased = config.panelColor;
		in("type #abcd");
		assertEquals(erased, config.panelColor);
		in("type ef");
		assertEquals(0xffabcdef, config.panelColor);
		in("type 80");
		assertEquals(0xabcdef80, config.panelColor);
		in("key 256");
		assertInstanceOf(ChatSettingsScreen.class, client.field_1755);
		// The file holds the value as a signed int; 0xabcdef80 is also negative as a Java int
		// literal, so the two compare equal.
		assertEquals(0xabcdef80, JsonParser.parseString(Files.readString(gameDir.resolve("config/garnovel-chat.json")))
				.getAsJsonObject().get("panelColor").getAsInt());
	}
}

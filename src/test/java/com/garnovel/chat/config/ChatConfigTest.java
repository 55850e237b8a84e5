/*
 * Writes garnovel-chat.json by hand, reloads ChatConfig from it and checks the fields: version 1
 * input is moved to version 4, out-of-range values are pulled into range, and the result is
 * written back to the file. It also checks parseColor against several spellings with a fallback of
 * 7, and that colours set by one preset are still there after a second name is applied.
 */
package com.garnovel.chat.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnovel.chat.GameHarness;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** C11: garnovel-chat.json is migrated from versions 1-3, clamped and written back; colors parse; presets apply. */
class ChatConfigTest extends GameHarness {
	/**
	 * Overwrites the config file and reloads it, returning the ChatConfig.get() instance so the
	 * test sees what load produced.
	 */
	static ChatConfig load(String json) throws IOException {
		Path file = gameDir.resolve("config/garnovel-chat.json");
		Files.writeString(file, json);
		ChatConfig.load();
		return ChatConfig.get();
	}

	static String file() throws IOException {
		return Files.readString(gameDir.resolve("config/garnovel-chat.json"));
	}

	@Test
	void oldVersionsAreMigratedAndValuesClamped() throws IOException {
		// Lenient JSON with unquoted keys and single quotes; under version 1, width 390 becomes
		// 520, the self and party colours are replaced while 0xff123456 stays, uiScale 0.1 rises
		// to 0.5, popupScale 3 falls to 1.75, previewLines 0 rises to 1 and lowercase top_right is
		// accepted.
		ChatConfig c = load("{configVersion:1, panelWidth:390, selfBubbleColor:" + 0xff78e35c + ", otherBubbleColor:"
				+ 0xff123456 + ", partyBubbleColor:" + 0xe65e687e + ", uiScale:0.1, popupScale:3, previewLines:0, anchor:'top_right'}");
		assertArrayEquals(new int[] {4, 520, 0xe6c9dfc9, 0xff123456, 0xe6c8d0e4},
				new int[] {c.configVersion, c.panelWidth, c.selfBubbleColor, c.otherBubbleColor, c.partyBubbleColor});
		assertEquals("TOP_RIGHT 0.5 1.75 1", c.anchor + " " + c.uiScale + " " + c.popupScale + " " + c.previewLines);
		// The migrated values reach the file on disk, not only the fields in memory.
		assertTrue(file().contains("\"configVersion\": 4") && file().contains("\"panelWidth\": 520"), file());

		// From version 3 the same width and colour are kept, previewLines 20 is cut to 8 and an
		// unknown anchor falls back to BOTTOM_LEFT.
		c = load("{configVersion:3, panelWidth:390, selfBubbleColor:" + 0xe66f8573 + ", previewLines:20, anchor:'MIDDLE'}");
		assertEquals("390 e66f8573 8 BOTTOM_LEFT", c.panelWidth + " " + Integer.toHexString(c.selfBubbleColor) + " " + c.previewLines + " " + c.anchor);
		// A version above 4 stays 9 and keeps its colour, but panelWidth 900 is still capped at
		// 560.
		c = load("{configVersion:9, panelWidth:900, selfBubbleColor:" + 0xff78e35c + "}");
		assertEquals("9 560 ff78e35c", c.configVersion + " " + c.panelWidth + " " + Integer.toHexString(c.selfBubbleColor));
		// With no configVersion, width 100 is raised to the floor of 280.
		assertEquals(280, load("{panelWidth:100}").panelWidth);
	}

	@Test
	void colorsParseAndPresetsApply() {
		// With fallback 7: six hex digits get an opaque alpha, "fff" is read as the number 0xfff
		// rather than expanded, eight digits keep their alpha, nine keep the low 32 bits
		// (0x1FF71818A gives 0xFF71818A), and "xyz", empty or seventeen-digit text give 7.
		assertArrayEquals(new int[] {0xff71818a, 0xff000fff, 0x80abcdef, 0xff71818a, 7, 7, 7},
				Arrays.stream(new String[] {"#71818A", "fff", "#80ABCDEF", "1FF71818A", "xyz", "", "11112222333344445"})
						.mapToInt(text -> ChatConfig.parseColor(text, 7)).toArray());
		ChatConfig c = ChatConfig.get();
		// After night, applying neon leaves every colour key at night's values, which the check
		// reads back through color().
		c.applyPreset("night");
		c.applyPreset("neon");
		assertArrayEquals(ChatConfig.PRESETS.get("night"), Arrays.stream(ChatConfig.COLOR_KEYS).mapToInt(c::color).toArray());
	}
}

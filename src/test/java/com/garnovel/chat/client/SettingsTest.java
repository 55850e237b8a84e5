/*
 * Opens the settings screen first from the title screen's Mods button and then from the gear in
 * the chat panel, clicks its buttons and checks their labels by position in the screen's child
 * list. It then reads garnovel-chat.json back to see what was saved. Done leads back to the title
 * screen, and Escape from the copy opened by the gear leads back to the chat screen.
 */
package com.garnovel.chat.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.garnovel.chat.GameHarness;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.class_339;
import net.minecraft.class_442;

import org.junit.jupiter.api.Test;

/** C9, C13: the settings screen from Mod Menu's Mods button and from the panel's gear: cycles, Colors, save and return. */
class SettingsTest extends GameHarness {
	static List<String> labels() {
		return client.field_1755.children().stream().map(class_339::getMessage).map(text -> text.getString()).toList();
	}

	static JsonObject saved() throws IOException {
		return JsonParser.parseString(Files.readString(gameDir.resolve("config/garnovel-chat.json"))).getAsJsonObject();
	}

	@Test
	void settingsCycleSaveAndReturn() throws IOException {
		// 427 226 hits the Mods button that the ModMenu stub places at width/2 - 100, height/4 +
		// 96; 322 76 then toggles Animations, label index 2.
		in("click 427 226", "click 322 76");
		assertEquals("Animations: OFF", labels().get(2));
		// Each click moves Anchor one step, through BOTTOM_RIGHT and TOP_LEFT to TOP_RIGHT, which
		// later puts the gear at the top right.
		for (String anchor : List.of("BOTTOM_RIGHT", "TOP_LEFT", "TOP_RIGHT")) {
			in("click 322 206");
			assertEquals("Anchor: " + anchor, labels().get(12));
		}
		// Width is clicked twice to reach 280, then Scale, Popup Scale and Preview Lines once
		// each, giving labels 13 to 16.
		in("click 532 206", "click 532 206", "click 322 230", "click 532 230", "click 322 254");
		assertEquals(List.of("Width: 280", "Scale: 125%", "Popup Scale: 125%", "Preview Lines: 4"), labels().subList(13, 17));
		in("click 532 254");
		assertInstanceOf(ChatColorScreen.class, client.field_1755);
		// Escape goes back from Colors to settings, and 427 288 is Done, which returns to the
		// title screen (class_442).
		in("key 256", "click 427 288");
		assertInstanceOf(class_442.class, client.field_1755);
		// JsonElement.toString keeps numbers as written, so popupScale reads 1.25 and previewLines
		// 4.
		assertEquals("false TOP_RIGHT 280 1.25 4", saved().get("animations") + " " + saved().get("anchor").getAsString() + " "
				+ saved().get("panelWidth") + " " + saved().get("popupScale") + " " + saved().get("previewLines"));

		// TOP_RIGHT: the gear sits at the screen's top right
		in("play", "key 84", "click 804 27", "click 322 76", "key 256");
		assertInstanceOf(GarnovelChatScreen.class, client.field_1755);
		// The file shows true after the toggle and Escape.
		assertEquals("true", saved().get("animations").toString());
	}
}

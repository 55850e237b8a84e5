package com.garnovel.chat.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garnovel.chat.GameHarness;
import com.garnovel.chat.config.ChatConfig;

import java.awt.image.BufferedImage;

import net.minecraft.class_2561;

import org.junit.jupiter.api.Test;

/** C8: the HUD draws its icon, previews of player messages, the system notice and the mention popup, only when it should. */
class HudTest extends GameHarness {
	@Test
	void overlayShowsOnlyWhenItShould() {
		in("play", "join Bob");
		player("Player").method_7353(class_2561.method_43470("Notice ".repeat(13)), false);
		in("wait 300");
		assertEquals("1100", drawn(), "icon and system notice, no preview of a system message");
		in("as Bob @Player " + "look ".repeat(12), "wait 300");
		assertEquals("1111", drawn(), "preview bubble and mention popup");
		ChatConfig.get().enabled = false;
		assertEquals("0000", drawn(), "disabled");
		ChatConfig.get().enabled = true;
		client.field_1690.field_1842 = true;
		assertEquals("0000", drawn(), "HUD hidden");
		client.field_1690.field_1842 = false;
		in("key 84", "wait 200");
		assertEquals("000", drawn().substring(0, 3), "panel open");
	}

	/** For the icon, the notice, the mention and the preview: whether the frame differs from the sky of its row. */
	private static String drawn() {
		BufferedImage frame = client.render(0, 0);
		StringBuilder result = new StringBuilder();
		for (int[] p : new int[][] {{9, 460}, {600, 378}, {600, 399}, {150, 416}})
			result.append(frame.getRGB(p[0], p[1]) == frame.getRGB(853, p[1]) ? '0' : '1');
		return result.toString();
	}
}

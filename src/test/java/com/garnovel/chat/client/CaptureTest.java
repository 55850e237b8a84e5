/*
 * Feeds the client chat from other players, whispers both ways, team chat, an item share, plain
 * game lines and a command reply. It then reads ChatMessageStore as "KIND sender: text xN" lines
 * per channel to check routing, the merging of repeats and the 200-entry cap. A rendered frame
 * checks the mention popup by comparing pixels.
 */
package com.garnovel.chat.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.garnovel.chat.GameHarness;
import com.garnovel.chat.network.ShareItemPayload;

import java.awt.image.BufferedImage;
import java.util.List;

import net.minecraft.class_2561;

import org.junit.jupiter.api.Test;

/** C2: every received chat and game message lands in its channel, repeats merge, @name pops a mention. */
class CaptureTest extends GameHarness {
	@Test
	void messagesLandInTheirChannels() {
		// Two identical lines inside the wait merge into one entry with 2 repeats.
		in("play", "join Bob", "as Bob hello @Player", "as Bob hello @Player", "wait 300");
		assertEquals(List.of("PLAYER Bob: hello @Player x2"), channel("all"));
		BufferedImage frame = client.render(0, 0);
		// While the popup shows, the pixel at x 853 must differ from the one at x 427 on the same
		// row.
		assertNotEquals(frame.getRGB(853, 400), frame.getRGB(427, 400), "mention popup");
		in("wait 2000", "as Bob hello @Player", "as Bob /msg Player psst", "as Player /msg Bob yo", "give Player diamond 3");
		// After the long wait, the same text starts a new entry rather than merging, and the
		// whispers stay out of All.
		assertEquals(2, channel("all").size());
		// Whispers go to a dm channel keyed by the other player's lower-case name, both incoming
		// and outgoing.
		assertEquals(List.of("PLAYER Bob: psst x1", "SELF Player: yo x1"), channel("dm:bob"));
		player("Player").sendChat(class_2561.method_43469("chat.type.team.text", "[Red]", "Bob", "go"));
		send("Player", new ShareItemPayload(0));
		game("[Market] cheap", "<Bob> hi");
		player("Player").method_7353(class_2561.method_43470("overlay"), true);
		in("as Player /friend list");
		assertEquals(List.of("PARTY Bob: go x1"), channel("party"));
		assertEquals(List.of("SELF Player: Diamond x1", "SYSTEM : [Market] cheap x1"), channel("trade"));
		assertEquals("PLAYER Bob: hi x1", channel("all").get(2));
		// The /friend list reply is the only entry in announcements, so the overlay line did not
		// land there.
		assertEquals(List.of("SYSTEM : " + last("Player") + " x1"), channel("announcements"));
		// Together with the reply, these make 206 entries. With 200 kept, the oldest six, the
		// reply and n0 to n4, are dropped, so the first left is n5.
		for (int i = 0; i < 205; i++) game("n" + i);
		List<String> announcements = channel("announcements");
		assertEquals(200, announcements.size());
		assertEquals("SYSTEM : n5 x1", announcements.get(0));
	}

	private static void game(String... lines) {
		for (String line : lines) player("Player").method_7353(class_2561.method_43470(line), false);
	}

	private static List<String> channel(String id) {
		return ChatMessageStore.snapshot().stream().filter(m -> m.channel().equals(id))
				.map(m -> m.kind() + " " + m.senderName() + ": " + m.content().getString() + " x" + m.repeats()).toList();
	}
}

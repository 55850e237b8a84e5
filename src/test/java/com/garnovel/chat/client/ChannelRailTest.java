/*
 * Clicks through the chat panel's channel rail and header buttons at fixed screen points, and
 * checks each step by the title drawn in the header. Bob's GroupAction payloads create groups and
 * invite Player, which fills the rail with group and invite entries. Unread state is read from the
 * color of a single pixel.
 */
package com.garnovel.chat.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnovel.chat.GameHarness;
import com.garnovel.chat.config.ChatConfig;
import com.garnovel.chat.network.ChatNet.ChannelMessage;
import com.garnovel.chat.network.ChatNet.GroupAction;

import java.awt.image.BufferedImage;
import java.util.List;

import net.minecraft.class_332;

import org.junit.jupiter.api.Test;

/** C4: the channel rail: switching, unread dots, order, titles, the + picker, group Invite/Leave, invite Accept/Decline. */
class ChannelRailTest extends GameHarness {
	@Test
	void railPickerAndGroups() {
		in("play", "join Bob", "join Cara", "key 84", "wait 200", "click 112 127", "click 200 318");
		title("DM with Bob");
		in("click 112 127", "click 480 291", "type Crew", "key 257");
		title("Crew (members: 1)");
		// The client's first known group gives the id Bob needs for his join payload.
		String crew = ChatMessageStore.groups().get(0).id();
		in("click 408 100", "click 200 318");
		send("Bob", new GroupAction("join", crew, ""));
		title("Crew (members: 2)");
		in("click 408 100", "click 200 318");
		assertTrue(last("Cara").contains("invited you to the group Crew"), last("Cara"));

		in("as Bob yo");
		// After Bob chats, the pixel at 115,149 must have the dot color; once All is opened and
		// then left, it must not.
		assertEquals(0xFFE5534B, client.render(0, 0).getRGB(115, 149), "unread dot on All");
		in("click 60 149", "click 60 177");
		assertTrue(client.render(0, 0).getRGB(115, 149) != 0xFFE5534B, "All was read");

		// Den's invite joins the rail; the following clicks step through the invite, group and DM
		// rows, which lie 28 pixels apart.
		invite("Den");
		in("click 60 289");
		title("Invite: Den");
		in("click 60 317");
		title("Crew (members: 2)");
		in("click 60 345");
		title("DM with Bob");
		in("as Cara /friend add Player", "as Player /friend accept Cara", "click 60 261");
		title("Friends (1/1 online)");
		// Leaving returns the view to All and empties the client's group list.
		in("click 60 317", "click 457 100");
		title("All");
		assertEquals(List.of(), ChatMessageStore.groups());
		// Accepting the Den invite opens that group, with Bob and Player as its two members.
		in("click 60 289", "click 396 100");
		title("Den (members: 2)");
		invite("Gym");
		// Declining Gym removes it from the invites and returns to All.
		in("click 60 289", "click 451 100");
		title("All");
		assertEquals(List.of(), ChatMessageStore.invites());
	}

	/** Bob creates a group and invites Player. */
	private static void invite(String group) {
		send("Bob", new GroupAction("create", "", group));
		List<ChannelMessage> notices = payloads("Bob", ChannelMessage.class);
		// The group id is the channel of Bob's newest ChannelMessage, after the "group:" prefix
		// that substring(6) strips.
		send("Bob", new GroupAction("invite", notices.get(notices.size() - 1).channel().substring(6), "Player"));
	}

	private static void title(String expected) {
		BufferedImage frame = client.render(0, 0), text = new BufferedImage(854, 480, BufferedImage.TYPE_INT_ARGB);
		int color = ChatConfig.get().textColor;
		// The expected title is drawn at the header's spot in a blank image. Every pixel from x
		// 135 to 359 and y 92 to 111 must have the text color in both images or in neither, so an
		// extra or missing glyph fails.
		new class_332(text).method_51433(client.field_1772, expected, 135, 97, color, false);
		for (int x = 135; x < 360; x++)
			for (int y = 92; y < 112; y++)
				assertEquals(text.getRGB(x, y) == color, frame.getRGB(x, y) == color, "title " + expected + " at " + x + "," + y);
	}
}

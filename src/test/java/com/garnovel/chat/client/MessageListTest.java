package com.garnovel.chat.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnovel.chat.GameHarness;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** C7: the message list scrolls by wheel, PageUp/PageDown and scrollbar drag; a click on [Accept] runs its command. */
class MessageListTest extends GameHarness {
	@Test
	void wheelPagesAndScrollbarMoveTheList() {
		in("play", "join Bob");
		for (int i = 0; i < 30; i++) in("as Bob line " + i);
		in("key 84", "wait 200", "click 60 149");
		int bottom = thumbTop();
		in("scroll 300 300 1");
		int wheel = thumbTop();
		assertTrue(wheel < bottom, "wheel up moves to older messages");
		in("key 266");
		assertTrue(thumbTop() < wheel, "PageUp");
		in("key 267");
		assertEquals(wheel, thumbTop(), "PageDown");
		in("drag 522 400 522 90");
		assertEquals(120, thumbTop(), "dragged to the top");
		in("key 256");
	}

	@Test
	void acceptInAFriendRequestRunsItsCommand() {
		in("play", "join Cid", "as Cid /friend add Player", "key 84", "wait 200", "click 60 205", "click 385 415", "key 256");
		assertTrue(said("Player").contains("You and Cid are now friends!"), said("Player").toString());
	}

	/** The top of the scrollbar thumb once the list has settled. */
	private static int thumbTop() {
		BufferedImage frame = null;
		for (int i = 0; i < 40; i++) frame = client.render(0, 0);
		int y = 120;
		while (y < 434 && (frame.getRGB(522, y) >> 16 & 0xFF) < 0x70) y++;
		return y;
	}
}

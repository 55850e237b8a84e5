/*
 * Shares the item in an inventory slot by sending ShareItemPayload with that slot index. The
 * resulting "[Item] name: item" line must reach every online player, the sender included, and
 * carry the stack in its hover. A second share right away must be refused with a cooldown notice.
 * Slots that are empty or out of range must produce nothing and must not start the cooldown.
 */
package com.garnovel.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnovel.chat.client.ChatMessageStore;
import com.garnovel.chat.network.ShareItemPayload;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2568;

import org.junit.jupiter.api.Test;

/** S1: a shared item reaches every player in a SHOW_ITEM hover; cooldown, empty and outside slots. */
class ItemShareTest extends GameHarness {
	@Test
	void shareReachesEveryPlayerThenCoolsDown() {
		// Slot 0 holds the three diamonds given here.
		in("play", "join Bob", "give Player diamond 3");
		send("Player", new ShareItemPayload(0));
		assertEquals("[Item] Player: Diamond", last("Bob"));
		assertEquals("[Item] Player: Diamond", last("Player"));
		List<class_2561> parts = player("Bob").messages.get(said("Bob").size() - 1).method_10855();
		// The last part's hover holds the stack, and its item and count are compared as text.
		class_1799 shown = parts.get(parts.size() - 1).method_10866().method_10969()
				.method_10891(class_2568.class_5247.field_24343).stack();
		assertEquals("diamond 3", shown.item() + " " + shown.count());

		send("Player", new ShareItemPayload(0));
		String cooldown = "Wait a moment before sharing another item.";
		assertEquals(cooldown, last("Player"));
		// The refusal goes to the sender only; Bob's last line is still the share.
		assertEquals("[Item] Player: Diamond", last("Bob"));
		// an overlay message stays out of the chat panel
		assertTrue(ChatMessageStore.snapshot().stream().noneMatch(m -> m.content().getString().contains(cooldown)));
	}

	@Test
	void emptyAndOutsideSlotsDoNothingAndStartNoCooldown() {
		in("play", "join Cat", "give Cat stick 1");
		// Slot 5 is empty, and -1 and 41 fall outside; none of them may produce a line.
		for (int slot : new int[] {5, -1, 41}) send("Cat", new ShareItemPayload(slot));
		assertEquals(List.of(), said("Cat"));
		// A share right after still goes through, showing that none of those attempts started the
		// cooldown.
		send("Cat", new ShareItemPayload(0));
		assertEquals(List.of("[Item] Cat: Stick"), said("Cat"));
	}
}

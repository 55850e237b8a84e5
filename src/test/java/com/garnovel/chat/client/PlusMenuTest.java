package com.garnovel.chat.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garnovel.chat.GameHarness;
import com.garnovel.chat.config.ChatConfig;
import com.garnovel.dungeonology.DungeonPartyManager;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** C6: the ＋ menu's emoji, share item, party invite and command rows; a row whose setting is off is left out. */
class PlusMenuTest extends GameHarness {
	@Test
	void menuRowsAct() {
		in("play", "give Player diamond 3", "join Bob", "key 84", "click 140 450", "click 200 354", "click 150 315", "key 257");
		assertEquals("<Player> \uD83D\uDE00", last("Bob"));
		in("click 140 450", "click 200 396", "click 150 315");
		assertEquals("[Item] Player: Diamond", last("Bob"));
		in("click 140 450", "click 200 417", "click 200 315");
		assertEquals(Set.of(player("Player").method_5667(), player("Bob").method_5667()),
				DungeonPartyManager.partyMembers(player("Bob").method_5667()));

		// Emoji off: Command moves up to the first row, which lies over the ninth row of the Friends tab
		ChatConfig.get().emojiButton = false;
		in("as Bob /friend add Player", "as Player /friend accept Bob");
		for (String name : List.of("Cat", "Dan", "Eve", "Fay", "Gus", "Hal", "Ivy", "Jon")) in("join " + name, "as " + name + " /friend add Player", "as Player /friend accept " + name);
		in("click 60 262", "click 140 450", "click 200 354", "type msg Bob yo", "key 257");
		assertEquals("Player whispers to you: yo", last("Bob"));
	}
}

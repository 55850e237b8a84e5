/*
 * Bob invites Player with the /dg command, then a party ChannelSend from Player must reach exactly
 * Bob and Player as one identical ChannelMessage, while Cat gets none. A player outside any party
 * who sends is told so.
 */
package com.garnovel.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garnovel.chat.network.ChatNet.ChannelMessage;
import com.garnovel.chat.network.ChatNet.ChannelSend;

import java.util.List;

import org.junit.jupiter.api.Test;

/** S2: party chat reaches the Dungeonology party on channel "party"; without a party, "not in party". */
class PartyChatTest extends GameHarness {
	@Test
	void partyChatReachesThePartyOnly() {
		in("play", "join Bob", "join Cat", "as Bob /dg invite Player");
		send("Player", new ChannelSend("party", "pull at three"));
		// The expected message carries the sender's UUID and name.
		ChannelMessage sent = new ChannelMessage("party", player("Player").method_5667(), "Player", "pull at three", false);
		assertEquals(List.of(sent), payloads("Bob", ChannelMessage.class));
		assertEquals(List.of(sent), payloads("Player", ChannelMessage.class));
		assertEquals(List.of(), payloads("Cat", ChannelMessage.class));

		send("Cat", new ChannelSend("party", "anyone?"));
		assertEquals("You are not in a party.", last("Cat"));
	}
}

/*
 * Drives the chat panel through the harness to check that each channel sends its own way: public
 * chat, a slash command, a whisper row, the party row and a group row, each sent with Enter or the
 * Send button. Once a group exists, the row first clicked for whispers lands on the group, and
 * reopening the panel replays sent lines through Up and Down.
 */
package com.garnovel.chat.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garnovel.chat.GameHarness;
import com.garnovel.chat.network.ChatNet.ChannelMessage;
import com.garnovel.chat.network.ChatNet.GroupAction;

import org.junit.jupiter.api.Test;

/** C3: the panel sends by channel (chat, command, /msg, ChannelSend) with Enter or Send; Up/Down walk the history. */
class SendingTest extends GameHarness {
	@Test
	void eachChannelSendsItsWay() {
		// Bob's whisper and the /dg invite give Player someone to whisper to and a party before
		// key 84 (T) opens the panel; key 257 is Enter.
		in("play", "join Bob", "as Bob /msg Player hi", "as Player /dg invite Bob", "key 84", "type hey", "key 257");
		assertEquals("<Player> hey", last("Bob"));
		// A line starting with / runs as a command, and 494 453 is the Send button.
		in("type /friend list", "click 494 453");
		assertEquals("You have no friends yet.", last("Player"));
		in("click 60 289", "type psst", "key 257");
		assertEquals("Player whispers to you: psst", last("Bob"));
		in("click 60 177", "type team", "click 494 453", "wait 450");
		// Once the Crew group exists, the click at 60 289 that picked Bob's whisper row lands on
		// the group, which sends on "group:" plus its id.
		send("Player", new GroupAction("create", "", "Crew"));
		in("click 60 289", "type grp", "key 257");
		assertEquals("party team", lastChannelMessage("Bob"));
		assertEquals("group:" + ChatMessageStore.groups().get(0).id() + " grp", lastChannelMessage("Player"));
		// Up twice then Down comes back to the newest line, grp, which Enter sends in the chat row
		// at 60 149.
		in("key 256", "key 84", "click 60 149", "key 265", "key 265", "key 264", "key 257");
		assertEquals("<Player> grp", last("Bob"));
	}

	private static String lastChannelMessage(String name) {
		// The last ChannelMessage payload recorded for the name, as channel, a space, then text.
		ChannelMessage message = payloads(name, ChannelMessage.class).get(payloads(name, ChannelMessage.class).size() - 1);
		return message.channel() + " " + message.text();
	}
}

/*
 * Works the Friends tab and a DM tab by clicks. It checks the results through the lines other
 * players receive and through ChatMessageStore's friends, dms and notify flag. Each test begins
 * with quit and play, so it starts in a new world.
 */
package com.garnovel.chat.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.garnovel.chat.GameHarness;
import com.garnovel.chat.network.ChatNet;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

import org.junit.jupiter.api.Test;

/** C5: the Friends tab (alerts, Add Friend picker, requests, roster), a DM tab's Add as Friend and avatar clicks. */
class FriendsTabTest extends GameHarness {
	static List<String> friends() {
		// Friend names in the order the client store keeps them.
		return ChatMessageStore.friends().stream().map(ChatMessageStore.FriendInfo::name).toList();
	}

	@Test
	void friendsTab() {
		// The click at 366,102 turns notifications off, and the next two pick Bob in the Add
		// Friend picker, which sends him a request.
		in("quit", "play", "join Bob", "key 84", "wait 200", "click 60 262", "click 366 102");
		assertFalse(ChatMessageStore.friendNotify());
		in("click 442 102", "click 200 315");
		assertEquals("Player wants to be your friend! [Accept] [Deny]", last("Bob"));
		// requests: Cat accepted (✓), then Dan, now first, denied (×)
		in("join Cat", "join Dan", "join Abe", "as Cat /friend add Player", "as Dan /friend add Player", "click 485 136", "click 505 136");
		assertEquals("Player denied your friend request.", last("Dan"));
		in("as Abe /friend add Player", "as Player /friend accept Abe", "leave Abe", "as Bob /friend accept Player");
		// Abe has left and Bob accepted last, yet the order is Bob, Cat, Abe.
		assertEquals(List.of("Bob", "Cat", "Abe"), friends());
		// Clicking Cat's row opens a DM with her, which becomes the first dms entry.
		in("click 250 164");
		assertEquals("Cat", ChatMessageStore.dms().get(0).getValue());
		// Back on the Friends tab, the × spot used for Dan now removes Bob, the first friend.
		in("click 60 262", "click 505 136");
		assertEquals(List.of("Cat", "Abe"), friends());
		// a sync that fails to parse keeps the old lists
		ServerPlayNetworking.send(player("Player"), new ChatNet.FriendSync("{\"friends\":[{}],\"requests\":[]}"));
		assertEquals(List.of("Cat", "Abe"), friends());
	}

	@Test
	void dmHeaderAndAvatars() {
		// The final click passes mouse button 1 on Eve's avatar, which sends her a request; a
		// plain click then puts @Eve in the input, and Enter sends it.
		in("quit", "play", "join Eve", "join Fay", "as Eve hello", "key 84", "click 60 150", "wait 200", "click 147 416 1");
		assertEquals("Player wants to be your friend! [Accept] [Deny]", last("Eve"));
		in("click 147 416", "key 257");
		assertEquals("<Player> @Eve", last("Eve"));
		// Fay's whisper opens a DM tab, where the header button at 433,102 sends Fay a request.
		in("as Fay /msg Player hi", "click 60 290", "click 433 102");
		assertEquals("Player wants to be your friend! [Accept] [Deny]", last("Fay"));
	}
}

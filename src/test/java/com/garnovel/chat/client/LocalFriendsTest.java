package com.garnovel.chat.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnovel.chat.GameHarness;
import com.garnovel.chat.network.ChatNet;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

/** C12: the title screen's local friends list, kept in its file, claimed and queued on join and updated by each sync. */
class LocalFriendsTest extends GameHarness {
	static List<String> friends() {
		return LocalFriends.friends().stream().map(entry -> entry.getValue().name).toList();
	}

	@Test
	void localFriendsListAndJoin() throws IOException {
		// a half-written file is kept as .bad, and the first save starts a new one
		Files.writeString(Files.createDirectories(gameDir.resolve("config")).resolve("garnovel_chat_friends.json"), "{\"friends\":{");
		in("click 313 202", "click 296 436", "type Bo b-_2!", "click 445 436", "click 296 436", "type bob_2", "key 257");
		assertEquals(List.of("Bob_2"), LocalFriends.pending());
		BufferedImage frame = client.render(0, 0);
		// the refusal is shown in red on the status line
		assertTrue(IntStream.range(217, 637).anyMatch(x -> IntStream.range(466, 480).anyMatch(y -> frame.getRGB(x, y) == 0xFFFF5555)));
		in("type Bob", "key 257", "key 256");
		assertEquals("{\"friends\":{", Files.readString(gameDir.resolve("config/garnovel_chat_friends.json.bad")));
		assertTrue(Files.readString(gameDir.resolve("config/garnovel_chat_friends.json")).contains("\"Bob_2\""));

		// Bob becomes known; on the next join the pending "Bob" is queued: a request waiting for Bob
		in("play", "join Bob", "join Cat", "as Cat /friend add Player", "as Player /friend accept Cat", "quit", "play", "join Bob");
		assertTrue(said("Bob").contains("Player wants to be your friend! [Accept] [Deny]"));
		in("as Bob /friend accept Player");
		assertEquals(List.of("Bob_2"), LocalFriends.pending());
		assertEquals(List.of("Bob", "Cat"), friends());
		assertEquals("world", LocalFriends.friends().get(1).getValue().where);

		// rows: Bob_2 (pending), Bob, Cat; × on Cat, then on Bob_2
		in("quit", "click 313 202", "click 626 93", "click 626 45", "key 256", "play");
		assertEquals(List.of(List.of(), List.of("Bob")), List.of(LocalFriends.pending(), friends()));
		assertTrue(said("Player").contains("Cat was removed from your friends."), "the join sync re-sends the removal");

		// the server forgets Bob: the next join claims him, and his claim makes friends again
		in("join Bob", "as Bob /friend remove Player", "quit", "play", "join Bob");
		send("Bob", new ChatNet.FriendAction("claim", player("Player").method_5845() + ":Player"));
		assertEquals("You and Bob are now friends (from your saved list).", last("Player"));

		// Cat, removed above, is added again by name and accepts: she stays a friend, and no removal is sent
		in("quit", "click 313 202", "click 296 436", "type Cat", "key 257", "key 256", "play", "join Cat", "as Cat /friend accept Player");
		assertEquals("You and Cat are now friends!", last("Player"));
		assertEquals(List.of(List.of(), List.of("Cat", "Bob")), List.of(LocalFriends.pending(), friends()));
	}
}

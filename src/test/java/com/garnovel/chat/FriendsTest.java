/*
 * Drives friendships end to end through the harness, by scripted input lines, /friend commands and
 * FriendAction payloads. It checks the chat lines each player received, the newest FriendSync
 * payload they got, the server's tab completions and the saved JSON book on disk. Expected JSON
 * writes @Name where a player's UUID goes. Steps run in order within each method: "quit" then
 * "play" reloads the world from the file, which is how persistence, the 100-friend limit and
 * recovery from a cut-off file are checked.
 */
package com.garnovel.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garnovel.chat.network.ChatNet.FriendAction;
import com.garnovel.chat.network.ChatNet.FriendSync;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Pattern;

import net.minecraft.class_2558;

import org.junit.jupiter.api.Test;

/** S4 and S5: friends by /friend commands and by FriendAction payloads, FriendSync and the saved books. */
class FriendsTest extends GameHarness {
	private static Path file() {
		// The book sits in the world save folder, so a file written between "quit" and "play" is
		// what the next world loads.
		return gameDir.resolve("saves/world/garnovel_chat_friends.json");
	}

	private static String uuid(String name) {
		// Offline players get a name-based UUID of "OfflinePlayer:" plus the name in UTF-8, so an
		// expected UUID can be worked out from a name alone.
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
	}

	/** Lenient JSON; @Name stands for that player's UUID. */
	private static JsonElement json(String text) {
		// Each @ followed by word characters becomes that name's UUID before parsing, so
		// {a:'@Bob'} yields Bob's UUID string. Gson's lenient parsing accepts the unquoted keys
		// and single quotes.
		return JsonParser.parseString(Pattern.compile("@(\\w+)").matcher(text).replaceAll(m -> uuid(m.group(1))));
	}

	private static JsonObject book(String name) throws IOException {
		// UUID.toString is lower case, so this finds the entry only under its lower-case key; a
		// missing entry yields null.
		return JsonParser.parseString(Files.readString(file())).getAsJsonObject().getAsJsonObject(uuid(name));
	}

	private static JsonElement sync(String name) {
		// Only the newest FriendSync counts; with none received, get(-1) throws.
		List<FriendSync> syncs = payloads(name, FriendSync.class);
		return JsonParser.parseString(syncs.get(syncs.size() - 1).json());
	}

	private static List<String> complete(String name, String command) {
		return client.method_1576().complete(player(name), command);
	}

	@Test
	void requestAcceptListLeaveAndRestart() throws IOException {
		// Bob asks Player, who receives a line with clickable [Accept] and [Deny] parts.
		in("play", "join Bob", "as Bob /friend add Player");
		assertEquals("Friend request sent to Player.", last("Bob"));
		assertEquals("Bob wants to be your friend! [Accept] [Deny]", last("Player"));
		// Gathers the non-null class_2558 values from the styles of the last message's parts;
		// these must be exactly the accept and deny commands, in that order.
		List<class_2558> clicks = player("Player").messages.get(said("Player").size() - 1).method_10855().stream()
				.map(part -> part.method_10866().method_10970()).filter(Objects::nonNull).toList();
		assertEquals(List.of("/friend accept Bob", "/friend deny Bob"), clicks.stream().map(class_2558::value).toList());
		assertEquals(class_2558.class_2559.field_11750, clicks.get(0).action());
		// A pending request shows in the receiver's sync as a bare name under requests.
		assertEquals(json("{notify:true,friends:[],requests:[Bob]}"), sync("Player"));
		assertEquals(List.of("Bob"), complete("Player", "friend accept "));

		in("as Player /friend accept Bob");
		assertEquals("You and Bob are now friends!", last("Player"));
		assertEquals("You and Player are now friends!", last("Bob"));
		// The new friend appears in Bob's sync with a UUID and an online state.
		assertEquals(json("{notify:true,friends:[{name:Player,uuid:'@Player',online:true}],requests:[]}"), sync("Bob"));
		assertEquals(List.of("Bob"), complete("Player", "friend remove "));
		in("as Player /friend list");
		List<String> said = said("Player");
		// The list prints a header with the count, then one line per friend.
		assertEquals(List.of("Friends (1):", "Bob - online"), said.subList(said.size() - 2, said.size()));

		in("leave Bob");
		// Leaving tells the remaining friend and turns online to false in their sync.
		assertEquals("Bob went offline.", last("Player"));
		assertEquals(json("{notify:true,friends:[{name:Bob,uuid:'@Bob',online:false}],requests:[]}"), sync("Player"));
		// After the restart, the friendship loaded from the file makes Bob's rejoin announce him
		// again.
		in("quit", "play", "join Bob");
		assertEquals("Bob is now online.", last("Player"));
		// On disk a book maps each friend's UUID to a name, and it also keeps notify, requests and
		// claims.
		assertEquals(json("{notify:true,friends:{'@Player':Player},requests:{},claims:{}}"), book("Bob"));
	}

	@Test
	void commandRules() {
		// Gus joins and then leaves, so his name is known but offline when Cat's request is sent
		// to him later.
		in("play", "join Cat", "join Dan", "join Eve", "join Gus", "leave Gus", "as Cat /friend list");
		assertEquals("You have no friends yet.", last("Cat"));
		in("as Cat /friend add Cat");
		assertEquals("You cannot add yourself as a friend.", last("Cat"));
		in("as Cat /friend add Nobody");
		assertEquals("Unknown player: Nobody", last("Cat"));
		in("as Cat /friend add Dan", "as Cat /friend add Dan");
		assertEquals("You already sent a friend request to Dan.", last("Cat"));
		// A request to someone who has already asked you makes both friends at once, with no
		// second request.
		in("as Dan /friend add Cat");
		assertEquals("You and Cat are now friends!", last("Dan"));
		assertEquals("You and Dan are now friends!", last("Cat"));
		in("as Cat /friend add Dan");
		assertEquals("Dan is already your friend.", last("Cat"));

		in("as Eve /friend add Cat");
		assertEquals(List.of("Eve"), complete("Cat", "friend deny "));
		assertEquals(List.of("Eve"), complete("Cat", "friend add e"));
		in("as Cat /friend deny Eve");
		assertEquals("You denied the friend request from Eve.", last("Cat"));
		assertEquals("Cat denied your friend request.", last("Eve"));
		in("as Cat /friend accept Eve");
		assertEquals("No friend request from Eve.", last("Cat"));

		// While notify is off, Dan's leave and rejoin add nothing for Cat, so her last line is
		// still the confirmation.
		in("as Cat /friend notify off", "leave Dan", "join Dan");
		assertEquals("Friend notifications turned off.", last("Cat"));
		in("as Cat /friend notify on", "leave Dan");
		assertEquals("Dan went offline.", last("Cat"));
		in("as Cat /friend remove Dan");
		assertEquals("Dan was removed from your friends.", last("Cat"));
		in("as Cat /friend remove Dan");
		assertEquals("Dan is not on your friend list.", last("Cat"));

		in("as Cat /friend add Gus");
		assertEquals("Gus is offline; they will see your request later.", last("Cat"));
		in("join Gus");
		assertEquals("Cat wants to be your friend! [Accept] [Deny]", last("Gus"));
	}

	@Test
	void savedFullBookLoadsUnderLowerCaseKeyAndRefusesFriends() throws IOException {
		// Builds 100 entries, F0 to F99, each keyed by @Fn and so by that name's UUID.
		StringBuilder friends = new StringBuilder("'@F0':F0");
		for (int i = 1; i < 100; i++) friends.append(",'@F").append(i).append("':F").append(i);
		in("quit");
		Files.createDirectories(file().getParent());
		// Hal's key is written in upper case. It must still match Hal, and after the next save it
		// is read back under the lower-case key.
		Files.writeString(file(), json("{'" + uuid("Hal").toUpperCase() + "':{friends:{" + friends + "}}}").toString());
		in("play", "join Hal", "join Jay", "as Hal /friend add Jay");
		assertEquals("Your friend list is full.", last("Hal"));
		// Jay's request to Hal draws the same refusal, so the limit also applies when the other
		// side's book is full.
		in("as Jay /friend add Hal");
		assertEquals("Your friend list is full.", last("Jay"));
		// Any change saves the file; toggling notify forces a write that must still hold all 100
		// friends.
		in("as Hal /friend notify off");
		assertEquals(100, book("Hal").getAsJsonObject("friends").size());

		// a half-written file is kept as .bad, and the next save starts a new one
		String half = Files.readString(file()).substring(0, 60);
		in("quit");
		Files.writeString(file(), half);
		in("play", "join Hal", "as Hal /friend notify off");
		assertEquals(half, Files.readString(file().resolveSibling("garnovel_chat_friends.json.bad")));
		// Hal's book starts over: notify is false from this session's command, and every map is
		// empty.
		assertEquals(json("{notify:false,friends:{},requests:{},claims:{}}"), book("Hal"));
	}

	@Test
	void friendActionPayloads() throws IOException {
		in("play", "join Jo", "join Kim", "join Lee");
		// "queue" for an unknown name or for oneself produces no line at all.
		send("Jo", new FriendAction("queue", "Nobody"));
		send("Jo", new FriendAction("queue", "Jo"));
		assertEquals(List.of(), said("Jo"));
		send("Jo", new FriendAction("add", "Kim"));
		// "queue" after "add" to the same player adds no second line, so Jo holds just the one
		// confirmation.
		send("Jo", new FriendAction("queue", "Kim"));
		assertEquals(List.of("Friend request sent to Kim."), said("Jo"));
		send("Kim", new FriendAction("accept", "Jo"));
		assertEquals("You and Kim are now friends!", last("Jo"));
		// Payload actions give the same replies as the commands and also refresh the sync, which
		// shows Kim's notify off.
		send("Kim", new FriendAction("notify", "off"));
		assertEquals(json("{notify:false,friends:[{name:Jo,uuid:'@Jo',online:true}],requests:[]}"), sync("Kim"));
		send("Jo", new FriendAction("remove", "Kim"));
		assertEquals("Kim was removed from your friends.", last("Jo"));
		// Removal updates the other side too: Kim's sync no longer lists Jo.
		assertEquals(json("{notify:false,friends:[],requests:[]}"), sync("Kim"));
		send("Lee", new FriendAction("add", "Jo"));
		send("Jo", new FriendAction("deny", "Lee"));
		assertEquals("Jo denied your friend request.", last("Lee"));

		// A claim carries "uuid:name". One side's claim is only stored under claims and makes no
		// friend.
		send("Jo", new FriendAction("claim", uuid("Lee") + ":Lee"));
		assertEquals(json("{'@Lee':Lee}"), book("Jo").get("claims"));
		assertEquals(json("{}"), book("Jo").get("friends"));
		// A matching claim from the other side makes both friends and moves the entry into Jo's
		// friends map.
		send("Lee", new FriendAction("claim", uuid("Jo") + ":Jo"));
		assertEquals("You and Lee are now friends (from your saved list).", last("Jo"));
		assertEquals("You and Jo are now friends (from your saved list).", last("Lee"));
		assertEquals(json("{notify:true,friends:[{name:Lee,uuid:'@Lee',online:true}],requests:[]}"), sync("Jo"));
		assertEquals(json("{'@Lee':Lee}"), book("Jo").get("friends"));
	}
}

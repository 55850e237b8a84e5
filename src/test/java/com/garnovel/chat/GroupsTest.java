package com.garnovel.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garnovel.chat.network.ChatNet;
import com.garnovel.chat.network.ChatNet.ChannelMessage;
import com.garnovel.chat.network.ChatNet.ChannelSend;
import com.garnovel.chat.network.ChatNet.GroupAction;
import com.garnovel.chat.network.ChatNet.GroupSync;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** S3: groups by GroupAction and ChannelSend, their GroupSync, notices, rules and saved file. */
class GroupsTest extends GameHarness {
	private static Path file() {
		return gameDir.resolve("saves/world/garnovel_chat_groups.json");
	}

	/** A new world start with that saved file (null: none). */
	private static void restart(String saved) throws IOException {
		in("quit");
		Files.deleteIfExists(file());
		if (saved != null) Files.writeString(Files.createDirectories(file().getParent()).resolve(file().getFileName()), json(saved).toString());
		in("play");
	}

	private static String uuid(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
	}

	/** Lenient JSON; @Name stands for that player's UUID. */
	private static JsonElement json(String text) {
		return JsonParser.parseString(java.util.regex.Pattern.compile("@(\\w+)").matcher(text).replaceAll(m -> uuid(m.group(1))));
	}

	private static JsonArray saved() throws IOException {
		return JsonParser.parseString(Files.readString(file())).getAsJsonArray();
	}

	private static JsonObject sync(String name) {
		List<GroupSync> syncs = payloads(name, GroupSync.class);
		return JsonParser.parseString(syncs.get(syncs.size() - 1).json()).getAsJsonObject();
	}

	private static ChannelMessage said(String name, int back) {
		List<ChannelMessage> messages = payloads(name, ChannelMessage.class);
		return messages.get(messages.size() - 1 - back);
	}

	private static ChannelMessage notice(String id, String args, String key) {
		return new ChannelMessage("group:" + id, ChatNet.NOBODY, args, "message.garnovel_chat.group_" + key, true);
	}

	@Test
	void groupLivesThroughActionsAndRestart() throws IOException {
		restart(null);
		in("join Ann", "join Bob");
		send("Ann", new GroupAction("create", "", "Crew"));
		String id = sync("Ann").getAsJsonArray("groups").get(0).getAsJsonObject().get("id").getAsString();
		assertEquals(notice(id, "Crew", "created"), said("Ann", 0));
		assertEquals(json("[{id:'" + id + "',name:Crew,owner:'@Ann',members:{'@Ann':Ann}}]"), saved());

		send("Ann", new GroupAction("invite", id, "Bob"));
		assertEquals("Ann invited you to the group Crew.", last("Bob"));
		assertEquals(notice(id, "Ann\nBob", "invited"), said("Ann", 0));
		in("leave Bob", "join Bob");
		assertEquals(json("{groups:[],invites:[{id:'" + id + "',name:Crew}]}"), sync("Bob"));

		send("Bob", new GroupAction("join", id, ""));
		JsonElement both = json("{groups:[{id:'" + id + "',name:Crew,members:[Ann,Bob]}],invites:[]}");
		assertEquals(both, sync("Ann"));
		assertEquals(both, sync("Bob"));
		assertEquals(notice(id, "Bob", "joined"), said("Ann", 0));
		JsonElement file = json("[{id:'" + id + "',name:Crew,owner:'@Ann',members:{'@Ann':Ann,'@Bob':Bob}}]");
		assertEquals(file, saved());
		send("Bob", new ChannelSend("group:" + id, "hello"));
		ChannelMessage hello = new ChannelMessage("group:" + id, UUID.fromString(uuid("Bob")), "Bob", "hello", false);
		assertEquals(hello, said("Ann", 0));
		assertEquals(hello, said("Bob", 0));

		in("quit", "play", "join Ann", "join Bob", "join Cat");
		assertEquals(both, sync("Bob"));
		assertEquals(file, saved());
		send("Ann", new GroupAction("invite", id, "Cat"));
		send("Cat", new GroupAction("decline", id, ""));
		assertEquals(json("{groups:[],invites:[]}"), sync("Cat"));
		send("Bob", new GroupAction("leave", id, ""));
		assertEquals(notice(id, "Bob", "left"), said("Ann", 0));
		assertEquals(json("{groups:[{id:'" + id + "',name:Crew,members:[Ann]}],invites:[]}"), sync("Ann"));
		assertEquals(json("{groups:[],invites:[]}"), sync("Bob"));
		send("Ann", new GroupAction("leave", id, ""));
		assertEquals(json("[]"), saved());
	}

	@Test
	void groupRules() throws IOException {
		restart(null);
		in("join Dan", "join Eve", "join Fay");
		send("Dan", new GroupAction("create", "", "§c\u0001"));
		assertEquals("That group name is not valid.", last("Dan"));
		for (int i = 0; i < 6; i++) send("Dan", new GroupAction("create", "", " §cTop\u0007 " + "x".repeat(30)));
		assertEquals("You own too many groups.", last("Dan"));
		assertEquals(5, saved().size());
		JsonObject top = saved().get(0).getAsJsonObject();
		String id = top.get("id").getAsString(), channel = "group:" + id;
		assertEquals("Top " + "x".repeat(20), top.get("name").getAsString());

		int heard = payloads("Dan", ChannelMessage.class).size();
		send("Eve", new GroupAction("join", id, ""));
		send("Eve", new ChannelSend(channel, "let me in"));
		assertEquals(json("{'@Dan':Dan}"), saved().get(0).getAsJsonObject().get("members"));
		assertEquals(heard, payloads("Dan", ChannelMessage.class).size());

		send("Dan", new GroupAction("invite", id, "Zed"));
		assertEquals("Zed is not online.", last("Dan"));
		send("Dan", new GroupAction("invite", id, "Eve"));
		send("Dan", new GroupAction("invite", id, "Fay"));
		send("Eve", new GroupAction("join", id, ""));
		send("Fay", new GroupAction("join", id, ""));
		send("Dan", new GroupAction("invite", id, "Eve"));
		assertEquals("Eve is already a member of this group.", last("Dan"));

		in("wait 450");
		send("Eve", new ChannelSend(channel, "§a" + "y".repeat(300)));
		assertEquals("y".repeat(256), said("Fay", 0).text());
		send("Eve", new ChannelSend(channel, "again"));
		assertEquals("You are sending messages too fast.", last("Eve"));
		assertEquals("y".repeat(256), said("Fay", 0).text());

		send("Dan", new GroupAction("leave", id, ""));
		assertEquals(json("'@Eve'"), saved().get(0).getAsJsonObject().get("owner"));
		send("Eve", new GroupAction("leave", id, ""));
		send("Fay", new GroupAction("leave", id, ""));
		assertEquals(4, saved().size());
		assertEquals(List.of(), saved().asList().stream().filter(g -> g.getAsJsonObject().get("id").getAsString().equals(id)).toList());
	}

	@Test
	void savedGroupsLoadRefreshNamesAndFullGroupRefusesInvites() throws IOException {
		StringBuilder members = new StringBuilder("'@Gus':OldGus");
		for (int i = 1; i < 30; i++) members.append(",'@P").append(i).append("':P").append(i);
		restart("[{id:full,name:Full,owner:'@Gus',members:{" + members + "}},{name:NoId,members:{'@Gus':Gus}},"
				+ "{id:empty,name:Empty,members:{}},{id:none,name:None}]");
		in("join Gus", "join Hal");
		assertEquals(json("[{id:full,name:Full,owner:'@Gus',members:{" + members.toString().replace("OldGus", "Gus") + "}}]"), saved());
		JsonObject group = sync("Gus").getAsJsonArray("groups").get(0).getAsJsonObject();
		assertEquals(30, group.getAsJsonArray("members").size());
		send("Gus", new GroupAction("invite", "full", "Hal"));
		assertEquals("This group is full.", last("Gus"));

		// a half-written file is kept as .bad, and the next save starts a new one
		String half = Files.readString(file()).substring(0, 60);
		in("quit");
		Files.writeString(file(), half);
		in("play", "join Gus");
		send("Gus", new GroupAction("create", "", "Crew"));
		assertEquals(half, Files.readString(file().resolveSibling("garnovel_chat_groups.json.bad")));
		assertEquals(1, saved().size());
	}
}

/*
 * Keeps the client's chat history in one list of messages tagged with channel ids, plus open DM
 * tabs, per-channel activity times, and group and friend lists. Vanilla chat lines go through
 * capture, which sorts them into channels by translation key or text shape. Server messages arrive
 * through receive. Both end in append, which merges quick repeats and caps each channel.
 * syncGroups and syncFriends replace their lists from JSON wholesale, and reset clears everything.
 * Every public static method is synchronized on the class, so the shared state is read and written
 * under one lock.
 */
package com.garnovel.chat.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garnovel.chat.network.ChatNet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_640;

@Environment(EnvType.CLIENT)
public final class ChatMessageStore {
	public static final String ALL = "all", PARTY = "party", ANNOUNCEMENTS = "announcements", TRADE = "trade", FRIENDS = "friends";
	/**
	 * The cap is applied per channel by append; a channel over it loses its oldest message.
	 */
	private static final int MAX_PER_CHANNEL = 200;
	/**
	 * Matches plain lines like "<Steve> hi": group 1 is the name, up to 32 characters without '>',
	 * and group 2 is the rest.
	 */
	private static final Pattern ANGLED = Pattern.compile("^<([^>]{1,32})>\\s*(.*)$");
	private static final List<ChatMessage> MESSAGES = new ArrayList<>();
	/**
	 * The key is "dm:" plus the lowercased name, the value the name as last seen; insertion order
	 * tracks recency.
	 */
	private static final LinkedHashMap<String, String> DMS = new LinkedHashMap<>();
	/**
	 * Wall-clock millis of the last message from someone else, per channel; the FRIENDS key is set
	 * by syncFriends when new requests arrive.
	 */
	private static final Map<String, Long> LAST_ACTIVITY = new HashMap<>();
	/**
	 * These are replaced as whole immutable lists, so a list handed out by a getter never changes
	 * under its caller.
	 */
	private static List<GroupInfo> groups = List.of(), invites = List.of();
	private static List<FriendInfo> friends = List.of();
	private static boolean friendNotify = true;
	private static List<String> friendRequests = List.of();

	private ChatMessageStore() {
	}

	public static synchronized void capture(class_2561 vanillaMessage) {
		if (vanillaMessage == null || vanillaMessage.getString().isBlank())
			return;
		class_310 client = class_310.method_1551();
		// Only translatable messages with at least two arguments are sorted by key; all others go
		// straight to the text checks below.
		if (vanillaMessage.method_10851() instanceof class_2588 translatable
				&& translatable.method_11023().length >= 2) {
			Object[] args = translatable.method_11023();
			switch (translatable.method_11022()) {
			case "chat.type.text", "chat.type.emote" -> {
				chat(ALL, arg(args[0]), arg(args[1]), client);
				return;
			}
			case "commands.message.display.incoming" -> {
				class_2561 from = arg(args[0]);
				chat(openDm(realName(from)), from, arg(args[1]), client); // someone DM'd you: opens their tab
				return;
			}
			case "commands.message.display.outgoing" -> { // your own /msg: goes to the tab you chose
				String channel = openDm(realName(arg(args[0])));
				class_2561 self = client.field_1724 == null ? class_2561.method_43470("") : client.field_1724.method_5477();
				chat(channel, self, arg(args[1]), client);
				return;
			}
			// With fewer than three arguments this case does nothing, and control leaves the
			// switch into the text checks.
			case "chat.type.team.text", "chat.type.team.sent" -> {
				if (args.length >= 3) {
					chat(PARTY, arg(args[1]), arg(args[2]), client);
					return;
				}
			}
			default -> {
			}
			}
		}
		String raw = vanillaMessage.getString().trim();
		// Item shares count as trade chat, with segment 0 as the sender and segment 2 as the body.
		if (raw.startsWith("[Item] ") && vanillaMessage.method_10855().size() >= 3) {
			class_2561 name = vanillaMessage.method_10855().get(0);
			chat(TRADE, name, vanillaMessage.method_10855().get(2).method_27661(), client);
			return;
		}
		if (raw.startsWith("[Market] ")) {
			append(TRADE, null, "", vanillaMessage.method_27661(), MessageKind.SYSTEM);
			return;
		}
		Matcher matcher = ANGLED.matcher(raw);
		// The name must belong to someone in the player list, so server lines that merely look
		// like "<x> y" land in announcements.
		if (matcher.matches() && playerUuid(client, matcher.group(1).trim()) != null) {
			chat(ALL, class_2561.method_43470(matcher.group(1).trim()), class_2561.method_43470(matcher.group(2).trim()), client); // <name> chat
			return;
		}
		append(ANNOUNCEMENTS, null, "", vanillaMessage.method_27661(), MessageKind.SYSTEM);
	}

	public static synchronized void receive(ChatNet.ChannelMessage message) {
		// A notice uses text as a translation key, with its arguments carried newline-separated in
		// senderName.
		if (message.notice()) {
			// An empty senderName yields no arguments, where splitting it would yield one empty
			// argument.
			Object[] args = message.senderName().isEmpty()
					? new Object[0]
					: message.senderName().split("\n");
			append(message.channel(), null, "", class_2561.method_43469(message.text(), args), MessageKind.SYSTEM);
			return;
		}
		class_310 client = class_310.method_1551();
		// Own messages are SELF, which also keeps them from raising the channel's activity.
		// Everyone else's are stored as PARTY kind whatever the channel.
		boolean self = client.field_1724 != null && client.field_1724.method_5667().equals(message.sender());
		append(message.channel(), message.sender(), message.senderName(), class_2561.method_43470(message.text()),
				self ? MessageKind.SELF : MessageKind.PARTY);
		mention(client, self, message.text());
	}

	public static synchronized void syncGroups(String json) {
		List<GroupInfo> nextGroups = new ArrayList<>();
		List<GroupInfo> nextInvites = new ArrayList<>();
		// Any RuntimeException leaves both previous lists untouched, including malformed JSON or a
		// missing "groups" or "invites" array. A missing "members" array just gives an empty
		// member list.
		try {
			JsonObject root = JsonParser.parseString(json).getAsJsonObject();
			for (JsonElement element : root.getAsJsonArray("groups")) {
				JsonObject group = element.getAsJsonObject();
				List<String> members = new ArrayList<>();
				JsonArray array = group.getAsJsonArray("members");
				if (array != null)
					array.forEach(item -> members.add(item.getAsString()));
				nextGroups.add(new GroupInfo(group.get("id").getAsString(), group.get("name").getAsString(), List.copyOf(members)));
			}
			for (JsonElement element : root.getAsJsonArray("invites")) {
				JsonObject invite = element.getAsJsonObject();
				nextInvites.add(new GroupInfo(invite.get("id").getAsString(), invite.get("name").getAsString(), List.of()));
			}
		} catch (RuntimeException ignored) {
			return;
		}
		groups = List.copyOf(nextGroups);
		invites = List.copyOf(nextInvites);
	}

	public static synchronized List<GroupInfo> groups() {
		return groups;
	}

	public static synchronized List<GroupInfo> invites() {
		return invites;
	}

	public static synchronized void syncFriends(String json) {
		List<FriendInfo> next = new ArrayList<>();
		List<String> nextRequests = new ArrayList<>();
		try {
			JsonObject root = JsonParser.parseString(json).getAsJsonObject();
			for (JsonElement element : root.getAsJsonArray("friends")) {
				JsonObject f = element.getAsJsonObject();
				next.add(new FriendInfo(f.get("name").getAsString(), f.get("online").getAsBoolean()));
			}
			for (JsonElement element : root.getAsJsonArray("requests"))
				nextRequests.add(element.getAsString());
			// This is read last inside the try, so any parse failure returns before anything
			// changes, this flag included.
			friendNotify = root.get("notify").getAsBoolean();
		} catch (RuntimeException ignored) {
			return;
		}
		// Activity is bumped only when some request wasn't in the previous list; dropped or
		// unchanged requests don't count.
		if (!friendRequests.containsAll(nextRequests)) // genuinely new incoming request(s)
			LAST_ACTIVITY.put(FRIENDS, System.currentTimeMillis());
		friendRequests = List.copyOf(nextRequests);
		// Online friends come first, because reverse Boolean order puts true before false; ties
		// are sorted by name ignoring case.
		next.sort(Comparator.comparing(FriendInfo::online, Comparator.reverseOrder())
				.thenComparing(f -> f.name().toLowerCase(Locale.ROOT)));
		friends = List.copyOf(next);
	}

	public static synchronized List<FriendInfo> friends() {
		return friends;
	}

	public static synchronized List<String> friendRequests() {
		return friendRequests;
	}

	public static synchronized boolean friendNotify() {
		return friendNotify;
	}

	public static synchronized boolean isFriend(String name) {
		for (FriendInfo f : friends)
			if (f.name().equalsIgnoreCase(name))
				return true;
		return false;
	}

	// opens (or re-focuses) a DM tab for the given player name; returns its channel id
	public static synchronized String openDm(String name) {
		String channel = "dm:" + name.toLowerCase(Locale.ROOT);
		// Removing first matters because re-putting an existing key in a LinkedHashMap keeps its
		// old position; the stored display name also takes the latest casing.
		DMS.remove(channel);
		DMS.put(channel, name); // move to end -> most recently active first
		return channel;
	}

	// open DM tabs, most recently active first: entry.value = display name
	public static synchronized List<Map.Entry<String, String>> dms() {
		List<Map.Entry<String, String>> list = new ArrayList<>(DMS.entrySet());
		// The reversed copy gives callers newest first and can't alter the map.
		Collections.reverse(list);
		return list;
	}

	public static synchronized long lastActivity(String channel) {
		// Channels that never had outside activity report 0.
		return LAST_ACTIVITY.getOrDefault(channel, 0L);
	}

	public static synchronized void reset() {
		MESSAGES.clear();
		DMS.clear();
		LAST_ACTIVITY.clear();
		groups = List.of();
		invites = List.of();
		friends = List.of();
		friendRequests = List.of();
		friendNotify = true;
	}

	private static void chat(String channel, class_2561 name, class_2561 body, class_310 client) {
		String senderName = realName(name);
		UUID uuid = uuidOf(name, client);
		// The sender counts as self by UUID or, failing that, by a case-insensitive name match.
		boolean self = client.field_1724 != null
				&& (client.field_1724.method_5667().equals(uuid)
				|| senderName.equalsIgnoreCase(client.field_1724.method_5477().getString()));
		MessageKind kind = self ? MessageKind.SELF : PARTY.equals(channel) ? MessageKind.PARTY : MessageKind.PLAYER;
		append(channel, uuid, senderName, body.method_27661(), kind);
		class_2561 title = titleOf(name);
		// append may have merged into an earlier entry instead of adding, so the title is attached
		// only when the newest stored message has this sender's name.
		if (title != null && MESSAGES.get(MESSAGES.size() - 1).senderName.equals(senderName))
			MESSAGES.get(MESSAGES.size() - 1).title = title;
		mention(client, self, body.getString());
	}

	// the player's own name: taken from the insertion of the name or one of its segments, else the plain text
	static String realName(class_2561 name) {
		if (name.method_10866().method_10955() != null)
			return name.method_10866().method_10955();
		for (class_2561 sibling : name.method_10855())
			if (sibling.method_10866().method_10955() != null)
				return sibling.method_10866().method_10955();
		return name.getString().trim();
	}

	// title segments precede the segment carrying the name as insertion
	private static class_2561 titleOf(class_2561 name) {
		if (name.method_10866().method_10955() != null)
			return null;
		// For example, segments "[VIP] " then "Steve" with an insertion give the title "[VIP] ";
		// if no segment carries an insertion, the result is null.
		class_5250 title = class_2561.method_43473();
		for (class_2561 sibling : name.method_10855()) {
			if (sibling.method_10866().method_10955() != null)
				return title.getString().isBlank() ? null : title;
			title.method_10852(sibling);
		}
		return null;
	}

	private static void mention(class_310 client, boolean self, String body) {
		// Fires only for other people's messages that contain "@" plus this player's name,
		// ignoring case.
		if (self || client.field_1724 == null || !containsMention(body, client.field_1724.method_5477().getString()))
			return;
		GarnovelChatHud.notifyMention(class_2561.method_43470(body));
	}

	private static void append(String channel, UUID senderUuid, String senderName, class_2561 content, MessageKind kind) {
		// now drives the 2 000 merge window and createdAt; epochMillis is wall-clock time, used
		// for LAST_ACTIVITY.
		long now = class_156.method_658();
		long epochMillis = System.currentTimeMillis();
		if (kind != MessageKind.SELF) // only OTHERS' activity raises a tab; own messages never re-order
			LAST_ACTIVITY.put(channel, epochMillis);
		ChatMessage previous = null;
		// The newest message of the same channel is the only candidate for merging.
		for (int i = MESSAGES.size() - 1; i >= 0 && previous == null; i--)
			if (MESSAGES.get(i).channel.equals(channel))
				previous = MESSAGES.get(i);
		// A repeat needs the same kind, same plain text and same sender (two null UUIDs count as
		// equal) within 2 000 of the previous createdAt. Because createdAt is refreshed on each
		// merge, lines at 0, 1500 and 3000 collapse into one entry with repeats 3.
		if (previous != null && previous.kind == kind && previous.content.getString().equals(content.getString())
				&& Objects.equals(previous.senderUuid, senderUuid) && now - previous.createdAt < 2_000L) {
			previous.repeats++;
			previous.createdAt = now;
			previous.epochMillis = epochMillis;
			return;
		}
		MESSAGES.add(new ChatMessage(channel, senderUuid, senderName, content, kind, now, epochMillis));
		int inChannel = 0;
		for (ChatMessage message : MESSAGES)
			if (message.channel.equals(channel))
				inChannel++;
		// One add can push a channel over the cap by only one, so removing its single oldest
		// message restores the 200 limit.
		if (inChannel > MAX_PER_CHANNEL)
			for (int i = 0; i < MESSAGES.size(); i++)
				if (MESSAGES.get(i).channel.equals(channel)) {
					MESSAGES.remove(i);
					return;
				}
	}

	public static synchronized List<ChatMessage> snapshot() {
		// The list is an immutable copy, but the ChatMessage objects are shared, so repeats and
		// times seen through it still change after later merges.
		return List.copyOf(MESSAGES);
	}

	// newest system message in the announcements or trade channel, if any
	public static synchronized ChatMessage latestSystemMessage() {
		for (int i = MESSAGES.size() - 1; i >= 0; i--) {
			ChatMessage message = MESSAGES.get(i);
			if (message.kind == MessageKind.SYSTEM && (ANNOUNCEMENTS.equals(message.channel) || TRADE.equals(message.channel)))
				return message;
		}
		return null;
	}

	private static class_2561 arg(Object object) {
		// Non-text arguments are wrapped as literal text via String.valueOf.
		return object instanceof class_2561 text ? text : class_2561.method_43470(String.valueOf(object));
	}

	private static UUID uuidOf(class_2561 name, class_310 client) {
		// The UUID comes first from a hover on the name's own style, then from each segment in
		// order, and only then from a player-list match on the plain text.
		class_2568 hover = name.method_10866().method_10969();
		if (hover != null) {
			class_2568.class_5248 entity = hover
					.method_10891(class_2568.class_5247.field_24344);
			if (entity != null)
				return entity.field_24352;
		}
		for (class_2561 sibling : name.method_10855()) {
			class_2568 h = sibling.method_10866().method_10969();
			class_2568.class_5248 entity = h == null ? null
					: h.method_10891(class_2568.class_5247.field_24344);
			if (entity != null)
				return entity.field_24352;
		}
		return playerUuid(client, name.getString().trim());
	}

	private static boolean containsMention(String message, String playerName) {
		return !playerName.isBlank() && message.toLowerCase(Locale.ROOT).contains("@" + playerName.toLowerCase(Locale.ROOT));
	}

	static UUID playerUuid(class_310 client, String name) {
		// Returns null when client.method_1562() is null. Otherwise it returns the id of the first
		// player-list entry whose profile name matches, ignoring case.
		if (client.method_1562() == null)
			return null;
		for (class_640 entry : client.method_1562().method_2880())
			if (entry.method_2966().getName().equalsIgnoreCase(name))
				return entry.method_2966().getId();
		return null;
	}

	@Environment(EnvType.CLIENT)
	public enum MessageKind {
		SELF, PLAYER, PARTY, SYSTEM
	}

	@Environment(EnvType.CLIENT)
	public record GroupInfo(String id, String name, List<String> members) {
	}

	@Environment(EnvType.CLIENT)
	public record FriendInfo(String name, boolean online) {
	}

	@Environment(EnvType.CLIENT)
	public static final class ChatMessage {
		private final String channel;
		private final UUID senderUuid;
		private final String senderName;
		private final class_2561 content;
		private final MessageKind kind;
		/**
		 * This is mutable along with epochMillis so a merged repeat can refresh its time.
		 */
		private long createdAt;
		private long epochMillis;
		/**
		 * Starts at 1 for the first occurrence; append raises it once per merged repeat.
		 */
		private int repeats = 1;
		private class_2561 title; // the segments preceding the sender's name

		private ChatMessage(String channel, UUID senderUuid, String senderName, class_2561 content, MessageKind kind, long createdAt, long epochMillis) {
			this.channel = channel;
			this.senderUuid = senderUuid;
			this.senderName = senderName;
			this.content = content;
			this.kind = kind;
			this.createdAt = createdAt;
			this.epochMillis = epochMillis;
		}

		public String channel() {
			return channel;
		}

		public UUID senderUuid() {
			return senderUuid;
		}

		public String senderName() {
			return senderName;
		}

		public class_2561 content() {
			return content;
		}

		public MessageKind kind() {
			return kind;
		}

		public long createdAt() {
			return createdAt;
		}

		public long epochMillis() {
			return epochMillis;
		}

		public int repeats() {
			return repeats;
		}

		// title followed by the name
		public class_2561 displayName() {
			// A blank sender name, as system messages store, is shown as "Player".
			class_2561 name = class_2561.method_43470(senderName.isBlank() ? "Player" : senderName);
			return title == null ? name : class_2561.method_43473().method_10852(title).method_10852(name);
		}
	}
}

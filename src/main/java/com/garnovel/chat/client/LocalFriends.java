package com.garnovel.chat.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garnovel.chat.GarnovelChatMod;
import com.garnovel.chat.network.ChatNet;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_642;

/** Friends list stored in the client's config directory. */
@Environment(EnvType.CLIENT)
public final class LocalFriends {
	/**
	 * lastSeen is epoch milliseconds, and 0 means never seen online.
	 */
	@Environment(EnvType.CLIENT)
	public static final class Friend {
		public String name = "";
		public long lastSeen;
		public String where = "";
	}

	@Environment(EnvType.CLIENT)
	private static final class Data {
		// Keyed by lower-case UUID.
		LinkedHashMap<String, Friend> friends = new LinkedHashMap<>();
		// Queued friend requests, dropped once the server lists the name.
		List<String> pending = new ArrayList<>();
		// UUIDs removed locally; sent as removals while the server still lists them.
		List<String> removed = new ArrayList<>();
		// Names of the removed UUIDs, so that adding one by name again can take it out of removed.
		LinkedHashMap<String, String> removedNames = new LinkedHashMap<>();
	}

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("garnovel_chat_friends.json");
	private static Data data;

	private LocalFriends() {
	}

	/**
	 * Lazily loads once. Missing or unreadable files leave empty data; an unreadable one is logged
	 * and moved aside. Null lists are replaced, so callers never null-check. Every caller is
	 * synchronized.
	 */
	private static Data data() {
		if (data != null) {
			return data;
		}
		data = new Data();
		if (Files.isRegularFile(FILE)) {
			try (Reader reader = Files.newBufferedReader(FILE, StandardCharsets.UTF_8)) {
				Data read = GSON.fromJson(reader, Data.class);
				if (read != null) {
					if (read.friends == null) {
						read.friends = new LinkedHashMap<>();
					}
					if (read.pending == null) {
						read.pending = new ArrayList<>();
					}
					if (read.removed == null) {
						read.removed = new ArrayList<>();
					}
					if (read.removedNames == null) {
						read.removedNames = new LinkedHashMap<>();
					}
					data = read;
				}
			} catch (Exception exception) {
				GarnovelChatMod.LOGGER.warn("Could not read {}", FILE, exception);
				// The unreadable file is kept as .bad, so that the next save does not overwrite it.
				try {
					Files.move(FILE, FILE.resolveSibling(FILE.getFileName() + ".bad"), StandardCopyOption.REPLACE_EXISTING);
				} catch (Exception moveException) {
					GarnovelChatMod.LOGGER.warn("Could not move {} aside", FILE, moveException);
				}
			}
		}
		return data;
	}

	/**
	 * Rewrites the whole file. A failed write is logged and the in-memory state is kept.
	 */
	private static void save() {
		try (Writer writer = Files.newBufferedWriter(FILE, StandardCharsets.UTF_8)) {
			GSON.toJson(data(), writer);
		} catch (Exception exception) {
			GarnovelChatMod.LOGGER.warn("Could not save {}", FILE, exception);
		}
	}

	/**
	 * Returns a sorted copy, newest lastSeen first, so never-seen friends come last.
	 */
	public static synchronized List<Map.Entry<String, Friend>> friends() {
		List<Map.Entry<String, Friend>> list = new ArrayList<>(data().friends.entrySet());
		list.sort((a, b) -> Long.compare(b.getValue().lastSeen, a.getValue().lastSeen));
		return list;
	}

	public static synchronized List<String> pending() {
		return List.copyOf(data().pending);
	}

	/**
	 * Returns false for a malformed name, or one already a friend or pending (compared
	 * case-insensitively). Saves only on success.
	 */
	public static synchronized boolean queue(String name) {
		String v = name.trim();
		if (!v.matches("[A-Za-z0-9_]{1,16}")) {
			return false;
		}
		for (Friend entry : data().friends.values()) {
			if (entry.name.equalsIgnoreCase(v)) {
				return false;
			}
		}
		if (data().pending.stream().anyMatch(v::equalsIgnoreCase)) {
			return false;
		}
		data().pending.add(v);
		unremove(v);
		save();
		return true;
	}

	public static synchronized void cancel(String name) {
		if (data().pending.removeIf(name::equalsIgnoreCase)) {
			save();
		}
	}

	public static synchronized void remove(String name) {
		// Unknown names are ignored. The UUID is recorded once in removed, so later syncs keep
		// sending removals.
		String key = keyOf(name);
		if (key == null) {
			return;
		}
		data().removedNames.put(key, data().friends.remove(key).name);
		if (!data().removed.contains(key)) {
			data().removed.add(key);
		}
		save();
	}

	public static synchronized void unremove(String name) {
		String key = data().removedNames.entrySet().stream().filter(entry -> entry.getValue().equalsIgnoreCase(name)).map(Map.Entry::getKey).findFirst().orElse(null);
		if (key != null && data().removed.remove(key)) {
			data().removedNames.remove(key);
			save();
		}
	}

	/**
	 * First case-insensitive name match in insertion order, or null.
	 */
	private static String keyOf(String name) {
		for (Map.Entry<String, Friend> entry : data().friends.entrySet()) {
			if (entry.getValue().name.equalsIgnoreCase(name)) {
				return entry.getKey();
			}
		}
		return null;
	}

	/** On join, claims the stored friends and resends pending requests. */
	public static synchronized void onJoin(class_310 client) {
		// Does nothing when the server does not accept FriendAction.
		if (!ClientPlayNetworking.canSend(ChatNet.FriendAction.ID)) {
			return;
		}
		for (Map.Entry<String, Friend> entry : data().friends.entrySet()) {
			// Claim payload is "uuid:name" with the lower-case UUID key.
			ClientPlayNetworking.send(new ChatNet.FriendAction("claim", entry.getKey() + ":" + entry.getValue().name));
		}
		for (String name : data().pending) {
			ClientPlayNetworking.send(new ChatNet.FriendAction("queue", name));
		}
	}

	/** On friends sync, clear matching pending requests, record online states, and resend local removals. */
	public static synchronized void onSync(String json, class_310 client) {
		boolean changed = false;
		try {
			// Expects {"friends": [{uuid, name, online}]}. Any malformed entry throws, ending the
			// sync without saving. Changes already made to memory stay there until the next save.
			JsonObject root = JsonParser.parseString(json).getAsJsonObject();
			for (JsonElement element : root.getAsJsonArray("friends")) {
				JsonObject o = element.getAsJsonObject();
				if (!o.has("uuid")) {
					continue; // Entries without a UUID are skipped.
				}
				String key = o.get("uuid").getAsString().toLowerCase(Locale.ROOT);
				String name = o.get("name").getAsString();
				// Keys stay in removed, so the removal is resent on every sync while the server
				// lists the friend.
				if (data().removed.contains(key)) {
					if (ClientPlayNetworking.canSend(ChatNet.FriendAction.ID)) {
						ClientPlayNetworking.send(new ChatNet.FriendAction("remove", name));
					}
					continue;
				}
				Friend friend = data().friends.get(key);
				if (friend == null) {
					friend = new Friend();
					data().friends.put(key, friend);
					changed = true;
				}
				if (!name.equals(friend.name)) {
					friend.name = name;
					changed = true;
				}
				// Only an online entry refreshes lastSeen and where. Offline entries keep their
				// last values.
				if (o.get("online").getAsBoolean()) {
					friend.lastSeen = System.currentTimeMillis();
					friend.where = where(client);
					changed = true;
				}
				changed |= data().pending.removeIf(name::equalsIgnoreCase);
			}
		} catch (RuntimeException exception) {
			return;
		}
		if (changed) {
			save();
		}
	}

	private static String where(class_310 client) {
		// Uses the server entry's name unless null or blank, else its address. Without a server
		// entry it falls back to the integrated server's level name, or "".
		class_642 info = client.method_1558();
		if (info != null) {
			return info.field_3752 == null || info.field_3752.isBlank() ? info.field_3761 : info.field_3752;
		}
		return client.method_1576() != null ? client.method_1576().method_27728().method_150() : "";
	}
}

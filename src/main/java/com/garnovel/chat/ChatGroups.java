/*
 * Runs server-side party and group chat. Client send and action payloads are handed to send and
 * act, which check membership and limits and then push channel messages to online recipients
 * through deliver. After changes, the affected clients get a JSON snapshot through sync. Three
 * static maps hold the shared state: groups, pending invites and flood-guard timestamps. Only
 * groups are written to a JSON file in the world folder, and only after load on server start has
 * set the file path. Invites and timestamps live in memory only.
 */
package com.garnovel.chat;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.garnovel.chat.network.ChatNet;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * Server side of the chat channels. Party messages fan out to the sender's
 * Dungeonology party (members read from Dungeonology's party manager reflectively).
 * Groups are persistent and server-owned: only members can see, send, or manage them.
 */
public final class ChatGroups {

    /**
     * One shared Gson instance both reads and writes the group file, mapping Group fields straight
     * to JSON keys.
     */
    private static final Gson GSON = new Gson();

    /**
     * Message cap applied by clean after stripping, so a 300-character message is cut to its first
     * 256 characters.
     */
    private static final int MAX_TEXT = 256;
    private static final int MAX_NAME = 24;
    /**
     * Counted at create time over groups whose owner field is this player, so groups handed over
     * in leave count for the new owner.
     */
    private static final int MAX_OWNED = 5;
    /**
     * Checked at invite and again at join, because the group can fill up between the two.
     */
    private static final int MAX_MEMBERS = 30;

    /** Group id to group; insertion-ordered. */
    private static final Map<String, Group> GROUPS = new LinkedHashMap<>();
    /** Player to the ids of groups they were invited to and have not answered. */
    private static final Map<UUID, Set<String>> INVITES = new HashMap<>();
    /** Per-player send timestamps for the flood guard. */
    private static final Map<UUID, Long> LAST_SEND = new HashMap<>();

    /**
     * Stays null until load runs, and is reset to null on server stop or when a bad file cannot be
     * moved aside; while it is null, save does nothing and changes stay in memory only.
     */
    private static Path file;
    /**
     * Resolved on the first party message and cached for later calls.
     */
    private static Method partyMembers;
    /**
     * Once set, party lookups are skipped; nothing in this class sets it back to false, not even
     * the stop handler.
     */
    private static boolean partyLookupFailed;

    private ChatGroups() {
    }

    /**
     * Must run once at startup, before any payload arrives, so both payload directions and the
     * lifecycle hooks are wired.
     */
    public static void register() {
        PayloadTypeRegistry.playC2S().register(ChatNet.ChannelSend.ID, ChatNet.ChannelSend.CODEC);
        PayloadTypeRegistry.playC2S().register(ChatNet.GroupAction.ID, ChatNet.GroupAction.CODEC);
        PayloadTypeRegistry.playS2C().register(ChatNet.ChannelMessage.ID, ChatNet.ChannelMessage.CODEC);
        PayloadTypeRegistry.playS2C().register(ChatNet.GroupSync.ID, ChatNet.GroupSync.CODEC);

        // Each receiver passes its work to the server's execute, so send and act run on the server
        // thread and the unsynchronized static maps are touched from one thread.
        ServerPlayNetworking.registerGlobalReceiver(ChatNet.ChannelSend.ID, (payload, context) ->
                context.player().field_13995.execute(() ->
                        send(context.player(), payload.channel(), payload.text())));
        ServerPlayNetworking.registerGlobalReceiver(ChatNet.GroupAction.ID, (payload, context) ->
                context.player().field_13995.execute(() ->
                        act(context.player(), payload.action(), payload.group(), payload.arg())));

        // The start and stop hooks bracket the world's lifetime: load fills GROUPS and sets the
        // file, and stop clears the in-memory state.
        ServerLifecycleEvents.SERVER_STARTED.register(ChatGroups::load);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            GROUPS.clear();
            INVITES.clear();
            // With file null, any save after stop is skipped until the next load sets the path
            // again.
            file = null;
        });
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // Only marks that some group changed, so the file is written once after the loop and
            // not once per group.
            Group changed = null;
            // Refresh the stored display name of a member on reconnect.
            for (Group group : GROUPS.values()) {
                String key = handler.field_14140.method_5845();
                if (group.members.containsKey(key)) {
                    // Putting an existing key into a LinkedHashMap keeps its position, so
                    // refreshing a name leaves member order and owner succession unchanged.
                    group.members.put(key, handler.field_14140.method_5477().getString());
                    changed = group;
                }
            }
            // The sync afterwards hands the new session its groups and any invites, which outlive
            // a reconnect because disconnect does not clear INVITES.
            if (changed != null) save();
            sync(handler.field_14140);
        });
        // Dropping the timestamp on disconnect stops the map from growing, and a player who
        // reconnects can send at once.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                LAST_SEND.remove(handler.field_14140.method_5667()));
    }

    private static void send(class_3222 player, String channel, String rawText) {
        String text = clean(rawText, MAX_TEXT);
        if (text.isEmpty()) return;

        // Flood guard: after an accepted send at 10000 ms, a send at 10300 ms is 300 ms later,
        // below 400, so it is refused. Refusals do not update the stamp, so the window runs from
        // the last accepted send.
        long now = System.currentTimeMillis();
        if (now - LAST_SEND.getOrDefault(player.method_5667(), 0L) < 400) {
            player.method_7353(class_2561.method_43471("message.garnovel_chat.too_fast")
                    .method_27692(class_124.field_1061), false);
            return;
        }
        // The stamp is recorded before the channel is checked, so a message later dropped for an
        // unknown channel still starts the window.
        LAST_SEND.put(player.method_5667(), now);
        String name = player.method_5477().getString();

        if ("party".equals(channel)) {
            Set<UUID> members = party(player.method_5667());
            if (members.isEmpty()) {
                player.method_7353(class_2561.method_43471("message.garnovel_chat.not_in_party")
                        .method_27692(class_124.field_1061), false);
                return;
            }
            // Adding the sender to a copy leaves the party set untouched and ensures the sender
            // gets an echo of their own message.
            Set<UUID> recipients = new HashSet<>(members);
            recipients.add(player.method_5667());
            deliver(player.field_13995, recipients, new ChatNet.ChannelMessage(
                    "party", player.method_5667(), name, text, false));
            GarnovelChatMod.LOGGER.info("[Party] {}: {}", name, text);
            return;
        }

        // Unknown channels and sends from non-members are dropped with no feedback to the player.
        if (!channel.startsWith("group:")) return;
        Group group = GROUPS.get(channel.substring("group:".length()));
        if (group == null || !group.members.containsKey(player.method_5845())) return;

        deliver(player.field_13995, uuids(group), new ChatNet.ChannelMessage(
                channel, player.method_5667(), name, text, false));
        GarnovelChatMod.LOGGER.info("[Group {}] {}: {}", group.name, name, text);
    }

    /**
     * The group is looked up once up front; it may be null, which create ignores and the other
     * actions treat as a silent no-op.
     */
    private static void act(class_3222 player, String action, String groupId, String arg) {
        MinecraftServer server = player.field_13995;
        String self = player.method_5845();
        String name = player.method_5477().getString();
        Group group = GROUPS.get(groupId);

        switch (action) {
            case "create" -> {
                String groupName = clean(arg, MAX_NAME);
                if (groupName.isEmpty()) {
                    player.method_7353(class_2561.method_43471("message.garnovel_chat.group_invalid_name")
                            .method_27692(class_124.field_1061), false);
                    return;
                }
                long owned = GROUPS.values().stream().filter(g -> self.equals(g.owner)).count();
                if (owned >= MAX_OWNED) {
                    player.method_7353(class_2561.method_43471("message.garnovel_chat.group_limit")
                            .method_27692(class_124.field_1061), false);
                    return;
                }
                Group created = new Group();
                // The id is the first 8 characters of a random UUID, and the loop draws again if
                // that id is already taken.
                do {
                    created.id = UUID.randomUUID().toString().substring(0, 8);
                } while (GROUPS.containsKey(created.id));
                created.name = groupName;
                created.owner = self;
                created.members.put(self, name);
                GROUPS.put(created.id, created);
                save();
                sync(player);
                notice(server, created, "message.garnovel_chat.group_created", groupName);
            }
            case "invite" -> {
                // Any member may invite, not only the owner.
                if (group == null || !group.members.containsKey(self)) return;
                class_3222 target = server.method_3760().method_14566(arg);
                if (target == null) {
                    player.method_7353(class_2561.method_43469(
                            "message.garnovel_chat.player_offline", arg).method_27692(class_124.field_1061), false);
                    return;
                }
                String targetName = target.method_5477().getString();
                if (group.members.containsKey(target.method_5845())) {
                    player.method_7353(class_2561.method_43469(
                            "message.garnovel_chat.already_member", targetName).method_27692(class_124.field_1061), false);
                    return;
                }
                // Only current members are counted, not pending invites, so more invites than free
                // slots can be open at once.
                if (group.members.size() >= MAX_MEMBERS) {
                    player.method_7353(class_2561.method_43471("message.garnovel_chat.group_full")
                            .method_27692(class_124.field_1061), false);
                    return;
                }
                // Invites are a set per player, so inviting someone twice to the same group leaves
                // one entry.
                INVITES.computeIfAbsent(target.method_5667(), uuid -> new HashSet<>()).add(group.id);
                sync(target);
                target.method_7353(class_2561.method_43469(
                        "message.garnovel_chat.group_invite_received", name, group.name), false);
                notice(server, group, "message.garnovel_chat.group_invited", name, targetName);
            }
            case "join" -> {
                Set<String> invites = INVITES.get(player.method_5667());
                // remove returns false when there is no pending invite, so joining without one
                // does nothing. The invite is used up here, before the capacity check.
                if (group == null || invites == null || !invites.remove(group.id)) return;
                if (group.members.size() >= MAX_MEMBERS) {
                    player.method_7353(class_2561.method_43471("message.garnovel_chat.group_full")
                            .method_27692(class_124.field_1061), false);
                    // After a refusal the client is resynced so it drops the invite that was just
                    // used up.
                    sync(player);
                    return;
                }
                group.members.put(self, name);
                save();
                syncMembers(server, group);
                notice(server, group, "message.garnovel_chat.group_joined", name);
            }
            case "decline" -> {
                Set<String> invites = INVITES.get(player.method_5667());
                // Uses the raw id, so an invite to a group that was since deleted can still be
                // cleared.
                if (invites != null) invites.remove(groupId);
                sync(player);
            }
            case "leave" -> {
                if (group == null || group.members.remove(self) == null) return;
                if (group.members.isEmpty()) {
                    // Invites that still point at a removed group stay in INVITES, but sync skips
                    // them and join fails because the group lookup returns null.
                    GROUPS.remove(group.id); // last one out closes the channel
                } else {
                    // Ownership passes to the earliest-added remaining member: with A as owner and
                    // members A, B, C, A leaving makes B the owner.
                    if (self.equals(group.owner)) group.owner = group.members.keySet().iterator().next();
                    // The notice is sent after removal, so the leaver does not receive it; they
                    // get a sync instead, which drops the group on their side.
                    notice(server, group, "message.garnovel_chat.group_left", name);
                    syncMembers(server, group);
                }
                save();
                sync(player);
            }
            default -> {
            }
        }
    }

    /** System notice: the translation key travels as the text and the args, newline-joined, as the name. */
    private static void notice(MinecraftServer server, Group group, String key, String... args) {
        // For example, args "Alex" and "Sam" travel as "Alex\nSam", with the NOBODY sender id and
        // the true flag marking a system line.
        deliver(server, uuids(group), new ChatNet.ChannelMessage(
                "group:" + group.id, ChatNet.NOBODY, String.join("\n", args), key, true));
    }

    /** Sends to online recipients that can receive the payload; others are skipped. */
    private static void deliver(MinecraftServer server, Iterable<UUID> recipients, ChatNet.ChannelMessage message) {
        // Offline recipients are skipped and nothing is queued, so they never see that message.
        for (UUID uuid : recipients) {
            class_3222 member = server.method_3760().method_14602(uuid);
            if (member != null && ServerPlayNetworking.canSend(member, ChatNet.ChannelMessage.ID)) {
                ServerPlayNetworking.send(member, message);
            }
        }
    }

    /**
     * Only online members are resynced; offline ones get a fresh snapshot from the join hook when
     * they reconnect.
     */
    private static void syncMembers(MinecraftServer server, Group group) {
        for (UUID uuid : uuids(group)) {
            class_3222 member = server.method_3760().method_14602(uuid);
            if (member != null) sync(member);
        }
    }

    /** Pushes the player's membership and pending invites to their client. */
    static void sync(class_3222 player) {
        // Clients that did not register the payload get no snapshot.
        if (!ServerPlayNetworking.canSend(player, ChatNet.GroupSync.ID)) return;
        String self = player.method_5845();

        JsonArray groups = new JsonArray();
        // Groups follow GROUPS insertion order, and members are sent only as names, without their
        // keys.
        for (Group group : GROUPS.values()) {
            if (!group.members.containsKey(self)) continue;
            JsonObject entry = new JsonObject();
            entry.addProperty("id", group.id);
            entry.addProperty("name", group.name);
            JsonArray members = new JsonArray();
            group.members.values().forEach(members::add);
            entry.add("members", members);
            groups.add(entry);
        }

        JsonArray invites = new JsonArray();
        for (String id : INVITES.getOrDefault(player.method_5667(), Set.of())) {
            Group group = GROUPS.get(id);
            if (group == null) continue;
            JsonObject entry = new JsonObject();
            entry.addProperty("id", id);
            entry.addProperty("name", group.name);
            invites.add(entry);
        }

        JsonObject root = new JsonObject();
        root.add("groups", groups);
        root.add("invites", invites);
        // The snapshot has the shape
        // {"groups":[{"id","name","members":[...]}],"invites":[{"id","name"}]}.
        ServerPlayNetworking.send(player, new ChatNet.GroupSync(root.toString()));
    }

    private static List<UUID> uuids(Group group) {
        List<UUID> ids = new ArrayList<>();
        for (String uuid : group.members.keySet()) {
            try {
                // Keys that fail to parse are dropped, so those members receive no messages or
                // notices.
                ids.add(UUID.fromString(uuid));
            } catch (IllegalArgumentException ignored) {
                // skip keys that are not valid UUIDs
            }
        }
        return ids;
    }

    /** Reflective read of Dungeonology's party members; empty when the lookup fails. */
    private static Set<UUID> party(UUID player) {
        if (partyLookupFailed) return Set.of();
        try {
            if (partyMembers == null) {
                partyMembers = Class.forName("com.garnovel.dungeonology.DungeonPartyManager")
                        .getMethod("partyMembers", UUID.class);
            }
            // Invoked as a static method with the player's UUID; any result that is not a Set
            // counts as empty, which the sender sees as not being in a party.
            Object members = partyMembers.invoke(null, player);
            return members instanceof Set<?> set ? (Set<UUID>) set : Set.of();
        } catch (ReflectiveOperationException | LinkageError exception) {
            partyLookupFailed = true; // do not retry a failed reflection lookup every message
            GarnovelChatMod.LOGGER.warn("Party chat unavailable: Dungeonology party lookup failed", exception);
            return Set.of();
        }
    }

    /** Strips § formatting codes and control characters, trims, and clamps length. */
    private static String clean(String text, int max) {
        if (text == null) return "";
        // For example, "§aHi\tthere " loses "§a" and the tab and becomes "Hithere"; a lone
        // trailing § is removed too, because the regex allows zero following characters.
        String cleaned = text.replaceAll("§.?", "").replaceAll("\\p{Cntrl}", "").trim();
        return cleaned.length() > max ? cleaned.substring(0, max) : cleaned;
    }

    // --- persistence: <world>/garnovel_chat_groups.json ---

    private static void load(MinecraftServer server) {
        // Clearing first keeps a reload from mixing in groups left over from the previous world.
        GROUPS.clear();
        INVITES.clear();
        file = server.method_27050(class_5218.field_24188).resolve("garnovel_chat_groups.json");
        // A missing file leaves empty state, but file stays set so the first save creates it.
        if (!Files.isRegularFile(file)) return;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            List<Group> saved = GSON.fromJson(reader, new TypeToken<List<Group>>() {
            }.getType());
            if (saved == null) return;
            for (Group group : saved) {
                // Entries without an id or members are skipped; if two entries share an id, the
                // later one replaces the earlier.
                if (group == null || group.id == null || group.members == null || group.members.isEmpty()) continue;
                GROUPS.put(group.id, group);
            }
        } catch (Exception exception) {
            GarnovelChatMod.LOGGER.warn("Could not read {}", file, exception);
            // The unreadable file is kept as .bad, so that the next save does not overwrite it.
            // If it cannot be moved, saving stays off until the next load.
            try {
                // After a successful move, any earlier .bad file is replaced and file stays set,
                // so the next save writes a fresh file from whatever is in memory.
                Files.move(file, file.resolveSibling(file.getFileName() + ".bad"), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception moveException) {
                file = null;
            }
        }
    }

    private static void save() {
        if (file == null) return;
        // The writer truncates the existing file and writes in place; a failure partway through is
        // only logged.
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            // Copying the values into a list makes Gson write a JSON array, the shape load reads
            // back as List<Group>.
            GSON.toJson(new ArrayList<>(GROUPS.values()), writer);
        } catch (Exception exception) {
            GarnovelChatMod.LOGGER.warn("Could not save {}", file, exception);
        }
    }

    /** Persisted shape of one group; field names are the file format. */
    static final class Group {
        String id;
        String name;
        /**
         * Holds a member key, which matches a key in members while the group has members.
         */
        String owner;
        LinkedHashMap<String, String> members = new LinkedHashMap<>(); // uuid to last known name
    }
}

/*
 * Keeps a friend book for each player on the server and drives it from three entry points: the
 * FriendAction network payload, the /friend command tree, and the join and disconnect events.
 * Every change goes through act, claim or accept. These read or create Books in the shared static
 * BOOKS map, write the whole map to the JSON file through save, and push a FriendSync JSON
 * snapshot to each affected online player. BOOKS and file are filled by load when the server
 * starts and cleared when it stops, so save writes nothing outside that window. Players become
 * friends when a pending request is accepted or when two players claim each other.
 */
package com.garnovel.chat;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.garnovel.chat.network.ChatNet;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

/**
 * Server-side friend book.
 *
 * <p>Relationships are stored per player UUID and saved to a JSON file in the
 * world folder. Friendships are made by request and acceptance, or by mutual
 * claims.</p>
 */
public final class Friends {
    private static final Gson GSON = new Gson();
    /** Upper bound on friends and pending claims per player. */
    private static final int MAX_FRIENDS = 100;

    /** Player UUID string -> that player's book. */
    private static final Map<String, Book> BOOKS = new HashMap<>();
    /**
     * Target of save; null before the server starts, after it stops, or after an unreadable file
     * could not be moved aside, and save then returns without writing.
     */
    private static Path file;

    private Friends() {}

    public static void register() {
        PayloadTypeRegistry.playC2S()
                .register(ChatNet.FriendAction.ID, ChatNet.FriendAction.CODEC);
        PayloadTypeRegistry.playS2C()
                .register(ChatNet.FriendSync.ID, ChatNet.FriendSync.CODEC);
        // Client payloads reach the same act as the commands, with the payload's action and arg
        // strings passed through unchanged, and are queued with execute before act runs.
        ServerPlayNetworking.registerGlobalReceiver(ChatNet.FriendAction.ID, (payload, context) ->
                context.player().field_13995.execute(() ->
                        act(context.player(), payload.action(), payload.arg())));

        ServerLifecycleEvents.SERVER_STARTED.register(Friends::load);
        // Clearing here and nulling file means that actions after a stop change memory only and
        // are never written.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            BOOKS.clear();
            file = null;
        });

        // The order matters: rename first updates the stored names so that the sync and request
        // messages below use the current name, pending requests are then replayed as clickable
        // messages, and finally friends who list this player are told.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            rename(handler.field_14140);
            sync(handler.field_14140, null);
            Book book = BOOKS.get(handler.field_14140.method_5845());
            if (book != null) {
                book.requests.values().forEach(name ->
                        handler.field_14140.method_7353(requestText(name), false));
            }
            announce(server, handler.field_14140, true);
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                announce(server, handler.field_14140, false));

        // accept, deny and remove suggest names from the caller's own book, while add takes its
        // suggestions from the command source, since the target need not be in any book yet.
        CommandRegistrationCallback.EVENT.register((dispatcher, registries, environment) ->
                dispatcher.register(class_2170.method_9247("friend")
                        .then(named("add", source -> List.of(source.method_9211().method_3858())))
                        .then(named("accept", source -> names(source.method_44023(), book -> book.requests.values())))
                        .then(named("deny", source -> names(source.method_44023(), book -> book.requests.values())))
                        .then(named("remove", source -> names(source.method_44023(), book -> book.friends.values())))
                        .then(class_2170.method_9247("list")
                                .executes(context -> {
                                    list(context.getSource().method_9207());
                                    return 1;
                                }))
                        .then(class_2170.method_9247("notify")
                                .then(class_2170.method_9247("on").executes(context -> {
                                    act(context.getSource().method_9207(), "notify", "on");
                                    return 1;
                                }))
                                .then(class_2170.method_9247("off").executes(context -> {
                                    act(context.getSource().method_9207(), "notify", "off");
                                    return 1;
                                })))));
    }

    /**
     * Builds /friend <action> <player> with a single-word argument; suggestions are recomputed
     * from the given function each time they are requested, and execution goes to act through
     * command.
     */
    private static LiteralArgumentBuilder<class_2168> named(
            String action, Function<class_2168, Collection<String>> suggestions) {
        return class_2170.method_9247(action)
                .then(class_2170.method_9244("player", StringArgumentType.word())
                        .suggests((context, builder) ->
                                class_2172.method_9265(suggestions.apply(context.getSource()), builder))
                                .executes(context -> command(context, action)));
    }

    private static int command(CommandContext<class_2168> context,
                               String action) throws CommandSyntaxException {
        act(context.getSource().method_9207(), action,
                StringArgumentType.getString(context, "player"));
        return 1;
    }

    // -------------------------------------------------------------- behaviour

    static void act(class_3222 player, String action, String arg) {
        // arg is a player name (or UUID string) for add, queue, accept, deny and remove,
        // "uuid:name" for claim, and on/off for notify; unknown actions return at once. Cases that
        // finish without returning fall through to the sync at the end, so the acting player's
        // view updates.
        MinecraftServer server = player.field_13995;
        String self = player.method_5845();
        String selfName = player.method_5477().getString();
        Book book = book(self);
        switch (action) {
            // "queue" is the quiet form of "add". It sends no error messages, but the friend limit
            // message is still shown.
            case "add", "queue" -> {
                boolean quiet = action.equals("queue");
                class_3222 target = server.method_3760().method_14566(arg);
                // An online player is matched first; otherwise the profile comes from
                // method_3793's lookup by name, and a null lookup or an empty result counts as an
                // unknown player.
                GameProfile profile = target != null ? target.method_7334()
                        : server.method_3793() == null ? null
                        : server.method_3793().method_14515(arg).orElse(null);
                if (profile == null) {
                    if (!quiet) tell(player, "message.garnovel_chat.player_unknown", class_124.field_1061, arg);
                    return;
                }
                String key = profile.getId().toString();
                String name = profile.getName();
                // Checks run in this order: self, already friends, a request from the target
                // already waiting, our own request already pending, then the limit on both sides;
                // e.g. if B has already asked A, A's add of B becomes an accept rather than a
                // second request.
                if (key.equals(self)) {
                    if (!quiet) tell(player, "message.garnovel_chat.friend_self", class_124.field_1061);
                    return;
                } else if (book.friends.containsKey(key)) {
                    // The quiet form sends a sync instead of the message, which refreshes the
                    // client's list.
                    if (!quiet) tell(player, "message.garnovel_chat.friend_already", class_124.field_1054, name);
                    else sync(player, null);
                    return;
                } else if (book.requests.containsKey(key)) {
                    accept(server, player, key); // they already asked
                    return;
                } else if (book(key).requests.containsKey(self)) {
                    if (!quiet) tell(player, "message.garnovel_chat.friend_request_already", class_124.field_1054, name);
                    return;
                } else if (book.friends.size() >= MAX_FRIENDS || book(key).friends.size() >= MAX_FRIENDS) {
                    tell(player, "message.garnovel_chat.friend_limit", class_124.field_1061);
                    return;
                } else {
                    // The request is stored in the target's book under the sender's key, so it
                    // persists while the target is offline and is replayed on their next join.
                    book(key).requests.put(self, selfName);
                    save();
                    tell(player, target != null ? "message.garnovel_chat.friend_request_sent"
                            : "message.garnovel_chat.friend_request_sent_offline", class_124.field_1060, name);
                    if (target != null) {
                        target.method_7353(requestText(selfName), false);
                        sync(target, null);
                    }
                }
            }
            case "claim" -> {
                claim(server, player, arg);
                return;
            }
            case "accept" -> {
                // Matches the typed name or UUID against this player's incoming requests only.
                String key = keyByName(book.requests, arg);
                if (key == null) {
                    tell(player, "message.garnovel_chat.friend_request_not_found", class_124.field_1061, arg);
                    return;
                }
                accept(server, player, key);
            }
            case "deny" -> {
                String key = keyByName(book.requests, arg);
                if (key == null) {
                    tell(player, "message.garnovel_chat.friend_request_not_found", class_124.field_1061, arg);
                    return;
                }
                // Requests live only in the recipient's book, so removing this entry clears the
                // request completely; the requester may ask again later.
                String name = book.requests.remove(key);
                save();
                tell(player, "message.garnovel_chat.friend_denied", class_124.field_1054, name);
                class_3222 requester = online(server, key);
                if (requester != null) tell(requester, "message.garnovel_chat.friend_denied_you", class_124.field_1080, selfName);
            }
            case "remove" -> {
                String key = keyByName(book.friends, arg);
                if (key == null) {
                    tell(player, "message.garnovel_chat.friend_not_found", class_124.field_1061, arg);
                    return;
                }
                String name = book.friends.remove(key);
                // Friendship is stored on both sides and must be removed from both, or the other
                // player would still list this one.
                book(key).friends.remove(self);
                // Removing a friend also clears the claims on both sides.
                book.claims.remove(key);
                book(key).claims.remove(self);
                save();
                tell(player, "message.garnovel_chat.friend_removed", class_124.field_1054, name);
                class_3222 other = online(server, key);
                // Only the other player is synced here; the acting player is synced after the
                // switch.
                if (other != null) sync(other, null);
            }
            case "notify" -> {
                // Any arg other than "on", including null, turns notifications off.
                book.notify = "on".equals(arg);
                save();
                player.method_7353(class_2561.method_43471(book.notify
                        ? "message.garnovel_chat.friend_notify_on"
                        : "message.garnovel_chat.friend_notify_off"), false);
            }
            // Returning skips the final sync for unknown actions.
            default -> { return; }
        }
        sync(player, null);
    }

    /**
     * Records a claim given as "uuid:name". A one-sided claim is stored; once
     * both players have claimed each other they become friends.
     */
    private static void claim(MinecraftServer server, class_3222 player, String arg) {
        // colon <= 0 rejects both a missing colon and an empty UUID part; a malformed UUID is also
        // ignored silently.
        int colon = arg.indexOf(':');
        if (colon <= 0) return;
        String key;
        // Parsing and re-printing the UUID normalises it, e.g. an upper-case UUID becomes the
        // lower-case form used as a book key.
        try { key = UUID.fromString(arg.substring(0, colon)).toString(); }
        catch (IllegalArgumentException bad) { return; }
        String name = arg.substring(colon + 1);
        String self = player.method_5845();

        Book book = book(self);
        // A claim is ignored for yourself or an existing friend, and a new claim is ignored once
        // 100 are stored; re-claiming a key already held is still allowed at the limit, so its
        // name can be updated.
        if (key.equals(self) || book.friends.containsKey(key)
                || book.claims.size() >= MAX_FRIENDS && !book.claims.containsKey(key)) return;
        Book theirs = book(key);
        if (!theirs.claims.containsKey(self)) {
            // put returns the previous name, so save runs only for a new claim (previous null) or
            // a changed name; repeating an identical claim writes nothing.
            if (!name.equals(book.claims.put(key, name))) save();
            return;
        }
        // Mutual claims stay stored when either side is full, so they can complete later once room
        // frees up.
        if (book.friends.size() >= MAX_FRIENDS || theirs.friends.size() >= MAX_FRIENDS) return;

        String selfName = player.method_5477().getString();
        // Completing the friendship clears claims and requests in both directions, so no stale
        // request or claim is left behind.
        theirs.claims.remove(self);
        book.claims.remove(key);
        book.requests.remove(key);
        theirs.requests.remove(self);
        // This side stores the name given in the claim, while the other side stores the current
        // name of the claiming player.
        book.friends.put(key, name);
        theirs.friends.put(self, selfName);
        save();
        tell(player, "message.garnovel_chat.friend_carried", class_124.field_1060, name);
        class_3222 other = online(server, key);
        if (other != null) {
            tell(other, "message.garnovel_chat.friend_carried", class_124.field_1060, selfName);
            sync(other, null);
        }
        sync(player, null);
    }

    private static void accept(MinecraftServer server, class_3222 player, String requesterKey) {
        String self = player.method_5845();
        String selfName = player.method_5477().getString();
        Book book = book(self);
        Book theirs = book(requesterKey);
        // The limit is checked before anything changes, so a refused accept leaves the request
        // pending.
        if (book.friends.size() >= MAX_FRIENDS || theirs.friends.size() >= MAX_FRIENDS) {
            tell(player, "message.garnovel_chat.friend_limit", class_124.field_1061);
            return;
        }
        // Removing the request on both sides also drops a request this player may have sent to the
        // requester at the same time.
        String name = book.requests.remove(requesterKey);
        theirs.requests.remove(self);
        book.friends.put(requesterKey, name);
        theirs.friends.put(self, selfName);
        save();
        tell(player, "message.garnovel_chat.friend_now", class_124.field_1060, name);
        class_3222 requester = online(server, requesterKey);
        if (requester != null) {
            tell(requester, "message.garnovel_chat.friend_now", class_124.field_1060, selfName);
            sync(requester, null);
        }
        sync(player, null);
    }

    /** Request message with clickable accept and deny buttons. */
    private static class_2561 requestText(String name) {
        // The buttons run "/friend accept <name>" and "/friend deny <name>", which keyByName
        // resolves by name, ignoring case.
        class_5250 text = class_2561.method_43469("message.garnovel_chat.friend_request", name)
                .method_27692(class_124.field_1065);
        text.method_27693(" ").method_10852(class_2561.method_43471("message.garnovel_chat.friend_accept_button")
                .method_27694(style -> style.method_10977(class_124.field_1060).method_30938(true)
                        .method_10958(new class_2558(class_2558.class_2559.field_11750,
                                "/friend accept " + name))));
        text.method_27693(" ").method_10852(class_2561.method_43471("message.garnovel_chat.friend_deny_button")
                .method_27694(style -> style.method_10977(class_124.field_1061).method_30938(true)
                        .method_10958(new class_2558(class_2558.class_2559.field_11750,
                                "/friend deny " + name))));
        return text;
    }

    /** Prints the friend list with online states to chat. */
    private static void list(class_3222 player) {
        // BOOKS.get rather than book() is used so that listing does not create an empty book.
        Book book = BOOKS.get(player.method_5845());
        if (book == null || book.friends.isEmpty()) {
            player.method_7353(class_2561.method_43471("message.garnovel_chat.friend_list_empty"), false);
            return;
        }
        player.method_7353(class_2561.method_43469("message.garnovel_chat.friend_list", book.friends.size())
                .method_27692(class_124.field_1065), false);
        for (Map.Entry<String, String> friend : book.friends.entrySet()) {
            boolean online = online(player.field_13995, friend.getKey()) != null;
            player.method_7353(class_2561.method_43469("message.garnovel_chat.friend_list_entry",
                    friend.getValue(), class_2561.method_43471(online
                            ? "screen.garnovel_chat.friends.online" : "screen.garnovel_chat.friends.offline"))
                    .method_27692(online ? class_124.field_1060 : class_124.field_1080), false);
        }
    }

    /** Chat message and sync for everyone who lists {@code player}, notify switch honoured. */
    private static void announce(MinecraftServer server, class_3222 player, boolean online) {
        String key = player.method_5845();
        String name = player.method_5477().getString();
        // Runs over every online player except the one joining or leaving, and skips those whose
        // book does not list that player.
        for (class_3222 other : server.method_3760().method_14571()) {
            if (other == player) continue;
            Book book = BOOKS.get(other.method_5845());
            if (book == null || !book.friends.containsKey(key)) continue;
            // The notify switch only hides the chat line; the sync below is still sent so the
            // client's online markers stay correct.
            if (book.notify) {
                tell(other, online ? "message.garnovel_chat.friend_online"
                        : "message.garnovel_chat.friend_offline",
                        online ? class_124.field_1060 : class_124.field_1080, name);
            }
            // On disconnect the leaving UUID is passed so that sync marks this player offline even
            // if online() still finds them.
            sync(other, online ? null : player.method_5667());
        }
    }

    /** Sends one player his whole book; {@code leaving} is reported as offline. */
    static void sync(class_3222 player, UUID leaving) {
        // Players whose client cannot receive FriendSync get nothing, and the early return skips
        // the JSON building as well.
        if (!ServerPlayNetworking.canSend(player, ChatNet.FriendSync.ID)) return;
        Book book = BOOKS.get(player.method_5845());
        JsonObject root = new JsonObject();
        // The snapshot has the form
        // {"notify":bool,"friends":[{"name","uuid","online"}],"requests":[names]}; with no book it
        // reports notify true and empty arrays, matching a new Book's default.
        root.addProperty("notify", book == null || book.notify);
        JsonArray friends = new JsonArray();
        JsonArray requests = new JsonArray();
        if (book != null) {
            for (Map.Entry<String, String> friend : book.friends.entrySet()) {
                JsonObject entry = new JsonObject();
                entry.addProperty("name", friend.getValue());
                entry.addProperty("uuid", friend.getKey());
                class_3222 other = online(player.field_13995, friend.getKey());
                // A friend counts as online only if found in the player list and not equal to the
                // leaving UUID.
                entry.addProperty("online", other != null && !other.method_5667().equals(leaving));
                friends.add(entry);
            }
            book.requests.values().forEach(requests::add);
        }
        root.add("friends", friends);
        root.add("requests", requests);
        ServerPlayNetworking.send(player, new ChatNet.FriendSync(root.toString()));
    }

    // ---------------------------------------------------------------- helpers

    private static Book book(String uuid) {
        // Every lookup through here creates and keeps an empty book for unknown keys, and that
        // book is written with the next save.
        return BOOKS.computeIfAbsent(uuid, key -> new Book());
    }

    private static void tell(class_3222 player, String key,
                                     class_124 color, Object... args) {
        player.method_7353(class_2561.method_43469(key, args).method_27692(color), false);
    }

    private static class_3222 online(MinecraftServer server, String uuid) {
        // Malformed UUID strings yield null, which callers treat as offline.
        try {
            return server.method_3760().method_14602(UUID.fromString(uuid));
        } catch (IllegalArgumentException bad) {
            return null;
        }
    }

    /** Matches a typed name (ignoring case) or UUID against one part of the book. */
    private static String keyByName(Map<String, String> entries, String name) {
        // Returns the first match in insertion order; a value matches the typed name ignoring
        // case, and a key matches only the exact UUID string.
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(name) || entry.getKey().equals(name)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private static List<String> names(class_3222 player,
                                      Function<Book, Collection<String>> part) {
        // A null player, such as a command source that is not a player, or a player with no book
        // gets an empty suggestion list; the copy keeps later book changes out of the returned
        // list.
        Book book = player == null ? null : BOOKS.get(player.method_5845());
        return book == null ? List.of() : List.copyOf(part.apply(book));
    }

    /** Updates the player's stored name in every book; saves only on a change. */
    private static void rename(class_3222 player) {
        String key = player.method_5845();
        String name = player.method_5477().getString();
        boolean changed = false;
        // Scans the friends, requests and claims of every book, so a renamed player shows up under
        // the new name everywhere; the single save at the end covers all the updates.
        for (Book book : BOOKS.values()) {
            for (Map<String, String> entries : List.of(book.friends, book.requests, book.claims)) {
                String old = entries.get(key);
                if (old != null && !old.equals(name)) {
                    entries.put(key, name);
                    changed = true;
                }
            }
        }
        if (changed) save();
    }

    // --------------------------------------------------------------- storage

    private static void load(MinecraftServer server) {
        BOOKS.clear();
        // The file sits in the folder from method_27050; when it is absent, BOOKS stays empty and
        // file stays set, so the first save creates it.
        file = server.method_27050(class_5218.field_24188).resolve("garnovel_chat_friends.json");
        if (!Files.isRegularFile(file)) return;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // A literal null document leaves BOOKS empty.
            Map<String, Book> saved = GSON.fromJson(reader, new TypeToken<Map<String, Book>>() {}.getType());
            if (saved == null) return;
            // Null books are skipped and null maps are replaced, so later code can use every map
            // without null checks.
            saved.forEach((owner, book) -> {
                if (book == null) return;
                if (book.friends == null) book.friends = new LinkedHashMap<>();
                if (book.requests == null) book.requests = new LinkedHashMap<>();
                if (book.claims == null) book.claims = new LinkedHashMap<>();
                // Owner keys are lower-cased to match the lower-case form produced by
                // UUID.toString.
                BOOKS.put(owner.toLowerCase(Locale.ROOT), book);
            });
        } catch (Exception exception) {
            GarnovelChatMod.LOGGER.warn("Could not read {}", file, exception);
            // The unreadable file is kept as .bad, so that the next save does not overwrite it.
            // If it cannot be moved, saving stays off until the next load.
            try {
                // REPLACE_EXISTING overwrites an older .bad file, so only the latest unreadable
                // copy is kept.
                Files.move(file, file.resolveSibling(file.getFileName() + ".bad"), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception moveException) {
                file = null;
            }
        }
    }

    private static void save() {
        if (file == null) return;
        // Rewrites the whole map on each call; a failed write is only logged and the in-memory
        // books stay as they are.
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            GSON.toJson(BOOKS, writer);
        } catch (Exception exception) {
            GarnovelChatMod.LOGGER.warn("Could not save {}", file, exception);
        }
    }

    /** One player's friend data; all keys are UUID strings, values are player names. */
    static final class Book {
        /**
         * New books start with notifications on.
         */
        boolean notify = true;
        /** UUID of the friend -> last known name, in insertion order. */
        LinkedHashMap<String, String> friends = new LinkedHashMap<>();
        /** UUID of a player with a pending request -> that player's name. */
        LinkedHashMap<String, String> requests = new LinkedHashMap<>();
        /** UUID of a claimed player -> that player's name. */
        LinkedHashMap<String, String> claims = new LinkedHashMap<>();
    }
}

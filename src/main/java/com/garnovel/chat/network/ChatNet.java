/*
 * Defines six message records for the chat feature, each with an id in the shared "garnovel_chat"
 * namespace and a codec that writes its fields to a buffer and reads them back in the same order
 * with the same length limits. The two sync records each carry one string named json. The others
 * carry short command strings, or channel text with sender details.
 */
package com.garnovel.chat.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class ChatNet {
    /**
     * UUID equality is by value, so any UUID built from two zero halves equals this constant;
     * compare it with equals, not ==.
     */
    public static final UUID NOBODY = new UUID(0L, 0L);

    /**
     * Private so the class is never instantiated; it only holds the nested records and helpers.
     */
    private ChatNet() {
    }

    /**
     * Every payload id shares the "garnovel_chat" namespace, so each path passed here must be
     * distinct across the records below.
     */
    private static <T extends class_8710> class_8710.class_9154<T> id(String path) {
        // The raw constructor leaves T unchecked here, so the declared type of each ID field
        // decides which record the id is typed for.
        return new class_8710.class_9154(class_2960.method_60655("garnovel_chat", path));
    }

    public static record GroupSync(String json) implements class_8710 {
        public static final class_8710.class_9154<GroupSync> ID = ChatNet.id("group_sync");
        /**
         * 0x40000 is 262144 characters, and the reader passes the same limit; change both
         * together.
         */
        public static final class_9139<class_9129, GroupSync> CODEC = class_9139.method_56438((p, buf) -> {
            buf.method_10788(p.json, 0x40000);
        }, buf -> new GroupSync(buf.method_10800(0x40000)));

        /**
         * Returns this record's own static ID, so each record reports the id created alongside its
         * codec.
         */
        public class_8710.class_9154<? extends class_8710 > method_56479() {
            return ID;
        }
    }

    public static record ChannelMessage(String channel, UUID sender, String senderName, String text,
                                        boolean notice) implements class_8710 {
        public static final class_8710.class_9154<ChannelMessage> ID = ChatNet.id("channel_message");
        /**
         * Fields are written as channel, sender, senderName, text, notice, and the reader below
         * takes them in that exact order; reordering either side misaligns every later field.
         */
        public static final class_9139<class_9129, ChannelMessage> CODEC = class_9139.method_56438((p, buf) -> {
            buf.method_10788(p.channel, 64);
            buf.method_10797(p.sender);
            buf.method_10788(p.senderName, 256);
            buf.method_10788(p.text, 512);
            buf.method_52964(p.notice);
        }, buf -> new ChannelMessage(
                buf.method_10800(64), buf.method_10790(),
                buf.method_10800(256), buf.method_10800(512), buf.readBoolean()));

        public class_8710.class_9154<? extends class_8710 > method_56479() {
            return ID;
        }
    }

    public static record FriendSync(String json) implements class_8710 {
        public static final class_8710.class_9154<FriendSync> ID = ChatNet.id("friend_sync");
        public static final class_9139<class_9129, FriendSync> CODEC = class_9139.method_56438((p, buf) -> {
            // 0x10000 is 65536 characters, a quarter of the limit used by GroupSync.
            buf.method_10788(p.json, 0x10000);
        }, buf -> new FriendSync(buf.method_10800(0x10000)));

        public class_8710.class_9154<? extends class_8710 > method_56479() {
            return ID;
        }
    }

    public static record GroupAction(String action, String group, String arg) implements class_8710 {
        public static final class_8710.class_9154<GroupAction> ID = ChatNet.id("group_action");
        /**
         * The limits 16, 32 and 64 are repeated on the read side; changing one side alone breaks
         * decoding.
         */
        public static final class_9139<class_9129, GroupAction> CODEC = class_9139.method_56438((p, buf) -> {
            buf.method_10788(p.action, 16);
            buf.method_10788(p.group, 32);
            buf.method_10788(p.arg, 64);
        }, buf -> new GroupAction(
                buf.method_10800(16), buf.method_10800(32), buf.method_10800(64)));

        public class_8710.class_9154<? extends class_8710 > method_56479() {
            return ID;
        }
    }

    public static record ChannelSend(String channel, String text) implements class_8710 {
        public static final class_8710.class_9154<ChannelSend> ID = ChatNet.id("channel_send");
        /**
         * These limits match ChannelMessage, so text accepted here also fits its 512 limit.
         */
        public static final class_9139<class_9129, ChannelSend> CODEC = class_9139.method_56438((p, buf) -> {
            buf.method_10788(p.channel, 64);
            buf.method_10788(p.text, 512);
        }, buf -> new ChannelSend(buf.method_10800(64), buf.method_10800(512)));

        public class_8710.class_9154<? extends class_8710 > method_56479() {
            return ID;
        }
    }

    public static record FriendAction(String action, String arg) implements class_8710 {
        public static final class_8710.class_9154<FriendAction> ID = ChatNet.id("friend_action");
        /**
         * Same action and arg limits as GroupAction, 16 and 64.
         */
        public static final class_9139<class_9129, FriendAction> CODEC = class_9139.method_56438((p, buf) -> {
            buf.method_10788(p.action, 16);
            buf.method_10788(p.arg, 64);
        }, buf -> new FriendAction(buf.method_10800(16), buf.method_10800(64)));

        public class_8710.class_9154<? extends class_8710 > method_56479() {
            return ID;
        }
    }
}

/*
 * Registers the item-share payload, runs the item-share handler on the server thread, and then
 * registers the chat-group and friend features. shareItem checks the slot, applies a per-player
 * cooldown of one second, and broadcasts a chat line with the item's name, which shows the stack
 * when hovered.
 */
package com.garnovel.chat;

import com.garnovel.chat.network.ShareItemPayload;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GarnovelChatMod implements ModInitializer {
    public static final String MOD_ID = "garnovel_chat";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /** Limits server‑side item broadcasts per player. */
    private static final Map<UUID, Long> LAST_ITEM_SHARE = new ConcurrentHashMap<>();

    @Override
    public void onInitialize() {
        PayloadTypeRegistry.playC2S()
                .register(ShareItemPayload.ID, ShareItemPayload.CODEC);

        // The handler is queued with execute, so shareItem reads the inventory and updates the
        // cooldown map from the server thread.
        ServerPlayNetworking.registerGlobalReceiver(ShareItemPayload.ID, (payload, context) -> {
            class_3222 player = context.player();
            player.field_13995.execute(() -> shareItem(player, payload.inventorySlot()));
        });

        ChatGroups.register();
        Friends.register();
    }

    private static void shareItem(class_3222 player, int slot) {
        // The slot must lie between 0 and the bound the inventory reports, exclusive of that
        // bound; other values are dropped silently.
        if (player == null || slot < 0 || slot >= player.method_31548().method_5439()) {
            return;
        }

        long now = System.currentTimeMillis();
        long previous = LAST_ITEM_SHARE.getOrDefault(player.method_5667(), 0L);
        // Example: a share at 10 000 ms followed by one at 10 400 ms gives 400 < 1000, so the
        // second is refused; a player's first share compares against 0 and passes.
        if (now - previous < 1_000L) {
            player.method_7353(class_2561.method_43471("message.garnovel_chat.item_share_cooldown"), true);
            return;
        }

        class_1799 stack = player.method_31548().method_5438(slot);
        if (stack.method_7960()) {
            return;
        }

        // The timestamp is recorded only after the empty-slot check, so sharing an empty slot does
        // not start the cooldown.
        LAST_ITEM_SHARE.put(player.method_5667(), now);

        class_5250 item = stack.method_7964().method_27661().method_27694(style -> style
                .method_10977(class_124.field_1075)
                .method_10949(new class_2568(
                        class_2568.class_5247.field_24343,
                        new class_2568.class_5249(stack.method_7972()))));

        class_5250 message = class_2561.method_43470("[Item] ")
                .method_27692(class_124.field_1065)
                .method_10852(player.method_5476().method_27661().method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470(": "))
                .method_10852(item);

        // The message goes out through method_43514 with false as its second argument.
        player.method_5682().method_3760().method_43514(message, false);
    }
}

/*
 * Client entry point that loads the config, then wires every client hook. These cover the HUD
 * overlay, the three server payload receivers (channel messages, group sync, friend sync), capture
 * of incoming chat and game messages, the join and disconnect handlers, and the title screen
 * friends button.
 */
package com.garnovel.chat.client;

import com.garnovel.chat.config.ChatConfig;
import com.garnovel.chat.network.ChatNet;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class GarnovelChatClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		// Loaded before any handler is registered, so the first HUD frame and the first message
		// already see saved settings.
		ChatConfig.load();
		HudRenderCallback.EVENT.register((context, tickCounter) ->
				GarnovelChatHud.render(context, class_310.method_1551()));
		ClientPlayNetworking.registerGlobalReceiver(ChatNet.ChannelMessage.ID,
				(payload, context) -> ChatMessageStore.receive(payload));
		ClientPlayNetworking.registerGlobalReceiver(ChatNet.GroupSync.ID,
				(payload, context) -> ChatMessageStore.syncGroups(payload.json()));
		// A friend sync updates both the in-session store and the friends file; the client is
		// passed so LocalFriends can record where an online friend was seen.
		ClientPlayNetworking.registerGlobalReceiver(ChatNet.FriendSync.ID, (payload, context) -> {
			ChatMessageStore.syncFriends(payload.json());
			LocalFriends.onSync(payload.json(), context.client());
		});
		// Every received chat and game message, action bar ones aside, is sorted into the channels.
		ClientReceiveMessageEvents.CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> ChatMessageStore.capture(message));
		ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
			if (!overlay) ChatMessageStore.capture(message);
		});
		// On join, LocalFriends resends stored claims and pending requests. On disconnect, the
		// session's message store is reset.
		ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> LocalFriends.onJoin(client));
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> ChatMessageStore.reset());
		FriendsScreen.registerTitleButton();
	}
}

/*
 * Intercepts openChatScreen(String) at its start to show a GarnovelChatScreen instead. ChatConfig
 * is read on every call, so toggling enabled or replaceVanillaChat applies the next time chat
 * opens.
 */
package com.garnovel.chat.mixin;

import com.garnovel.chat.client.GarnovelChatScreen;
import com.garnovel.chat.config.ChatConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public abstract class MinecraftClientMixin {
	@Inject(method = "openChatScreen(Ljava/lang/String;)V", at = @At("HEAD"), cancellable = true)
	private void garnovelChat$openBubbleChat(String initialChatText, CallbackInfo ci) {
		ChatConfig config = ChatConfig.get();
		class_310 client = (class_310) (Object) this;

		// If field_1755 already holds a GarnovelChatScreen, the call falls through, so an open
		// bubble screen is not replaced with a fresh one.
		if (!config.enabled || !config.replaceVanillaChat || client.field_1755 instanceof GarnovelChatScreen) {
			return;
		}

		client.method_1507(new GarnovelChatScreen(initialChatText));
		// Cancelling stops the original method from opening its own screen afterwards.
		ci.cancel();
	}
}

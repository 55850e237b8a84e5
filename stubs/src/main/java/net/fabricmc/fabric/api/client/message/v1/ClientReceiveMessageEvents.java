package net.fabricmc.fabric.api.client.message.v1;

import com.mojang.authlib.GameProfile;

import java.time.Instant;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2561;

/** Stand-in for Fabric API's events for chat and game messages that the client receives. */
public final class ClientReceiveMessageEvents {
	public static final Event<Chat> CHAT = new Event<>();
	public static final Event<Game> GAME = new Event<>();

	private ClientReceiveMessageEvents() {
	}

	public interface Chat {
		void onReceiveChatMessage(class_2561 message, Object signedMessage, GameProfile sender, Object params, Instant receptionTimestamp);
	}

	public interface Game {
		void onReceiveGameMessage(class_2561 message, boolean overlay);
	}
}

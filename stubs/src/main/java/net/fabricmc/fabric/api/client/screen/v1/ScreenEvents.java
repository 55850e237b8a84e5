package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_437;

/** Stand-in for Fabric API's screen events. */
public final class ScreenEvents {
	/**
	 * Fabric API also has BEFORE_INIT; this stub has only AFTER_INIT.
	 */
	public static final Event<AfterInit> AFTER_INIT = new Event<>();

	private ScreenEvents() {
	}

	public interface AfterInit {
		void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
	}
}

package com.terraformersmc.modmenu;

import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_4185;
import net.minecraft.class_442;

/** Stand-in for Mod Menu: a "Mods" button on the title screen opens the modmenu entrypoint's config screen. */
public final class ModMenu {
	private ModMenu() {
	}

	public static void register() {
		ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
			if (!(screen instanceof class_442)) return;
			for (ModMenuApi api : FabricLoader.getInstance().entrypoints("modmenu", ModMenuApi.class)) {
				// This button opens the config screen at once; Mod Menu's opens its mod list.
				Screens.getButtons(screen).add(class_4185.method_46430(class_2561.method_43470("Mods"),
						button -> client.method_1507(api.getModConfigScreenFactory().create(screen)))
						.method_46434(width / 2 - 100, height / 4 + 96, 200, 20).method_46431());
			}
		});
	}
}

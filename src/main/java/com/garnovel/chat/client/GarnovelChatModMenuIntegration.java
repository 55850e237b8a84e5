/*
 * Supplies Mod Menu's config-screen factory as a constructor reference, so each request builds a
 * fresh ChatSettingsScreen from the given parent screen.
 */
package com.garnovel.chat.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class GarnovelChatModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return ChatSettingsScreen::new;
    }
}

package com.terraformersmc.modmenu.api;

/** Stand-in for Mod Menu's entrypoint type. */
public interface ModMenuApi {
	default ConfigScreenFactory<?> getModConfigScreenFactory() {
		return parent -> null;
	}
}

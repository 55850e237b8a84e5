package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.Locale;

/** Stand-in for Minecraft's PlayerListEntry: the profile and a skin id. */
public class class_640 {
	private final GameProfile profile;

	public class_640(GameProfile profile) {
		this.profile = profile;
	}

	public GameProfile method_2966() {
		return profile;
	}

	public SkinTextures method_52810() {
		// Builds the id from the name, unlike the game, which loads real skins.
		return new SkinTextures(class_2960.method_60655("minecraft", "skins/" + profile.getName().toLowerCase(Locale.ROOT)));
	}

	public record SkinTextures(class_2960 comp_1626) {
	}
}

/*
 * Holds the mod's settings as public fields on one lazily created instance that Gson reads from
 * and writes to garnovel-chat.json in the Fabric config directory. get() loads on first use;
 * load() falls back to defaults when the file is missing or unreadable, migrates older values,
 * passes layout values through ChatLayoutRules and writes the result back. The fourteen colour
 * fields can be read and written by name through reflection, and PRESETS stores palettes in
 * COLOR_KEYS order so applyPreset can copy one in a single pass. parseColor and colorHex convert
 * between packed ARGB ints and hex text.
 */
package com.garnovel.chat.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnovel.chat.GarnovelChatMod;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

public final class ChatConfig {
	/**
	 * Written into new configs; migrate raises any lower version to this value.
	 */
	private static final int CURRENT_CONFIG_VERSION = 4;
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("garnovel-chat.json");
	private static ChatConfig instance;

	/**
	 * Gson builds instances through the private no-argument constructor, so keys absent from the
	 * file keep these initial values; a file without configVersion therefore counts as current and
	 * skips migration.
	 */
	public int configVersion = CURRENT_CONFIG_VERSION;
	public boolean enabled = true;
	public boolean replaceVanillaChat = true;
	public boolean animations = true;
	public boolean avatars = true;
	public boolean preview = true;
	public boolean showIcon = true;
	public boolean centerSystemMessages = true;
	public boolean mentionPopup = true;
	public boolean emojiButton = true;
	public boolean commandButton = true;
	public boolean itemShareButton = true;
	public boolean partyInviteButton = true;
	public String anchor = "BOTTOM_LEFT";
	public int panelWidth = 520;
	public int previewLines = 3;
	public float uiScale = 1.0f;
	public float popupScale = 1.0f;

	public int selfBubbleColor = 0xe6c9dfc9;
	public int otherBubbleColor = 0xe6d8d2c7;
	public int partyBubbleColor = 0xe6c8d0e4;
	public int panelColor = 0xf01c2429;
	public int panelColor2 = 0xf00f1417;
	public int headerColor = 0xf02a363d;
	public int railColor = 0xd9212b30;
	public int borderColor = 0xff71818a;
	public int accentColor = 0xff50697a;
	public int textColor = 0xffe8edf2;
	public int mutedTextColor = 0xff9eb1ba;
	public int systemTextColor = 0xffffe66d;
	public int bubbleNameColor = 0xff2b2a28;
	public int bubbleTextColor = 0xff111315;
	/**
	 * Index i here must match index i in every PRESETS array, and each name must be a public int
	 * field for the reflective lookups.
	 */
	public static final String[] COLOR_KEYS = {
		"panelColor", "panelColor2", "headerColor", "railColor", "borderColor", "accentColor",
		"textColor", "mutedTextColor", "systemTextColor", "bubbleNameColor", "bubbleTextColor",
		"selfBubbleColor", "otherBubbleColor", "partyBubbleColor"
	};
	public static final Map<String, int[]> PRESETS = new LinkedHashMap<>();
	static {
		PRESETS.put("default", new int[]{0xf01c2429, 0xf00f1417, 0xf02a363d, 0xd9212b30, 0xff71818a, 0xff50697a, 0xffe8edf2, 0xff9eb1ba, 0xffffe66d, 0xff2b2a28, 0xff111315, 0xe6c9dfc9, 0xe6d8d2c7, 0xe6c8d0e4});
		PRESETS.put("night", new int[]{0xf0161a2e, 0xf00b0d1a, 0xf0232848, 0xd91a1f38, 0xff5b6396, 0xff4d5bb0, 0xffe8eaff, 0xff9aa0c8, 0xffffd86b, 0xff262a40, 0xff102220, 0xe6c5ccf5, 0xe6d9d6e8, 0xe6c4e0e8});
		PRESETS.put("wood", new int[]{0xf02a2119, 0xf0172110, 0xf03b2e22, 0xd9302519, 0xff8c7358, 0xff8a5a2e, 0xfff2e8dc, 0xffc2ae96, 0xffffd27a, 0xff3a2c20, 0xff1a130d, 0xe6e8d3b0, 0xe6e6ded2, 0xe6cfe0c4});
		PRESETS.put("forest", new int[]{0xf0182a1f, 0xf00c1710, 0xf0213a2b, 0xd91b3024, 0xff5e8a6e, 0xff3f7a55, 0xffe6f2ea, 0xff9cc2a8, 0xffffe27a, 0xff203026, 0xff0f1712, 0xe6c6e6cf, 0xe6dce3d6, 0xe6c8d8ec});
	}

	public int color(String key) {
		try {
			// A name with no public field raises NoSuchFieldException, rethrown as
			// IllegalArgumentException carrying the key.
			return ChatConfig.class.getField(key).getInt(this);
		} catch (ReflectiveOperationException exception) {
			throw new IllegalArgumentException(key, exception);
		}
	}

	public void setColor(String key, int value) {
		try {
			ChatConfig.class.getField(key).setInt(this, value);
		} catch (ReflectiveOperationException exception) {
			throw new IllegalArgumentException(key, exception);
		}
	}

	public void applyPreset(String name) {
		int[] colors = PRESETS.get(name);
		// An unknown preset name yields null, so the loop never runs and no colour changes.
		for (int i = 0; colors != null && i < COLOR_KEYS.length; i++) setColor(COLOR_KEYS[i], colors[i]);
	}

	private ChatConfig() {
	}

	public static ChatConfig get() {
		if (instance == null) {
			load();
		}
		return instance;
	}

	public static void load() {
		ChatConfig loaded = null;
		if (Files.isRegularFile(PATH)) {
			try (Reader reader = Files.newBufferedReader(PATH, StandardCharsets.UTF_8)) {
				// Any exception, including malformed JSON, is logged and leaves loaded null, so
				// defaults are used.
				loaded = GSON.fromJson(reader, ChatConfig.class);
			} catch (Exception exception) {
				GarnovelChatMod.LOGGER.warn("Could not read {}", PATH, exception);
			}
		}
		// Migration runs before sanitize so migrated values are also normalized. The save then
		// rewrites the file, replacing unreadable content with the defaults.
		instance = loaded == null ? new ChatConfig() : loaded;
		instance.migrate();
		instance.sanitize();
		save();
	}

	public static void save() {
		if (instance == null) {
			return;
		}

		// Values pass through ChatLayoutRules again before each write, so changes made to fields
		// since loading are normalized too.
		instance.sanitize();
		try {
			Files.createDirectories(PATH.getParent());
			try (Writer writer = Files.newBufferedWriter(PATH, StandardCharsets.UTF_8)) {
				GSON.toJson(instance, writer);
			}
		} catch (IOException exception) {
			GarnovelChatMod.LOGGER.warn("Could not save {}", PATH, exception);
		}
	}

	public void sanitize() {
		anchor = ChatLayoutRules.anchor(anchor);
		panelWidth = ChatLayoutRules.width(panelWidth);
		previewLines = ChatLayoutRules.lines(previewLines);
		uiScale = ChatLayoutRules.scale(uiScale);
		popupScale = ChatLayoutRules.scale(popupScale);
	}

	// Replaces defaults from older config versions with the current ones.
	private void migrate() {
		// Only exact old default values are replaced, so colours a user picked survive. A
		// version-1 file runs both steps: 0xff78e35c becomes 0xe66f8573 in the first, then
		// 0xe6c9dfc9 in the second.
		if (configVersion < 2) {
			if (selfBubbleColor == 0xff78e35c) selfBubbleColor = 0xe66f8573;
			if (otherBubbleColor == 0xe63e454c) otherBubbleColor = 0xe6464d52;
			if (partyBubbleColor == 0xe64a63a8) partyBubbleColor = 0xe65e687e;
			configVersion = 2;
		}
		if (configVersion < 3) {
			if (panelWidth == 390) panelWidth = 520;
			if (selfBubbleColor == 0xff78e35c || selfBubbleColor == 0xe66f8573) selfBubbleColor = 0xe6c9dfc9;
			if (otherBubbleColor == 0xe63e454c || otherBubbleColor == 0xe6464d52) otherBubbleColor = 0xe6d8d2c7;
			if (partyBubbleColor == 0xe64a63a8 || partyBubbleColor == 0xe65e687e) partyBubbleColor = 0xe6c8d0e4;
			configVersion = 3;
		}
		// A version above the current one is kept, not lowered.
		configVersion = Math.max(configVersion, CURRENT_CONFIG_VERSION);
	}

	public static String colorHex(int color) {
		// colorHex(0xff71818a) gives "FF71818A"; negative ints print as eight unsigned hex digits.
		return String.format("%08X", color);
	}

	public static int parseColor(String text, int fallback) {
		if (text == null) {
			return fallback;
		}

		String value = text.trim().replace("#", "");
		try {
			long parsed = Long.parseUnsignedLong(value, 16);
			// Six or fewer digits get opaque alpha: "#1c2429" becomes 0xff1c2429, while "80FFFFFF"
			// keeps its own alpha.
			if (value.length() <= 6) {
				parsed |= 0xff000000L;
			}
			return (int) parsed;
		} catch (NumberFormatException ignored) {
			return fallback;
		}
	}
}

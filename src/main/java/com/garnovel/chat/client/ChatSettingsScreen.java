/*
 * Builds the chat settings screen, where every button edits the shared ChatConfig object in place
 * and then relabels itself. Toggle buttons each pair a getter with a setter. Cycling buttons step
 * the anchor, panel width, the two scales and the preview line count through fixed ranges and wrap
 * back to the start. Changes stay in memory until Done or closing the screen calls saveAndReturn,
 * which saves the config and reopens the parent screen.
 */
package com.garnovel.chat.client;

import com.garnovel.chat.config.ChatConfig;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class ChatSettingsScreen extends class_437 {
	/**
	 * The list order is the cycle order. An anchor not in the list gives indexOf -1, so the next
	 * click lands on (−1 + 1) % 4 = 0, which is BOTTOM_LEFT.
	 */
	private static final List<String> ANCHORS = List.of("BOTTOM_LEFT", "BOTTOM_RIGHT", "TOP_LEFT", "TOP_RIGHT");

	/**
	 * The screen that saveAndReturn reopens.
	 */
	private final class_437 parent;

	public ChatSettingsScreen(class_437 parent) {
		super(class_2561.method_43471("screen.garnovel_chat.settings.title"));
		this.parent = parent;
	}

	@Override
	protected void method_25426() {
		// The config is fetched once, and every button lambda below captures this instance, so
		// clicks change its fields directly.
		ChatConfig config = ChatConfig.get();
		// The two 200-wide columns sit 205 left and 5 right of the centre, leaving a 10-pixel gap.
		// For example, width 480 gives left 35 (ending at 235) and right 245.
		int left = field_22789 / 2 - 205;
		int right = field_22789 / 2 + 5;
		int y = 42;
		addToggle(left, y, "screen.garnovel_chat.settings.enabled", () -> config.enabled, value -> config.enabled = value);
		addToggle(right, y, "screen.garnovel_chat.settings.replace", () -> config.replaceVanillaChat, value -> config.replaceVanillaChat = value);
		y += 24;
		addToggle(left, y, "screen.garnovel_chat.settings.animations", () -> config.animations, value -> config.animations = value);
		addToggle(right, y, "screen.garnovel_chat.settings.avatars", () -> config.avatars, value -> config.avatars = value);
		y += 24;
		addToggle(left, y, "screen.garnovel_chat.settings.preview", () -> config.preview, value -> config.preview = value);
		addToggle(right, y, "screen.garnovel_chat.settings.system", () -> config.centerSystemMessages, value -> config.centerSystemMessages = value);
		y += 24;
		addToggle(left, y, "screen.garnovel_chat.settings.mention", () -> config.mentionPopup, value -> config.mentionPopup = value);
		addToggle(right, y, "screen.garnovel_chat.settings.emoji", () -> config.emojiButton, value -> config.emojiButton = value);
		y += 24;
		addToggle(left, y, "screen.garnovel_chat.settings.command", () -> config.commandButton, value -> config.commandButton = value);
		addToggle(right, y, "screen.garnovel_chat.settings.item", () -> config.itemShareButton, value -> config.itemShareButton = value);
		y += 24;
		addToggle(left, y, "screen.garnovel_chat.settings.invite", () -> config.partyInviteButton, value -> config.partyInviteButton = value);
		addToggle(right, y, "screen.garnovel_chat.settings.show_icon", () -> config.showIcon, value -> config.showIcon = value);
		// The extra 10 pixels set the cycling buttons apart from the five rows of toggles.
		y += 34;
		method_37063(class_4185.method_46430(anchorText(config), button -> {
			int index = ANCHORS.indexOf(config.anchor);
			config.anchor = ANCHORS.get((index + 1) % ANCHORS.size());
			button.method_25355(anchorText(config));
		}).method_46434(left, y, 200, 20).method_46431());
		method_37063(class_4185.method_46430(widthText(config), button -> {
			// Steps by 40 from 280 up to 560, then wraps to 280. An off-grid value still climbs
			// until it reaches 560 or more, for example 300 → 340 → … → 540 → 580 → 280.
			config.panelWidth = config.panelWidth >= 560 ? 280 : config.panelWidth + 40;
			button.method_25355(widthText(config));
		}).method_46434(right, y, 200, 20).method_46431());
		y += 24;
		method_37063(class_4185.method_46430(scaleText(config), button -> {
			// Cycles 0.5, 0.75 … 1.75 and back to 0.5. Steps of 0.25 are exact in float, so the >=
			// test hits 1.75 precisely.
			config.uiScale = config.uiScale >= 1.75F ? 0.5F : config.uiScale + 0.25F;
			button.method_25355(scaleText(config));
		}).method_46434(left, y, 200, 20).method_46431());
		method_37063(class_4185.method_46430(popupText(config), button -> {
			config.popupScale = config.popupScale >= 1.75F ? 0.5F : config.popupScale + 0.25F;
			button.method_25355(popupText(config));
		}).method_46434(right, y, 200, 20).method_46431());
		y += 24;
		method_37063(class_4185.method_46430(linesText(config), button -> {
			// Cycles 1 to 8, then wraps to 1.
			config.previewLines = config.previewLines >= 8 ? 1 : config.previewLines + 1;
			button.method_25355(linesText(config));
		}).method_46434(left, y, 200, 20).method_46431());
		method_37063(class_4185.method_46430(class_2561.method_43471("screen.garnovel_chat.settings.colors"),
				button -> field_22787.method_1507(new ChatColorScreen(this))).method_46434(right, y, 200, 20).method_46431());
		// Done goes 34 below the last row (244 + 34 = 278) but is capped at height − 28, so a
		// window 300 high puts it at 272.
		method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), button -> saveAndReturn())
				.method_46434(field_22789 / 2 - 100, Math.min(field_22790 - 28, y + 34), 200, 20).method_46431());
	}

	/**
	 * Each click reads the current value through the getter instead of a cached flag, so the label
	 * always matches the field even if something else changed it.
	 */
	private void addToggle(int x, int y, String key, BooleanSupplier getter, Consumer<Boolean> setter) {
		method_37063(class_4185.method_46430(toggleText(key, getter.getAsBoolean()), button -> {
			boolean next = !getter.getAsBoolean();
			setter.accept(next);
			button.method_25355(toggleText(key, next));
		}).method_46434(x, y, 200, 20).method_46431());
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		super.method_25394(context, mouseX, mouseY, delta);
		// Drawn after super so the centred title sits on top, at y = 16.
		context.method_27534(field_22793, field_22785, field_22789 / 2, 16, 0xFFFFFFFF);
	}

	@Override
	public void method_25419() {
		saveAndReturn();
	}

	/**
	 * Saves before switching screens. The null check skips the screen change when there is no
	 * client.
	 */
	private void saveAndReturn() {
		ChatConfig.save();
		if (field_22787 != null) {
			field_22787.method_1507(parent);
		}
	}

	/**
	 * Produces "<label>: On/Off", using the shared option keys for the state word.
	 */
	private static class_2561 toggleText(String key, boolean value) {
		return class_2561.method_43471(key).method_27693(": ").method_10852(
				class_2561.method_43471(value ? "options.on" : "options.off"));
	}

	private static class_2561 anchorText(ChatConfig config) {
		return class_2561.method_43469("screen.garnovel_chat.settings.anchor", config.anchor);
	}

	private static class_2561 widthText(ChatConfig config) {
		return class_2561.method_43469("screen.garnovel_chat.settings.width", config.panelWidth);
	}

	private static class_2561 scaleText(ChatConfig config) {
		// Shown as a whole percentage, so 1.25 displays as 125.
		return class_2561.method_43469("screen.garnovel_chat.settings.scale", Math.round(config.uiScale * 100.0F));
	}

	private static class_2561 popupText(ChatConfig config) {
		return class_2561.method_43469("screen.garnovel_chat.settings.popup_scale", Math.round(config.popupScale * 100.0F));
	}

	private static class_2561 linesText(ChatConfig config) {
		return class_2561.method_43469("screen.garnovel_chat.settings.preview_lines", config.previewLines);
	}
}

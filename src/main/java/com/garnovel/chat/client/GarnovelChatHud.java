/*
 * Draws a client-side overlay each time render is called: an optional icon in a configured corner,
 * up to previewLines recent non-system messages as sliding, fading bubbles, a centered notice for
 * the latest system message, and a scaled popup for the last text passed to notifyMention. Every
 * fade and slide is recomputed per frame from class_156.method_658() minus a stored timestamp. The
 * static mentionText and mentionAt pair is the only state shared between notifyMention and
 * drawMention. The package-level helpers work on packed ARGB ints and shared bubble and head
 * shapes.
 */
package com.garnovel.chat.client;

import com.garnovel.chat.config.ChatConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_640;

@Environment(EnvType.CLIENT)
public final class GarnovelChatHud {
	/**
	 * Starts as the empty text, which drawMention treats as no popup, so the zero mentionAt never
	 * shows anything before the first mention.
	 */
	private static class_2561 mentionText = class_2561.method_43473();
	private static long mentionAt;

	private GarnovelChatHud() {
	}

	/**
	 * A null argument is replaced with an empty text, so mentionText is never null. Each
	 * call resets mentionAt and restarts the popup timeline.
	 */
	public static void notifyMention(class_2561 text) {
		// Stores what text.method_27661() returns rather than the argument itself.
		mentionText = text == null ? class_2561.method_43473() : text.method_27661();
		mentionAt = class_156.method_658();
	}

	public static void render(class_332 graphics, class_310 client) {
		ChatConfig config = ChatConfig.get();
		// Nothing is drawn while GarnovelChatScreen is the current screen, so the HUD never
		// overlaps that screen.
		if (!config.enabled || client.field_1724 == null || client.field_1690.field_1842 || client.field_1755 instanceof GarnovelChatScreen) {
			return;
		}

		drawIconAndPreview(graphics, client, config);
		if (config.centerSystemMessages) {
			// The notice sits 104 pixels above the bottom edge, independent of the anchor.
			drawSystemNotice(graphics, client, config, graphics.method_51443() - 104);
		}
		if (config.mentionPopup) {
			drawMention(graphics, client, config);
		}
	}

	private static void drawIconAndPreview(class_332 graphics, class_310 client, ChatConfig config) {
		int screenW = graphics.method_51421();
		int screenH = graphics.method_51443();
		// The default "BOTTOM_LEFT" gives right = false and top = false, so on a 240-pixel-high
		// screen the icon sits at (8, 208).
		boolean right = config.anchor.endsWith("RIGHT");
		boolean top = config.anchor.startsWith("TOP");
		int iconX = right ? screenW - 32 : 8;
		int iconY = top ? 8 : screenH - 32;

		if (config.showIcon) {
			// withAlpha overrides panelColor2's own alpha with 208 for the icon box.
			graphics.method_25294(iconX, iconY, iconX + 24, iconY + 24, withAlpha(config.panelColor2, 208));
			graphics.method_49601(iconX, iconY, 24, 24, config.borderColor);
			graphics.method_27534(client.field_1772, class_2561.method_43470("..."), iconX + 12, iconY + 6, config.textColor);
		}

		if (!config.preview) {
			return;
		}

		List<ChatMessageStore.ChatMessage> messages = ChatMessageStore.snapshot();
		List<ChatMessageStore.ChatMessage> visible = new ArrayList<>();
		// Walks newest-first and stops at previewLines. SYSTEM messages and anything older than
		// 12000 ms are skipped, so the first row drawn is the newest one, placed
		// next to the icon.
		for (int i = messages.size() - 1; i >= 0 && visible.size() < config.previewLines; i--) {
			ChatMessageStore.ChatMessage message = messages.get(i);
			if (message.kind() != ChatMessageStore.MessageKind.SYSTEM && class_156.method_658() - message.createdAt() < 12000L) {
				visible.add(message);
			}
		}

		// Rows are 29 high with a 4-pixel gap. Bottom anchor: iconY 208 gives lineY 202, so the
		// first row spans y 173 to 202 and the next starts at lineY 169, stacking upward.
		int lineY = top ? iconY + 30 : iconY - 6;
		for (ChatMessageStore.ChatMessage message : visible) {
			int height = 29;
			int y = top ? lineY : lineY - height;
			// A right-anchored row starts at screenW - 270, so its 262-pixel width ends 8 pixels
			// from the right edge, mirroring the left margin.
			int x = right ? screenW - 270 : 8;
			drawPreviewMessage(graphics, client, message, x, y, 262, height, config);
			lineY += top ? height + 4 : -(height + 4);
		}
	}

	private static void drawPreviewMessage(class_332 graphics, class_310 client, ChatMessageStore.ChatMessage message, int x, int y, int width, int height, ChatConfig config) {
		long age = class_156.method_658() - message.createdAt();
		// Fully opaque for 10 s, then linear to zero over 2 s, e.g. age 11000 gives 0.5; this
		// matches the 12000 ms cutoff used when choosing rows.
		float alpha = age < 10000L ? 1.0f : Math.max(0.0f, 1.0f - (age - 10000L) / 2000.0f);
		// Slides in over 180 ms: at age 90, easeOut(0.5) = 0.875, so a right anchor is offset
		// round(0.125 * 20) = 3 pixels.
		float slide = config.animations ? easeOut(Math.min(1.0f, age / 180.0f)) : 1.0f;
		int offset = Math.round((1.0f - slide) * (config.anchor.endsWith("RIGHT") ? 20 : -20));

		int color = bubbleColor(message, config);
		// The 31-pixel gap leaves room for the 19-pixel head drawn at x + 4.
		int bubbleX = x + 31 + offset;
		int bubbleWidth = width - 31;
		fillBubble(graphics, bubbleX, y, bubbleWidth, height, applyAlpha(color, alpha), false);

		int textX = bubbleX + 9;
		drawHead(graphics, client, message.senderUuid(), x + 4 + offset, y + 5, 19, alpha, config.avatars);
		graphics.method_51439(client.field_1772, message.displayName(), textX, y + 4, applyAlpha(config.bubbleNameColor, alpha), false);
		// The content string goes through the font's method_27523 with bubbleWidth - 18 (244
		// here), matching the 9-pixel text inset on each side.
		String body = client.field_1772.method_27523(message.content().getString(), bubbleWidth - 18);
		graphics.method_51439(client.field_1772, class_2561.method_43470(body), textX, y + 16, applyAlpha(config.bubbleTextColor, alpha), false);
	}

	static void drawSystemNotice(class_332 graphics, class_310 client, ChatConfig config, int y) {
		ChatMessageStore.ChatMessage message = ChatMessageStore.latestSystemMessage();
		if (message == null) {
			return;
		}
		long age = class_156.method_658() - message.createdAt();
		if (age > 7000L) {
			return;
		}
		// Full alpha until 5.5 s, then linear to zero at 7 s, e.g. age 6250 gives 0.5; the earlier
		// return keeps alpha from going negative.
		float alpha = age < 5500L ? 1.0f : 1.0f - (age - 5500L) / 1500.0f;
		class_327 font = client.field_1772;
		// The width is capped at 520 or screen width minus 40, whichever is smaller; 24 pixels of
		// padding are added and the panel is centered horizontally.
		String line = font.method_27523(message.content().getString(), Math.min(520, graphics.method_51421() - 40));
		int width = font.method_1727(line) + 24;
		int x = (graphics.method_51421() - width) / 2;
		graphics.method_25294(x, y, x + width, y + 22, applyAlpha(withAlpha(config.panelColor2, 176), alpha));
		graphics.method_27534(font, class_2561.method_43470(line), x + width / 2, y + 7, applyAlpha(config.systemTextColor, alpha));
	}

	private static void drawMention(class_332 graphics, class_310 client, ChatConfig config) {
		long age = class_156.method_658() - mentionAt;
		// age < 0 drops a popup whose timestamp lies ahead of the current clock value.
		if (mentionText.getString().isBlank() || age < 0L || age > 4500L) {
			return;
		}

		// Fades in over 250 ms, holds, then fades out between 3500 and 4500 ms; ages 125 and 4000
		// both give 0.5.
		float alpha = age < 250L ? age / 250.0f : age > 3500L ? 1.0f - (age - 3500L) / 1000.0f : 1.0f;
		String text = client.field_1772.method_27523(mentionText.getString(), 360);
		int width = client.field_1772.method_1727(text) + 28;
		// The push and pop pair keep the translate and scale local. Coordinates after the
		// transform are around the popup centre, 72 pixels above the bottom, so popupScale grows
		// the box about that point.
		graphics.method_51448().method_22903();
		graphics.method_51448().method_46416(graphics.method_51421() / 2.0f, graphics.method_51443() - 72.0f, 0.0f);
		graphics.method_51448().method_22905(config.popupScale, config.popupScale, 1.0f);
		int x = -width / 2;
		graphics.method_25294(x, -11, x + width, 11, applyAlpha(withAlpha(config.panelColor2, 208), alpha));
		graphics.method_49601(x, -11, width, 22, applyAlpha(config.systemTextColor, alpha));
		graphics.method_27534(client.field_1772, class_2561.method_43470(text), 0, -4, applyAlpha(config.systemTextColor, alpha));
		graphics.method_51448().method_22909();
	}

	static int bubbleColor(ChatMessageStore.ChatMessage message, ChatConfig config) {
		return switch (message.kind()) {
			case SELF -> config.selfBubbleColor;
			case PARTY -> config.partyBubbleColor;
			// Any kind other than SELF and PARTY, including SYSTEM, uses otherBubbleColor.
			default -> config.otherBubbleColor;
		};
	}

	static int withAlpha(int color, int alpha) {
		// Replaces the top byte: withAlpha(0xf00f1417, 208) gives 0xd00f1417.
		return (alpha << 24) | (color & 0xffffff);
	}

	/**
	 * Scales each RGB channel and clamps at 255, keeping alpha: 0xc9 (201) times 1.5 gives 302,
	 * clamped to 255.
	 */
	static int shade(int color, float factor) {
		int r = Math.min(255, Math.round(((color >> 16) & 0xff) * factor));
		int g = Math.min(255, Math.round(((color >> 8) & 0xff) * factor));
		int b = Math.min(255, Math.round((color & 0xff) * factor));
		return (color & 0xff000000) | (r << 16) | (g << 8) | b;
	}

	static int applyAlpha(int color, float alpha) {
		// The unsigned shift keeps alpha 0x80 and above positive, so 0xe6 (230) at 0.5 gives 115,
		// not a negative value.
		int source = color >>> 24;
		int resolved = Math.max(0, Math.min(255, Math.round(source * alpha)));
		return (resolved << 24) | (color & 0xffffff);
	}

	static void fillBubble(class_332 graphics, int x, int y, int width, int height, int color, boolean arrowRight) {
		// The translucent shadow is one pixel wider and lower and is drawn first, so the bubble
		// covers all but its edges.
		fillRounded(graphics, x - 1, y + 1, width + 2, height + 1, 0x33000000);
		fillRounded(graphics, x, y, width, height, color);
		// The tail centre is 12 pixels down, or height - 7 for short bubbles; height 29 gives 12.
		int centerY = y + Math.min(height - 7, 12);
		for (int step = 1; step <= 6; step++) {
			// half runs 4, 3, 3, 2, 2, 1 for steps 1 to 6; each step reaches one pixel further out
			// and is narrower, so the overlapping strips taper into a tail.
			int half = Math.max(1, 4 - step / 2);
			if (arrowRight) {
				graphics.method_25294(x + width - 1, centerY - half, x + width + step, centerY + half + 1, color);
			} else {
				graphics.method_25294(x - step, centerY - half, x + 1, centerY + half + 1, color);
			}
		}
	}

	private static void fillRounded(class_332 graphics, int x, int y, int width, int height, int color) {
		// Below 7 pixels the 3-pixel corner insets would overlap, so a plain rectangle is used.
		if (width < 7 || height < 7) {
			graphics.method_25294(x, y, x + width, y + height, color);
			return;
		}
		// Three overlapping rectangles inset 3, 1 and 0 pixels give stepped corners.
		graphics.method_25294(x + 3, y, x + width - 3, y + height, color);
		graphics.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, color);
		graphics.method_25294(x, y + 3, x + width, y + height - 3, color);
	}

	static void drawHead(class_332 graphics, class_310 client, UUID uuid, int x, int y, int size, float alpha, boolean enabled) {
		// Avatars off, no UUID or a null method_1562() all draw the same flat square.
		if (!enabled || uuid == null || client.method_1562() == null) {
			graphics.method_25294(x, y, x + size, y + size, applyAlpha(0xff33424c, alpha));
			return;
		}

		class_640 entry = client.method_1562().method_2871(uuid);
		class_2960 skin = entry == null ? null : entry.method_52810().comp_1626();
		if (skin == null) {
			graphics.method_25294(x, y, x + size, y + size, applyAlpha(0xff33424c, alpha));
			return;
		}

		graphics.method_51448().method_22903();
		graphics.method_51448().method_46416(x, y, 0.0f);
		// Scales so an 8 by 8 region of the 64 by 64 texture fills size pixels; the region at u 40
		// is drawn over the one at u 8 in the same place.
		float scale = size / 8.0f;
		graphics.method_51448().method_22905(scale, scale, 1.0f);
		graphics.method_25290(skin, 0, 0, 8.0f, 8.0f, 8, 8, 64, 64);
		graphics.method_25290(skin, 0, 0, 40.0f, 8.0f, 8, 8, 64, 64);
		graphics.method_51448().method_22909();
	}

	private static float easeOut(float value) {
		// Cubic ease-out: 0 maps to 0 and 1 to 1, with most of the motion early.
		return 1.0f - (1.0f - value) * (1.0f - value) * (1.0f - value);
	}
}

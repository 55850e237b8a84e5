/*
 * Draws a custom chat panel that replaces the base chat screen: a channel rail, a scrolling list
 * of message bubbles filtered to the active channel, a footer holding the input field, a ＋ menu
 * and a send button, and floating pickers for emoji, inventory items, players and friends. Each
 * frame, method_25394 rebuilds the hit-box lists while it draws, and the mouse handlers read those
 * lists, so a click acts on whatever the previous frame drew. Messages, friends, groups, invites
 * and DMs are read from ChatMessageStore; actions go to the server as ChatNet or ShareItemPayload
 * packets when the server accepts them, and otherwise fall back to plain chat text or a notice.
 * The active channel and the per-channel last-viewed times are static and outlast reopening, while
 * scroll, menu and picker state belong to one instance.
 */
package com.garnovel.chat.client;

import com.garnovel.chat.config.ChatConfig;
import com.garnovel.chat.mixin.ChatScreenAccessor;
import com.garnovel.chat.network.ChatNet;
import com.garnovel.chat.network.ShareItemPayload;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_4717;
import net.minecraft.class_5481;
import net.minecraft.class_640;

import org.lwjgl.glfw.GLFW;

/**
 * Client-only chat screen. Layout is recomputed from ChatConfig on every call, so panel size and
 * anchor changes apply without rebuilding the screen.
 */
@Environment(EnvType.CLIENT)
public final class GarnovelChatScreen extends class_408 {
	/**
	 * Sixteen entries laid out eight per row on a 31-pixel pitch, so index i sits at column i % 8
	 * and row i / 8. renderPicker and handlePickerClick both use this formula and must change
	 * together.
	 */
	private static final String[] EMOJI = {"\uD83D\uDE00", "\uD83D\uDE02", "\uD83E\uDD70", "\uD83D\uDE2E", "\uD83D\uDE2D", "\uD83D\uDE21", "\uD83D\uDC4D", "\u2764\uFE0F", "\u2728", "\uD83C\uDF89", "\u2694\uFE0F", "\uD83D\uDEE1\uFE0F", "\uD83D\uDD25", "\uD83D\uDC80", "\uD83C\uDF56", "\uD83D\uDC8E"};
	/**
	 * Ten minutes. showTime draws a time stamp above a message whose gap from the previous message
	 * is at least this long.
	 */
	private static final long TIME_SEPARATOR_MILLIS = 600000L;
	/**
	 * Fill used for the unread dot, the hovered remove button on a friend row and the hovered deny
	 * button on a request row.
	 */
	private static final int UNREAD = 0xFFE5534B;
	/**
	 * The zone is attached because formatting an Instant with an hour pattern needs one; stamps
	 * follow the machine's local time.
	 */
	private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault());
	// Last-viewed timestamp per channel id.
	private static final Map<String, Long> LAST_VIEWED = new HashMap<>();
	// Survives screen reopens.
	private static String activeChannel = "all";
	/**
	 * Creation time on the same millisecond clock that message createdAt values use; the open
	 * animation measures its 170 ms from here.
	 */
	private final long openedAt = class_156.method_658();
	/**
	 * The four hit lists are cleared and refilled during every render, and the click handlers scan
	 * them. buttonHits is scanned last-to-first, so a button registered later wins where boxes
	 * overlap.
	 */
	private final List<AvatarHit> avatarHits = new ArrayList<>();
	private final List<TextHit> textHits = new ArrayList<>();
	private final List<ChannelHit> channelHits = new ArrayList<>();
	private final List<ButtonHit> buttonHits = new ArrayList<>();
	/**
	 * The ＋ menu and the picker are kept mutually exclusive: every path that opens one sets the
	 * other to closed.
	 */
	private boolean menuOpen;
	private Picker picker = Picker.NONE;
	/**
	 * While true, the input text is a new group's name, and sending it issues a "create" group
	 * action instead of a chat message.
	 */
	private boolean namingGroup;
	/**
	 * Group ids known just before a create request; non-null only while waiting for the new group
	 * to show up in ChatMessageStore.groups().
	 */
	private Set<String> groupsBeforeCreate;
	/**
	 * Channel id to switch to once it appears among the channel entries; it stays pending across
	 * frames until then.
	 */
	private String pendingChannel;
	/**
	 * Offsets count pixels up from the newest message, so 0 keeps the list pinned to the bottom.
	 * scrollOffset eases toward targetScrollOffset, which every input handler sets and clamps to
	 * [0, maximumScroll].
	 */
	private float scrollOffset;
	private float targetScrollOffset;
	private float maximumScroll;
	/**
	 * Viewport of the message list as last drawn; scroll wheel, keyboard paging and scrollbar
	 * dragging all rely on these values from the previous frame.
	 */
	private int messageViewportX;
	private int messageViewportY;
	private int messageViewportWidth;
	private int messageViewportHeight;
	/**
	 * Thumb geometry from renderScrollbar, reused by setScrollFromMouse so dragging maps against
	 * the same track.
	 */
	private int scrollbarThumbY;
	private int scrollbarThumbHeight;
	private boolean draggingScrollbar;
	/**
	 * Message count of the active channel at the previous frame, used to notice new arrivals.
	 */
	private int lastMessageCount;
	/**
	 * Reset to the empty stack each frame and set only by the item picker, so the item tooltip
	 * shows only while a slot is hovered.
	 */
	private class_1799 hoveredStack = class_1799.field_8037;

	public GarnovelChatScreen(String originalChatText) {
		// A null starting text becomes an empty string before it reaches the base chat screen.
		super(originalChatText == null ? "" : originalChatText);
	}

	protected void method_25426() {
		// The base screen places its input field first; positionInput then moves it into this
		// panel's footer.
		super.method_25426();
		positionInput();
	}

	/**
	 * Places the input field between the ＋ button and the send button. Example: a panel 400 wide
	 * gives a rail of 82, so the field starts at x + 120 and is max(80, 400 − 82 − 114) = 204
	 * wide, ending at x + 324 and leaving 8 pixels before the send button at x + 332. The
	 * placeholder follows namingGroup.
	 */
	private void positionInput() {
		int x = panelX(), y = panelY(), width = panelWidth(), rail = channelWidth(width);
		int bottom = y + panelHeight() - 30;
		field_2382.method_46421(x + rail + 38);
		field_2382.method_46419(bottom + 7);
		field_2382.method_25358(Math.max(80, width - rail - 114));
		field_2382.method_1858(false);
		field_2382.method_47404(class_2561.method_43471(namingGroup ? "screen.garnovel_chat.group.name_input" : "screen.garnovel_chat.input"));
	}

	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		ChatConfig config = ChatConfig.get();
		int x = panelX(), y = panelY(), w = panelWidth(), h = panelHeight(), rail = channelWidth(w);
		// Open progress from 0 to 1 over 170 ms, eased. Example: at 85 ms the raw value is 0.5,
		// easeOut gives 0.875, and a right-anchored panel slides by round(0.125 × 28) = 4 pixels.
		float open = config.animations ? easeOut(Math.min(1.0F, (class_156.method_658() - openedAt) / 170.0F)) : 1.0F;
		int slide = Math.round((1.0F - open) * (config.anchor.endsWith("RIGHT") ? 28 : -28));
		// Hits from the previous frame are discarded before anything is drawn, so every region
		// below registers itself again at its current position.
		avatarHits.clear();
		textHits.clear();
		channelHits.clear();
		buttonHits.clear();
		hoveredStack = class_1799.field_8037;
		// Channels are built before drawing so a pending switch happens in this frame. The active
		// channel's last-viewed time is refreshed on each frame, so it counts as read for as long
		// as it is on screen.
		List<ChannelEntry> channels = channelEntries();
		selectPendingChannel(channels);
		LAST_VIEWED.put(activeChannel, System.currentTimeMillis());

		// A translucent frame two pixels larger than the panel on every side.
		context.method_25294(x + slide - 2, y - 2, x + w + slide + 2, y + h + 2, GarnovelChatHud.applyAlpha(0x66000000, open));
		context.method_25296(x + slide, y, x + w + slide, y + h, GarnovelChatHud.applyAlpha(config.panelColor, open), GarnovelChatHud.applyAlpha(config.panelColor2, open));
		context.method_49601(x + slide, y, w, h, GarnovelChatHud.applyAlpha(config.borderColor, open));
		// Header band 28 pixels tall, shaded from the header color to a darker tone; the footer
		// band below uses the two tones further down.
		context.method_25296(x + slide + 1, y + 1, x + w + slide - 1, y + 28, GarnovelChatHud.applyAlpha(config.headerColor, open), GarnovelChatHud.applyAlpha(GarnovelChatHud.shade(config.headerColor, 0.65F), open));
		context.method_25296(x + slide + 1, y + h - 30, x + w + slide - 1, y + h - 1, GarnovelChatHud.applyAlpha(GarnovelChatHud.shade(config.headerColor, 0.65F), open), GarnovelChatHud.applyAlpha(GarnovelChatHud.shade(config.headerColor, 0.4F), open));
		// The title is trimmed to the width left between the rail and the header buttons, at least
		// 40 pixels.
		String title = field_22793.method_27523(activeChannelTitle(channels).getString(), Math.max(40, w - rail - 190));
		context.method_51439(field_22793, class_2561.method_43470(title), x + rail + 11 + slide, y + 9, GarnovelChatHud.applyAlpha(config.textColor, open), false);
		// The × and ⚙ glyphs have no hit entries; method_25402 tests fixed boxes at the panel's
		// top-right corner for them.
		context.method_51439(field_22793, class_2561.method_43470("\u00D7"), x + w - 20 + slide, y + 8, GarnovelChatHud.applyAlpha(config.mutedTextColor, open), false);
		context.method_51439(field_22793, class_2561.method_43470("\u2699"), x + w - 42 + slide, y + 8, GarnovelChatHud.applyAlpha(config.mutedTextColor, open), false);
		// Context buttons are laid out leftward from just left of the ⚙ glyph.
		renderHeaderButtons(context, x + w - 50 + slide, y + 5, mouseX, mouseY, config);
		context.method_51439(field_22793, class_2561.method_43470("\uFF0B"), x + rail + 12 + slide, y + h - 21, GarnovelChatHud.applyAlpha(config.textColor, open), false);
		// The send button fill; method_25402 tests the same 61 × 20 box.
		context.method_25294(x + w - 68 + slide, y + h - 25, x + w - 7 + slide, y + h - 5, GarnovelChatHud.applyAlpha(config.accentColor, open));
		context.method_27534(field_22793, class_2561.method_43471("screen.garnovel_chat.send"), x + w - 38 + slide, y + h - 19, GarnovelChatHud.applyAlpha(-1, open));
		// The rail starts under the header, and the message area leaves 66 pixels of height for
		// the header and footer.
		renderChannels(context, x + 1 + slide, y + 29, rail - 2, h - 30, mouseX, mouseY, config, channels);
		renderMessages(context, x + rail + 7 + slide, y + 32, w - rail - 14, h - 66, mouseX, mouseY, delta, config);

		// Floating overlays get their own depth range above the panel.
		context.method_51448().method_22903();
		// Menu and picker are drawn at a raised depth after the panel so they cover it; they are
		// placed without the slide offset.
		context.method_51448().method_46416(0.0F, 0.0F, 300.0F);
		if (menuOpen) renderMenu(context, x + rail + 8, y + h - 126, mouseX, mouseY, config);
		renderPicker(context, x + rail + 8, y + h - 188, w - rail - 16, mouseX, mouseY, config);
		context.method_51448().method_22909();

		// The input field is drawn after the overlay transform is popped, at the base depth.
		field_2382.method_25394(context, mouseX, mouseY, delta);
		context.method_51448().method_22903();
		context.method_51448().method_46416(0.0F, 0.0F, 600.0F);
		// Tooltips are drawn above everything else.
		if (!hoveredStack.method_7960()) context.method_51446(field_22793, hoveredStack, mouseX, mouseY);
		// Only a text style carrying hover data produces a tooltip here.
		class_2583 style = styleAt(mouseX, mouseY);
		if (style != null && style.method_10969() != null) context.method_51441(field_22793, style, mouseX, mouseY);
		context.method_51448().method_22909();
		context.method_51448().method_22903();
		// Suggestions sit at 500, above the panel and overlays but below tooltips at 600.
		context.method_51448().method_46416(0.0F, 0.0F, 500.0F);
		// Command suggestions above the panel.
		inputSuggestor().method_23923(context, mouseX, mouseY);
		context.method_51448().method_22909();
	}

	/**
	 * Collects label keys and matching actions for the active channel's kind, then draws them as
	 * buttons. Only group, invite, friends and DM channels get buttons; other channels get none.
	 */
	private void renderHeaderButtons(class_332 context, int right, int y, int mouseX, int mouseY, ChatConfig config) {
		List<String> labels = new ArrayList<>();
		List<Runnable> actions = new ArrayList<>();
		// The id after the first colon. For a channel without a colon, indexOf is −1 and the whole
		// string is kept; e.g. "group:abc" gives "abc".
		String id = activeChannel.substring(activeChannel.indexOf(':') + 1);
		if (activeChannel.startsWith("group:")) {
			labels.add("screen.garnovel_chat.group.invite");
			actions.add(() -> { picker = Picker.GROUP_INVITE; menuOpen = false; });
			labels.add("screen.garnovel_chat.group.leave");
			// The view switches to All at once, without waiting for the server to confirm the
			// leave.
			actions.add(() -> { groupAction("leave", id, ""); activeChannel = "all"; });
		} else if (activeChannel.startsWith("invite:")) {
			labels.add("screen.garnovel_chat.invite.accept");
			// Joining only marks the group channel pending; selectPendingChannel opens it once the
			// server's group list includes it.
			actions.add(() -> { groupAction("join", id, ""); pendingChannel = "group:" + id; });
			labels.add("screen.garnovel_chat.invite.decline");
			actions.add(() -> { groupAction("decline", id, ""); activeChannel = "all"; });
		} else if ("friends".equals(activeChannel)) {
			// The state is read at draw time, so the action sends the opposite value of what the
			// label shows.
			boolean on = ChatMessageStore.friendNotify();
			labels.add(on ? "screen.garnovel_chat.friends.notify_on" : "screen.garnovel_chat.friends.notify_off");
			actions.add(() -> friendAction("notify", on ? "off" : "on"));
			labels.add("screen.garnovel_chat.friends.add");
			actions.add(() -> { picker = picker == Picker.FRIEND_ADD ? Picker.NONE : Picker.FRIEND_ADD; menuOpen = false; });
		} else if (activeChannel.startsWith("dm:")) {
			String peer = dmName();
			// The add button is shown only while the DM partner is not yet a friend.
			if (!ChatMessageStore.isFriend(peer)) {
				labels.add("screen.garnovel_chat.friends.add_this");
				actions.add(() -> friendAction("add", peer));
			}
		}
		// Iterating backwards from the right edge puts the last label rightmost, so the buttons
		// read in list order from left to right. Each is its label's width plus 12, with 4 pixels
		// between buttons.
		int px = right;
		for (int i = labels.size() - 1; i >= 0; i--) {
			class_2561 label = class_2561.method_43471(labels.get(i));
			int bw = field_22793.method_27525(label) + 12;
			px -= bw + 4;
			boolean hovered = inside(mouseX, mouseY, px, y, bw, 18);
			context.method_25294(px, y, px + bw, y + 18, hovered ? GarnovelChatHud.shade(config.accentColor, 1.3F) : config.accentColor);
			context.method_27534(field_22793, label, px + bw / 2, y + 5, -1);
			buttonHits.add(new ButtonHit(px, y, bw, 18, actions.get(i)));
		}
	}

	/**
	 * Measures the whole filtered list, eases the scroll, draws any invite or friends body, then
	 * draws messages from newest at the bottom upward inside a clipped region, followed by the
	 * scrollbar and the notice overlay.
	 */
	private void renderMessages(class_332 context, int x, int y, int w, int h, int mouseX, int mouseY, float delta, ChatConfig config) {
		List<ChatMessageStore.ChatMessage> all = ChatMessageStore.snapshot();
		List<ChatMessageStore.ChatMessage> rawMessages = filteredMessages(all);
		// When the list changes while the view is near the bottom, stay pinned to the newest message.
		if (lastMessageCount != rawMessages.size()) {
			// Only a view within 12 pixels of the bottom is snapped back; a reader scrolled
			// further up keeps their place.
			if (targetScrollOffset < 12.0F) targetScrollOffset = 0.0F;
			lastMessageCount = rawMessages.size();
		}
		// Total height uses the same spacing as the drawing loop below: each message's height, a
		// 5-pixel gap, and 15 more when a time stamp precedes it. Example: two 22-pixel messages
		// more than ten minutes apart give 4 + 42 + 42 = 88, so a 60-pixel viewport scrolls by up
		// to 28.
		int measuredHeight = 4;
		for (int i = 0; i < rawMessages.size(); i++)
			measuredHeight += messageHeight(rawMessages.get(i), w - 6) + 5 + (showTime(rawMessages, i) ? 15 : 0);
		maximumScroll = Math.max(0.0F, measuredHeight - h);
		targetScrollOffset = Math.max(0.0F, Math.min(maximumScroll, targetScrollOffset));
		// Fraction of the remaining distance covered per frame: with delta 1 it is 0.40, capped at
		// 1; with animations off the scroll jumps straight to the target.
		float rateScale = config.animations ? Math.min(1.0F, 0.22F + Math.max(0.0F, delta) * 0.18F) : 1.0F;
		scrollOffset += (targetScrollOffset - scrollOffset) * rateScale;
		messageViewportX = x;
		messageViewportY = y;
		messageViewportWidth = w;
		messageViewportHeight = h;

		// These bodies are drawn first, and any messages for the same channel are drawn over them.
		if (activeChannel.startsWith("invite:")) {
			renderInviteBody(context, x, y, w, h, config);
		} else if ("friends".equals(activeChannel)) {
			renderFriendsBody(context, x, y, w, h, mouseX, mouseY, config);
		}

		// Start position of the newest message; adding the scroll offset pushes the whole stack
		// down, revealing older messages above.
		int bottom = y + h - 4 + Math.round(scrollOffset);
		// Clipping stops 5 pixels short of the right edge so the scrollbar column stays unclipped.
		context.method_44379(x, y, x + w - 5, y + h);
		for (int i = rawMessages.size() - 1; i >= 0; i--) {
			ChatMessageStore.ChatMessage message = rawMessages.get(i);
			int messageHeight = messageHeight(message, w - 6);
			bottom -= messageHeight;
			// Only messages that overlap the viewport vertically are drawn, but every message
			// still moves the cursor so positions stay consistent.
			if (bottom + messageHeight >= y && bottom <= y + h) renderMessage(context, message, x, bottom, w - 6, messageHeight, config);
			// Moving up after the message places the time stamp above the message it belongs to.
			if (showTime(rawMessages, i)) {
				bottom -= 15;
				if (bottom + 12 >= y && bottom <= y + h) renderTimeSeparator(context, message, x, bottom, w - 6, config);
			}
			bottom -= 5;
		}
		context.method_44380();
		renderScrollbar(context, x + w - 4, y, h, config);
		// The notice overlay is not shown in the Announcements channel.
		if (!"announcements".equals(activeChannel)) {
			renderLatestNotice(context, x, y + h - 24, w - 6, config);
		}
	}

	/**
	 * Shows the newest system message as a banner at the bottom of the message area, unless its
	 * own channel is already open or it is older than six seconds.
	 */
	private void renderLatestNotice(class_332 context, int x, int y, int width, ChatConfig config) {
		ChatMessageStore.ChatMessage message = ChatMessageStore.latestSystemMessage();
		if (message == null) return;
		// Already viewing the notice's channel — no overlay needed.
		if (activeChannel.equals(message.channel())) return;
		long age = class_156.method_658() - message.createdAt();
		// Notices fade out and disappear after six seconds.
		if (age > 6000L) return;
		// Full opacity until 4800 ms, then a linear fade over the last 1200 ms. Example: at 5400
		// ms the alpha is 1 − 600 / 1200 = 0.5.
		float alpha = age < 4800L ? 1.0F : 1.0F - ((age - 4800L) / 1200.0F);
		String fitted = field_22793.method_27523(message.content().getString(), width - 20);
		context.method_25294(x + 4, y, x + width - 4, y + 20, GarnovelChatHud.applyAlpha(GarnovelChatHud.withAlpha(config.panelColor2, 0xE0), alpha));
		context.method_27534(field_22793, class_2561.method_43470(fitted), x + width / 2, y + 6, GarnovelChatHud.applyAlpha(config.systemTextColor, alpha));
	}

	private void renderInviteBody(class_332 context, int x, int y, int width, int height, ChatConfig config) {
		// The group id; the display name falls back to it when no matching invite is found, and
		// the last match wins.
		String id = activeChannel.substring("invite:".length());
		String name = id;
		for (ChatMessageStore.GroupInfo invite : ChatMessageStore.invites()) if (invite.id().equals(id)) name = invite.name();
		List<class_5481> lines = field_22793.method_1728(class_2561.method_43469("screen.garnovel_chat.invite.body", name), width - 40);
		// Vertically centred: half of the 10-pixel line height per wrapped line is subtracted from
		// the middle.
		int yy = y + height / 2 - lines.size() * 5;
		for (class_5481 line : lines) { context.method_35719(field_22793, line, x + width / 2, yy, config.systemTextColor); yy += 10; }
	}

	/**
	 * Lists friend requests first and friends after them, one 28-pixel row each, with gift, trade,
	 * remove, accept and deny buttons; with neither requests nor friends it shows a centred empty
	 * message.
	 */
	private void renderFriendsBody(class_332 context, int x, int y, int width, int height, int mouseX, int mouseY, ChatConfig config) {
		List<String> requests = ChatMessageStore.friendRequests();
		List<ChatMessageStore.FriendInfo> friends = ChatMessageStore.friends();
		if (friends.isEmpty() && requests.isEmpty()) {
			List<class_5481> lines = field_22793.method_1728(class_2561.method_43471("screen.garnovel_chat.friends.empty"), width - 40);
			int yy = y + height / 2 - lines.size() * 5;
			for (class_5481 line : lines) { context.method_35719(field_22793, line, x + width / 2, yy, config.systemTextColor); yy += 10; }
			return;
		}
		int rowH = 28;
		// Rows that fit, at least one. Example: a height of 200 gives 6 rows, so with 10 entries
		// rows 0 to 4 show entries and row 5 says 5 more.
		int max = Math.max(1, (height - 8) / rowH);
		int rowW = width - 14;
		// Requests are listed before friends.
		int total = requests.size() + friends.size();
		for (int i = 0; i < Math.min(max, total); i++) {
			int rx = x + 4, ry = y + 4 + i * rowH;
			// Reserve the last row for the overflow notice rather than clipping a roster entry.
			if (i == max - 1 && total > max) {
				context.method_27534(field_22793, class_2561.method_43469("screen.garnovel_chat.friends.more", total - i), x + width / 2, ry + 9, config.mutedTextColor);
				break;
			}
			if (i < requests.size()) {
				renderRequestRow(context, requests.get(i), rx, ry, rowW, mouseX, mouseY, config);
				continue;
			}
			ChatMessageStore.FriendInfo friend = friends.get(i - requests.size());
			// Hover highlighting is suppressed while a picker or the menu is open, matching the
			// rule that roster hits are not registered then.
			boolean hovered = picker == Picker.NONE && !menuOpen && inside(mouseX, mouseY, rx, ry, rowW, 25);
			context.method_25294(rx, ry, rx + rowW, ry + 25, hovered && friend.online() ? GarnovelChatHud.withAlpha(config.accentColor, 0xAA) : GarnovelChatHud.withAlpha(config.railColor, 0xAA));
			// Offline friends get no UUID and half opacity for their head.
			GarnovelChatHud.drawHead(context, field_22787, friend.online() ? ChatMessageStore.playerUuid(field_22787, friend.name()) : null, rx + 5, ry + 4, 17, friend.online() ? 1.0F : 0.5F, config.avatars);
			context.method_51439(field_22793, class_2561.method_43470(friend.name()), rx + 28, ry + 9, friend.online() ? config.textColor : config.mutedTextColor, false);

			class_2561 status = class_2561.method_43471(friend.online() ? "screen.garnovel_chat.friends.online" : "screen.garnovel_chat.friends.offline");
			// The remove button takes the rightmost 18 pixels; the status label ends 8 pixels
			// before it, right-aligned.
			int removeX = rx + rowW - 18;
			int statusRight = removeX - 8;
			context.method_51439(field_22793, status, statusRight - field_22793.method_27525(status), ry + 9, friend.online() ? 0xFF6BD66B : config.mutedTextColor, false);
			// Row buttons are collected locally so they can be registered after the row and remove
			// hits, and only when no overlay is open.
			List<ButtonHit> rowButtons = new ArrayList<>();
			// Gift and trade appear only when the trading mod is loaded; trade only for an online
			// friend and placed left of gift using the edge textButton returns.
			if (TRADING) {
				int leftX = textButton(context, statusRight - field_22793.method_27525(status) - 6, ry + 4, class_2561.method_43471("screen.garnovel_chat.friends.gift"), config, mouseX, mouseY, () -> command("market gift " + friend.name()), rowButtons);
				if (friend.online()) textButton(context, leftX - 4, ry + 4, class_2561.method_43471("screen.garnovel_chat.friends.trade"), config, mouseX, mouseY, () -> command("trade " + friend.name()), rowButtons);
			}
			boolean removeHovered = picker == Picker.NONE && !menuOpen && inside(mouseX, mouseY, removeX, ry + 4, 16, 17);
			context.method_25294(removeX, ry + 4, removeX + 16, ry + 21, removeHovered ? UNREAD : GarnovelChatHud.withAlpha(config.panelColor2, 0xCC));
			context.method_27534(field_22793, class_2561.method_43470("\u00D7"), removeX + 8, ry + 8, -1);
			// Roster hits are only registered while no picker or ＋ menu is open, so a click over
			// either reaches it instead of a row underneath it.
			if (picker == Picker.NONE && !menuOpen) {
				// Row click opens the DM — registered FIRST so the remove hit, added
				// later and scanned first, wins within its own bounds.
				if (friend.online()) buttonHits.add(new ButtonHit(rx, ry, rowW, 25, () -> {
					activeChannel = ChatMessageStore.openDm(friend.name());
					scrollOffset = 0;
					targetScrollOffset = 0;
				}));
				buttonHits.add(new ButtonHit(removeX, ry + 4, 16, 17, () -> friendAction("remove", friend.name())));
				// Added last, so the reverse scan in method_25402 gives these buttons priority
				// over the row click beneath them.
				buttonHits.addAll(rowButtons);
			}
		}
	}

	/**
	 * Checked once when the class loads.
	 */
	private static final boolean TRADING = FabricLoader.getInstance().isModLoaded("garnovel_trading");

	/** Compact button in a friend row. Returns its left edge so buttons can stack. */
	private int textButton(class_332 context, int right, int y, class_2561 label, ChatConfig config, int mouseX, int mouseY, Runnable action, List<ButtonHit> hits) {
		// Width is the label plus 8 pixels, right-aligned to the given edge. The hit goes into the
		// caller's list rather than buttonHits, so the caller decides whether it becomes
		// clickable.
		int w = field_22793.method_27525(label) + 8;
		int x = right - w;
		boolean hovered = picker == Picker.NONE && !menuOpen && inside(mouseX, mouseY, x, y, w, 17);
		context.method_25294(x, y, x + w, y + 17, hovered ? config.accentColor : GarnovelChatHud.withAlpha(config.panelColor2, 0xCC));
		context.method_27534(field_22793, label, x + w / 2, y + 5, -1);
		hits.add(new ButtonHit(x, y, w, 17, action));
		return x;
	}

	private void command(String command) {
		// The text has no leading slash and is handed to the player's network handler as a
		// command; nothing happens without a client or player.
		if (field_22787 != null && field_22787.field_1724 != null) field_22787.field_1724.field_3944.method_45730(command);
	}

	/**
	 * A request row: the requester's head and name, a "wants" caption, and accept and deny buttons
	 * at the right end.
	 */
	private void renderRequestRow(class_332 context, String name, int rx, int ry, int rowW, int mouseX, int mouseY, ChatConfig config) {
		context.method_25294(rx, ry, rx + rowW, ry + 25, GarnovelChatHud.withAlpha(GarnovelChatHud.shade(config.accentColor, 0.7F), 0xCC));
		GarnovelChatHud.drawHead(context, field_22787, ChatMessageStore.playerUuid(field_22787, name), rx + 5, ry + 4, 17, 1.0F, config.avatars);
		context.method_51439(field_22793, class_2561.method_43470(name), rx + 28, ry + 4, config.textColor, false);
		context.method_51439(field_22793, class_2561.method_43471("screen.garnovel_chat.friends.wants"), rx + 28, ry + 14, config.mutedTextColor, false);
		int denyX = rx + rowW - 18;
		// Accept sits 20 pixels left of deny, which takes the rightmost 18 pixels like the remove
		// button on friend rows.
		rowButton(context, denyX - 20, ry + 4, "\u2713", 0xFF3E9C4E, config, mouseX, mouseY, () -> friendAction("accept", name));
		rowButton(context, denyX, ry + 4, "\u00D7", UNREAD, config, mouseX, mouseY, () -> friendAction("deny", name));
	}

	/**
	 * A 16 × 17 square button whose hover fill is passed in; its hit is registered only while no
	 * picker or menu is open.
	 */
	private void rowButton(class_332 context, int x, int y, String text, int hover, ChatConfig config, int mouseX, int mouseY, Runnable action) {
		boolean hovered = picker == Picker.NONE && !menuOpen && inside(mouseX, mouseY, x, y, 16, 17);
		context.method_25294(x, y, x + 16, y + 17, hovered ? hover : GarnovelChatHud.withAlpha(config.panelColor2, 0xCC));
		context.method_27534(field_22793, class_2561.method_43470(text), x + 8, y + 4, -1);
		if (picker == Picker.NONE && !menuOpen) buttonHits.add(new ButtonHit(x, y, 16, 17, action));
	}

	private void renderTimeSeparator(class_332 context, ChatMessageStore.ChatMessage message, int x, int y, int width, ChatConfig config) {
		// Stamps use the message's epoch time, not the createdAt clock that drives animations.
		String stamp = TIME_FORMAT.format(Instant.ofEpochMilli(message.epochMillis()));
		int textWidth = field_22793.method_1727(stamp);
		int center = x + width / 2;
		int line = GarnovelChatHud.withAlpha(config.mutedTextColor, 0x55);
		// Two one-pixel rules run from 10 pixels inside each edge to 6 pixels from the stamp's
		// text.
		context.method_25294(x + 10, y + 6, center - textWidth / 2 - 6, y + 7, line);
		context.method_25294(center + textWidth / 2 + 6, y + 6, x + width - 10, y + 7, line);
		context.method_27534(field_22793, class_2561.method_43470(stamp), center, y + 2, config.mutedTextColor);
	}

	private void renderScrollbar(class_332 context, int x, int y, int height, ChatConfig config) {
		// With nothing to scroll the bar is not drawn, and the thumb is set to span the whole
		// track.
		if (maximumScroll <= 0.5F) {
			scrollbarThumbY = y;
			scrollbarThumbHeight = height;
			return;
		}
		context.method_25294(x, y, x + 3, y + height, GarnovelChatHud.withAlpha(config.panelColor2, 0x55));
		// Thumb height is proportional to the visible share, at least 22. Example: height 200 with
		// maximumScroll 200 gives 100, a travel of 100, and at scrollOffset 50 the thumb top is at
		// y + 100 − 25 = y + 75.
		scrollbarThumbHeight = Math.max(22, Math.round(height * (height / (height + maximumScroll))));
		int travel = height - scrollbarThumbHeight;
		// Offset 0 is the bottom of the list, so the thumb sits at the bottom of the track.
		scrollbarThumbY = y + travel - Math.round(scrollOffset / maximumScroll * travel);
		context.method_25294(x, scrollbarThumbY, x + 3, scrollbarThumbY + scrollbarThumbHeight, GarnovelChatHud.withAlpha(config.mutedTextColor, 0xCC));
	}

	/**
	 * Heights keyed by message object, valid for one content width only; entries stay for the
	 * screen's lifetime until a width change clears them all.
	 */
	private final Map<ChatMessageStore.ChatMessage, Integer> heightCache = new HashMap<>();
	private int heightCacheWidth = -1;

	// Measuring wraps every message's text and renderMessages runs every frame,
	// so heights are cached per content width.
	private int messageHeight(ChatMessageStore.ChatMessage message, int width) {
		// A new width invalidates every cached height, since wrapping depends on width.
		if (width != heightCacheWidth) {
			heightCache.clear();
			heightCacheWidth = width;
		}
		return heightCache.computeIfAbsent(message, m -> computeMessageHeight(m, width));
	}

	private int computeMessageHeight(ChatMessageStore.ChatMessage message, int width) {
		// System lines wrap 40 pixels narrower than the area; bubble text wraps at 68% of the
		// width, at least 90, minus 14 for padding.
		int contentWidth = message.kind() == ChatMessageStore.MessageKind.SYSTEM ? width - 40 : Math.max(90, (int) (width * 0.68F)) - 14;
		// Ten pixels per line plus 6 for system text or 17 for a bubble, which adds the sender
		// name row, with a minimum of 22. Example: width 300 wraps bubble text at 190, and three
		// lines give 47.
		return Math.max(22, field_22793.method_1728(message.content(), contentWidth).size() * 10 + (message.kind() == ChatMessageStore.MessageKind.SYSTEM ? 6 : 17));
	}

	private void renderMessage(class_332 context, ChatMessageStore.ChatMessage message, int x, int y, int width, int height, ChatConfig config) {
		// System messages are centred lines with no bubble or avatar; each line gets a text hit so
		// styled segments respond to hover and click.
		if (message.kind() == ChatMessageStore.MessageKind.SYSTEM) {
			List<class_5481> lines = field_22793.method_1728(message.content(), width - 40);
			int yy = y + 3;
			for (class_5481 line : lines) {
				int lineWidth = field_22793.method_30880(line);
				int xx = x + (width - lineWidth) / 2;
				context.method_35720(field_22793, line, xx, yy, config.systemTextColor);
				textHits.add(new TextHit(xx, yy, lineWidth, 10, line));
				yy += 10;
			}
			return;
		}
		// A bubble is 68% of the width, at least 120. The 34-pixel inset leaves a column for the
		// 20-pixel avatar on the sender's side: the right for the player's own messages, the left
		// for others.
		int bubbleWidth = Math.max(120, (int) (width * 0.68F));
		boolean own = message.kind() == ChatMessageStore.MessageKind.SELF;
		int bx = own ? x + width - bubbleWidth - 34 : x + 34;
		long age = class_156.method_658() - message.createdAt();
		// Over the first 180 ms the bubble and avatar slide 24 pixels in from their own side while
		// fading in; the same eased value serves as alpha and as position.
		float t = config.animations ? easeOut(Math.min(1.0F, age / 180.0F)) : 1.0F;
		int offset = Math.round((1.0F - t) * (own ? 24 : -24));
		bx += offset;
		int avatarX = own ? x + width - 26 : x + 6;
		GarnovelChatHud.drawHead(context, field_22787, message.senderUuid(), avatarX + offset, y + 3, 20, t, config.avatars);
		// The avatar hit records the sender's name for the @-mention and friend-request clicks in
		// method_25402.
		avatarHits.add(new AvatarHit(avatarX + offset, y + 3, 20, message.senderName()));
		GarnovelChatHud.fillBubble(context, bx, y, bubbleWidth, height, GarnovelChatHud.applyAlpha(GarnovelChatHud.bubbleColor(message, config), t), own);
		context.method_51439(field_22793, message.displayName(), bx + 7, y + 4, GarnovelChatHud.applyAlpha(config.bubbleNameColor, t), false);
		// A count is shown in the bubble's top-right only when the same message was repeated.
		if (message.repeats() > 1) context.method_51439(field_22793, class_2561.method_43470("\u00D7" + message.repeats()), bx + bubbleWidth - 25, y + 4, GarnovelChatHud.applyAlpha(config.bubbleNameColor, t), false);
		List<class_5481> lines = field_22793.method_1728(message.content(), bubbleWidth - 14);
		// Content starts 16 pixels below the bubble top, under the name row, and wraps at the
		// bubble width minus 14.
		int yy = y + 16;
		for (class_5481 line : lines) {
			context.method_51430(field_22793, line, bx + 7, yy, GarnovelChatHud.applyAlpha(config.bubbleTextColor, t), false);
			textHits.add(new TextHit(bx + 7, yy, field_22793.method_30880(line), 10, line));
			yy += 10;
		}
	}

	/**
	 * Draws the rail: a heading, the + button that toggles the add picker, and one 28-pixel row
	 * per channel with marker or head, label and unread dot. Rows beyond the visible count are not
	 * drawn and cannot be clicked. Example: a height of 300 shows max(1, 276 / 28) = 9 rows.
	 */
	private void renderChannels(class_332 context, int x, int y, int w, int h, int mouseX, int mouseY, ChatConfig config, List<ChannelEntry> channels) {
		context.method_25296(x, y, x + w, y + h, config.railColor, GarnovelChatHud.shade(config.railColor, 0.6F));
		context.method_25294(x + w - 1, y, x + w, y + h, GarnovelChatHud.withAlpha(config.borderColor, 0x88));
		context.method_51439(field_22793, class_2561.method_43471("screen.garnovel_chat.channels"), x + 7, y + 6, config.mutedTextColor, false);
		int plusX = x + w - 18;
		boolean plusHover = inside(mouseX, mouseY, plusX, y + 3, 14, 14);
		context.method_25294(plusX, y + 3, plusX + 14, y + 17, plusHover ? GarnovelChatHud.shade(config.accentColor, 1.3F) : config.accentColor);
		context.method_27534(field_22793, class_2561.method_43470("+"), plusX + 7, y + 6, -1);
		// Toggling the add picker also closes the ＋ menu.
		buttonHits.add(new ButtonHit(plusX, y + 3, 14, 14, () -> { picker = picker == Picker.ADD ? Picker.NONE : Picker.ADD; menuOpen = false; }));
		int row = y + 20;
		int visible = Math.max(1, (h - 24) / 28);
		for (int i = 0; i < Math.min(visible, channels.size()); i++) {
			ChannelEntry channel = channels.get(i);
			boolean active = activeChannel.equals(channel.id);
			boolean hover = inside(mouseX, mouseY, x + 3, row, w - 6, 25);
			// The active row has a strong fill and a 2-pixel edge strip; a hovered inactive row
			// gets a fainter fill.
			if (active || hover) context.method_25294(x + 3, row, x + w - 3, row + 25, GarnovelChatHud.withAlpha(config.accentColor, active ? 0xDD : 0x77));
			if (active) context.method_25294(x + 3, row, x + 5, row + 25, GarnovelChatHud.shade(config.accentColor, 1.6F));
			if (channel.avatar != null) GarnovelChatHud.drawHead(context, field_22787, channel.avatar, x + 8, row + 5, 16, 1.0F, config.avatars);
			else {
				context.method_25294(x + 8, row + 5, x + 24, row + 21, GarnovelChatHud.shade(config.accentColor, 0.8F));
				context.method_27534(field_22793, class_2561.method_43470(channel.marker), x + 16, row + 9, config.textColor);
			}
			String label = field_22793.method_27523(channel.label.getString(), Math.max(24, w - 41));
			context.method_51439(field_22793, class_2561.method_43470(label), x + 29, row + 9, active ? config.textColor : config.mutedTextColor, false);
			// Unread dot for channels with activity since they were last viewed.
			if (!active && ChatMessageStore.lastActivity(channel.id) > LAST_VIEWED.getOrDefault(channel.id, 0L))
				context.method_25294(x + w - 10, row + 10, x + w - 5, row + 15, UNREAD);
			// Channel hits are scanned in method_25402 after buttons, the menu and the picker, so
			// overlays take the click first.
			channelHits.add(new ChannelHit(x + 3, row, w - 6, 25, channel.id));
			row += 28;
		}
	}

	/**
	 * Builds the rail in a fixed order: five built-in channels, then pending invites, joined
	 * groups and open DMs. Ids carry a prefix of "invite:" or "group:" for the dynamic entries; DM
	 * ids are the store's keys as given.
	 */
	private List<ChannelEntry> channelEntries() {
		List<ChannelEntry> entries = new ArrayList<>();
		entries.add(new ChannelEntry("all", class_2561.method_43471("screen.garnovel_chat.channel.all"), null, "\u25CF"));
		entries.add(new ChannelEntry("party", class_2561.method_43471("screen.garnovel_chat.channel.party"), null, "P"));
		entries.add(new ChannelEntry("announcements", class_2561.method_43471("screen.garnovel_chat.channel.announcements"), null, "!"));
		entries.add(new ChannelEntry("trade", class_2561.method_43471("screen.garnovel_chat.channel.trade_short"), null, "$"));
		entries.add(new ChannelEntry("friends", class_2561.method_43471("screen.garnovel_chat.channel.friends"), null, "\u2605"));
		// Invitations are listed above joined groups.
		for (ChatMessageStore.GroupInfo invite : ChatMessageStore.invites())
			entries.add(new ChannelEntry("invite:" + invite.id(), class_2561.method_43469("screen.garnovel_chat.channel.invite", invite.name()), null, "\u2709"));
		for (ChatMessageStore.GroupInfo group : ChatMessageStore.groups()) entries.add(new ChannelEntry("group:" + group.id(), class_2561.method_43470(group.name()), null, "#"));
		// DM rows show the partner's head, looked up by name, instead of a marker.
		for (Map.Entry<String, String> dm : ChatMessageStore.dms()) entries.add(new ChannelEntry(dm.getKey(), class_2561.method_43470(dm.getValue()), ChatMessageStore.playerUuid(field_22787, dm.getValue()), "@"));
		return entries;
	}

	/**
	 * Resolves deferred channel switches. After a group create, the first group id not present in
	 * the earlier snapshot becomes pending; a pending id is then applied only once it is among the
	 * channel entries, resetting the scroll.
	 */
	private void selectPendingChannel(List<ChannelEntry> channels) {
		if (groupsBeforeCreate != null) {
			for (ChatMessageStore.GroupInfo group : ChatMessageStore.groups()) if (!groupsBeforeCreate.contains(group.id())) {
				pendingChannel = "group:" + group.id();
				groupsBeforeCreate = null;
				break;
			}
		}
		if (pendingChannel == null) return;
		for (ChannelEntry channel : channels) if (channel.id.equals(pendingChannel)) {
			activeChannel = pendingChannel;
			pendingChannel = null;
			scrollOffset = 0;
			targetScrollOffset = 0;
			return;
		}
	}

	/**
	 * Keeps the snapshot's order and only messages whose channel equals the active id exactly.
	 */
	private List<ChatMessageStore.ChatMessage> filteredMessages(List<ChatMessageStore.ChatMessage> all) {
		List<ChatMessageStore.ChatMessage> result = new ArrayList<>();
		for (ChatMessageStore.ChatMessage message : all) if (activeChannel.equals(message.channel())) result.add(message);
		return result;
	}

	/**
	 * Title for the header: groups show name and member count, friends show online and total
	 * counts, DMs wrap the partner's label, other channels use their label.
	 */
	private class_2561 activeChannelTitle(List<ChannelEntry> channels) {
		for (ChannelEntry channel : channels) {
			if (!channel.id.equals(activeChannel)) continue;
			if (activeChannel.startsWith("group:")) {
				for (ChatMessageStore.GroupInfo group : ChatMessageStore.groups()) if (activeChannel.equals("group:" + group.id())) return class_2561.method_43469("screen.garnovel_chat.group.title", group.name(), group.members().size());
			}
			if ("friends".equals(activeChannel)) {
				int online = 0;
				for (ChatMessageStore.FriendInfo friend : ChatMessageStore.friends()) if (friend.online()) online++;
				return class_2561.method_43469("screen.garnovel_chat.friends.title", online, ChatMessageStore.friends().size());
			}
			if (activeChannel.startsWith("dm:")) return class_2561.method_43469("screen.garnovel_chat.channel.dm", channel.label);
			return channel.label;
		}
		// When the active channel has vanished from the list, for example after leaving a group,
		// the view falls back to All unless a switch is pending.
		if (pendingChannel == null) activeChannel = "all";
		return class_2561.method_43471("screen.garnovel_chat.channel.all");
	}

	private static boolean showTime(List<ChatMessageStore.ChatMessage> messages, int index) {
		// The first message always gets a stamp; later ones only after a gap of at least ten
		// minutes.
		return index == 0 || messages.get(index).epochMillis() - messages.get(index - 1).epochMillis() >= TIME_SEPARATOR_MILLIS;
	}

	/**
	 * A 150 × 90 box holding up to four 21-pixel rows, one per enabled option, packed without
	 * gaps. handleMenuClick counts rows the same way, so the two must stay in step.
	 */
	private void renderMenu(class_332 context, int x, int y, int mouseX, int mouseY, ChatConfig config) {
		context.method_25294(x, y, x + 150, y + 90, GarnovelChatHud.withAlpha(GarnovelChatHud.shade(config.headerColor, 0.7F), 0xF0));
		int row = 0;
		if (config.emojiButton) row = menuRow(context, x, y, row, mouseX, mouseY, "screen.garnovel_chat.option.emoji", config);
		if (config.commandButton) row = menuRow(context, x, y, row, mouseX, mouseY, "screen.garnovel_chat.option.command", config);
		if (config.itemShareButton) row = menuRow(context, x, y, row, mouseX, mouseY, "screen.garnovel_chat.option.item", config);
		if (config.partyInviteButton) menuRow(context, x, y, row, mouseX, mouseY, "screen.garnovel_chat.option.party_invite", config);
	}

	/**
	 * Highlights the row under the cursor using the same 144 × 19 box as menuChoice and returns
	 * the next row index.
	 */
	private int menuRow(class_332 context, int x, int y, int row, int mouseX, int mouseY, String key, ChatConfig config) {
		int yy = y + 3 + row * 21;
		if (mouseX >= x + 3 && mouseX < x + 147 && mouseY >= yy && mouseY < yy + 19) context.method_25294(x + 3, yy, x + 147, yy + 19, config.accentColor);
		context.method_51439(field_22793, class_2561.method_43471(key), x + 9, yy + 6, config.textColor, false);
		return row + 1;
	}

	/**
	 * Draws the open picker as a 148-pixel box with a title, then the content for its kind. Its
	 * player rows and the add picker's new-group button register button hits, while emoji and item
	 * slots are hit-tested by handlePickerClick using the same geometry.
	 */
	private void renderPicker(class_332 context, int x, int y, int width, int mouseX, int mouseY, ChatConfig config) {
		if (picker == Picker.NONE) return;
		int pickerHeight = 148;
		int slotBackground = GarnovelChatHud.withAlpha(GarnovelChatHud.shade(config.railColor, 1.1F), 0xFF);
		context.method_25294(x, y, x + width, y + pickerHeight, GarnovelChatHud.withAlpha(config.panelColor2, 0xFA));
		context.method_49601(x, y, width, pickerHeight, GarnovelChatHud.withAlpha(config.borderColor, 0xAA));
		String title = switch (picker) {
			case EMOJI -> "screen.garnovel_chat.picker.emoji";
			case ITEM -> "screen.garnovel_chat.picker.item";
			case INVITE -> "screen.garnovel_chat.picker.invite";
			case ADD -> "screen.garnovel_chat.picker.add";
			case GROUP_INVITE -> "screen.garnovel_chat.picker.group_invite";
			case FRIEND_ADD -> "screen.garnovel_chat.picker.friend_add";
			default -> "screen.garnovel_chat.title";
		};
		context.method_51439(field_22793, class_2561.method_43471(title), x + 8, y + 7, config.textColor, false);
		if (picker == Picker.EMOJI) {
			for (int i = 0; i < EMOJI.length; i++) {
				int ex = x + 8 + (i % 8) * 31, ey = y + 25 + (i / 8) * 31;
				context.method_25294(ex, ey, ex + 27, ey + 27, mouseX >= ex && mouseX < ex + 27 && mouseY >= ey && mouseY < ey + 27 ? config.accentColor : slotBackground);
				context.method_27534(field_22793, class_2561.method_43470(EMOJI[i]), ex + 13, ey + 9, -1);
			}
		} else if (picker == Picker.ITEM && field_22787.field_1724 != null) {
			int columns = itemColumns(width);
			// At most 36 inventory slots. Example: a width of 250 gives 9 columns, so 36 slots
			// take 4 rows of 25 pixels.
			int inventorySlots = Math.min(36, field_22787.field_1724.method_31548().method_5439());
			for (int i = 0; i < inventorySlots; i++) {
				int ix = x + 8 + (i % columns) * 25, iy = y + 25 + (i / columns) * 25;
				class_1799 stack = field_22787.field_1724.method_31548().method_5438(i);
				context.method_25294(ix, iy, ix + 22, iy + 22, slotBackground);
				if (!stack.method_7960()) {
					context.method_51427(stack, ix + 3, iy + 3); context.method_51431(this.field_22793, stack, ix + 3, iy + 3);
					// Only a non-empty hovered slot sets the stack, whose tooltip is drawn later
					// above everything.
					if (mouseX >= ix && mouseX < ix + 22 && mouseY >= iy && mouseY < iy + 22) hoveredStack = stack;
				}
			}
		} else if (picker == Picker.INVITE) {
			renderPlayerRows(context, x, y, width, mouseX, mouseY, config, slotBackground, name -> true, this::invite);
		} else if (picker == Picker.ADD) {
			class_2561 label = class_2561.method_43471("screen.garnovel_chat.add.group");
			int bw = field_22793.method_27525(label) + 12, bx = x + width - bw - 6;
			boolean hover = inside(mouseX, mouseY, bx, y + 3, bw, 16);
			context.method_25294(bx, y + 3, bx + bw, y + 19, hover ? GarnovelChatHud.shade(config.accentColor, 1.3F) : config.accentColor);
			context.method_27534(field_22793, label, bx + bw / 2, y + 7, -1);
			buttonHits.add(new ButtonHit(bx, y + 3, bw, 16, this::startGroupNaming));
			// Choosing a player from the add picker opens a DM with them, resets the scroll and
			// closes the picker.
			renderPlayerRows(context, x, y, width, mouseX, mouseY, config, slotBackground, name -> true, name -> { activeChannel = ChatMessageStore.openDm(name); scrollOffset = 0; targetScrollOffset = 0; picker = Picker.NONE; });
		} else if (picker == Picker.GROUP_INVITE) {
			// Outside a group channel the id is empty, so no members are collected and no player
			// is filtered out.
			String active = activeChannel.startsWith("group:") ? activeChannel.substring("group:".length()) : "";
			Set<String> members = new HashSet<>();
			// Member names are lowercased so the exclusion below ignores case.
			for (ChatMessageStore.GroupInfo group : ChatMessageStore.groups()) if (group.id().equals(active)) group.members().forEach(member -> members.add(member.toLowerCase(Locale.ROOT)));
			renderPlayerRows(context, x, y, width, mouseX, mouseY, config, slotBackground, name -> !members.contains(name.toLowerCase(Locale.ROOT)), name -> { groupAction("invite", active, name); picker = Picker.NONE; });
		} else if (picker == Picker.FRIEND_ADD) {
			renderPlayerRows(context, x, y, width, mouseX, mouseY, config, slotBackground, name -> !ChatMessageStore.isFriend(name), name -> { friendAction("add", name); picker = Picker.NONE; });
		}
	}

	/**
	 * Lists online players other than the local player that pass the filter, at most 8 in two
	 * columns of four rows on a 30-pixel pitch. Filtered players do not use a slot. With no player
	 * listed, a centred notice is shown instead.
	 */
	private void renderPlayerRows(class_332 context, int x, int y, int width, int mouseX, int mouseY, ChatConfig config, int slotBackground, Predicate<String> include, Consumer<String> onClick) {
		int row = 0;
		if (field_22787.method_1562() != null) for (class_640 entry : field_22787.method_1562().method_2880()) {
			if (field_22787.field_1724 != null && entry.method_2966().getId().equals(field_22787.field_1724.method_5667())) continue;
			String name = entry.method_2966().getName();
			if (!include.test(name)) continue;
			if (row >= 8) break;
			int iy = y + 25 + (row / 2) * 30, ix = x + 8 + (row % 2) * (width / 2 - 8), slotWidth = width / 2 - 14;
			context.method_25294(ix, iy, ix + slotWidth, iy + 26, inside(mouseX, mouseY, ix, iy, slotWidth, 26) ? config.accentColor : slotBackground);
			GarnovelChatHud.drawHead(context, field_22787, entry.method_2966().getId(), ix + 5, iy + 5, 16, 1.0F, config.avatars);
			context.method_51439(field_22793, class_2561.method_43470(name), ix + 27, iy + 9, config.textColor, false);
			buttonHits.add(new ButtonHit(ix, iy, slotWidth, 26, () -> onClick.accept(name)));
			row++;
		}
		if (row == 0) context.method_27534(field_22793, class_2561.method_43471("screen.garnovel_chat.no_players"), x + width / 2, y + 70, config.mutedTextColor);
	}

	private void startGroupNaming() {
		// Naming needs the group packet, so without it the player gets the missing-server notice
		// and the mode is not entered.
		if (!ClientPlayNetworking.canSend(ChatNet.GroupAction.ID)) { serverMissing(); return; }
		picker = Picker.NONE;
		namingGroup = true;
		// Clears the input, swaps the placeholder and focuses the field so the next text typed is
		// the group name.
		field_2382.method_1852("");
		field_2382.method_47404(class_2561.method_43471("screen.garnovel_chat.group.name_input"));
		field_2382.method_25365(true);
	}

	private void stopGroupNaming() {
		namingGroup = false;
		field_2382.method_47404(class_2561.method_43471("screen.garnovel_chat.input"));
	}

	/**
	 * Sends one group action packet, or only shows the missing-server notice when the server does
	 * not accept it.
	 */
	private void groupAction(String action, String group, String arg) {
		if (!ClientPlayNetworking.canSend(ChatNet.GroupAction.ID)) { serverMissing(); return; }
		ClientPlayNetworking.send(new ChatNet.GroupAction(action, group, arg));
	}

	private void friendAction(String action, String arg) {
		if (!ClientPlayNetworking.canSend(ChatNet.FriendAction.ID)) { serverMissing(); return; }
		// The local friend record is updated before the packet is sent: a removal is stored
		// locally, and an add or accept undoes a stored removal.
		if (action.equals("remove")) LocalFriends.remove(arg);
		else if (action.equals("add") || action.equals("accept")) LocalFriends.unremove(arg);
		ClientPlayNetworking.send(new ChatNet.FriendAction(action, arg));
	}

	/**
	 * Starts from the text after "dm:" and replaces it with the store's display name when a DM
	 * entry has the same id.
	 */
	private String dmName() {
		String name = activeChannel.substring("dm:".length());
		for (Map.Entry<String, String> dm : ChatMessageStore.dms()) if (dm.getKey().equals(activeChannel)) name = dm.getValue();
		return name;
	}

	private void serverMissing() {
		// Shown as an overlay message, and only when a player exists.
		if (field_22787 != null && field_22787.field_1724 != null) field_22787.field_1724.method_7353(class_2561.method_43471("message.garnovel_chat.server_missing"), true);
	}

	/**
	 * Left clicks are tried in a fixed order: suggestions, close, settings, buttons newest first,
	 * the ＋ toggle, send, menu, picker, channels, scrollbar, avatar mention, then styled text.
	 * Right click on another player's avatar sends a friend request or says they already are one.
	 * Anything unhandled goes to the input field.
	 */
	public boolean method_25402(double mouseX, double mouseY, int button) {
		if (inputSuggestor().method_23922((int) mouseX, (int) mouseY, button)) return true;
		if (button == 0) {
			int x = panelX(), y = panelY(), w = panelWidth(), h = panelHeight(), rail = channelWidth(w);
			if (inside(mouseX, mouseY, x + w - 25, y + 3, 24, 24)) { method_25419(); return true; }
			// Settings receives a fresh chat screen holding the current input text, so the typed
			// text is carried over when it is opened.
			if (inside(mouseX, mouseY, x + w - 49, y + 3, 22, 24)) { if (field_22787 != null) field_22787.method_1507(new ChatSettingsScreen(new GarnovelChatScreen(field_2382.method_1882()))); return true; }
			for (int i = buttonHits.size() - 1; i >= 0; i--) {
				ButtonHit hit = buttonHits.get(i);
				if (inside(mouseX, mouseY, hit.x, hit.y, hit.width, hit.height)) { hit.action.run(); return true; }
			}
			// The ＋ box in the footer toggles the menu and closes any picker.
			if (inside(mouseX, mouseY, x + rail + 5, y + h - 27, 29, 25)) { menuOpen = !menuOpen; picker = Picker.NONE; return true; }
			if (inside(mouseX, mouseY, x + w - 68, y + h - 25, 61, 20)) { sendCurrentMessage(); return true; }
			if (handleMenuClick(mouseX, mouseY, x + rail + 8, y + h - 126)) return true;
			if (handlePickerClick(mouseX, mouseY, x + rail + 8, y + h - 188, w - rail - 16)) return true;
			// Switching channels resets the scroll; leaving a group channel also closes the
			// group-invite picker, which only makes sense inside a group.
			for (ChannelHit hit : channelHits) if (inside(mouseX, mouseY, hit.x, hit.y, hit.width, hit.height)) { activeChannel = hit.id; scrollOffset = 0; targetScrollOffset = 0; if (!activeChannel.startsWith("group:")) picker = picker == Picker.GROUP_INVITE ? Picker.NONE : picker; return true; }
			int sx = messageViewportX + messageViewportWidth - 6;
			// The scrollbar target is 8 pixels wide at the viewport's right edge and only exists
			// while there is something to scroll.
			if (maximumScroll > 0.5F && inside(mouseX, mouseY, sx, messageViewportY, 8, messageViewportHeight)) { draggingScrollbar = true; setScrollFromMouse(mouseY); return true; }
			// Clicking a named avatar inserts an @-mention into the input; an avatar with a blank
			// name lets the scan continue.
			for (AvatarHit hit : avatarHits) if (inside(mouseX, mouseY, hit.x, hit.y, hit.size, hit.size)) { if (!hit.name.isBlank()) { method_25415("@" + hit.name + " ", false); return true; } }
			class_2583 style = styleAt(mouseX, mouseY);
			if (style != null && method_25430(style)) return true;
		} else if (button == 1) {
			for (AvatarHit hit : avatarHits) if (inside(mouseX, mouseY, hit.x, hit.y, hit.size, hit.size)) {
				// Blank names and the player's own avatar are skipped, and the scan moves on to
				// other avatars.
				if (hit.name.isBlank() || field_22787 == null || field_22787.field_1724 == null || hit.name.equalsIgnoreCase(field_22787.field_1724.method_5477().getString())) continue;
				if (ChatMessageStore.isFriend(hit.name)) field_22787.field_1724.method_7353(class_2561.method_43469("message.garnovel_chat.friend_already", hit.name), true);
				else friendAction("add", hit.name);
				return true;
			}
		}
		return field_2382.method_25402(mouseX, mouseY, button);
	}

	/**
	 * Any click inside the open menu is consumed, even between rows. row advances only for enabled
	 * options, mirroring renderMenu's packing; the last option does not advance it.
	 */
	private boolean handleMenuClick(double mouseX, double mouseY, int x, int y) {
		if (!menuOpen || !inside(mouseX, mouseY, x, y, 150, 90)) return false;
		ChatConfig config = ChatConfig.get();
		int row = 0;
		if (config.emojiButton && menuChoice(mouseX, mouseY, x, y, row++)) { picker = Picker.EMOJI; menuOpen = false; return true; }
		// The command option seeds the input with a slash, moves its cursor and focuses it.
		if (config.commandButton && menuChoice(mouseX, mouseY, x, y, row++)) { field_2382.method_1852("/"); field_2382.method_1872(false); field_2382.method_25365(true); menuOpen = false; return true; }
		if (config.itemShareButton && menuChoice(mouseX, mouseY, x, y, row++)) { picker = Picker.ITEM; menuOpen = false; return true; }
		if (config.partyInviteButton && menuChoice(mouseX, mouseY, x, y, row)) { picker = Picker.INVITE; menuOpen = false; return true; }
		return true;
	}

	/**
	 * Any click inside an open picker is consumed. Emoji and item slots are resolved here; player
	 * rows and the new-group button were already handled through buttonHits.
	 */
	private boolean handlePickerClick(double mouseX, double mouseY, int x, int y, int width) {
		if (picker == Picker.NONE || !inside(mouseX, mouseY, x, y, width, 148)) return false;
		if (picker == Picker.EMOJI) for (int i = 0; i < EMOJI.length; i++) {
			int ex = x + 8 + (i % 8) * 31, ey = y + 25 + (i / 8) * 31;
			// The chosen emoji is inserted at the input cursor and the picker closes.
			if (inside(mouseX, mouseY, ex, ey, 27, 27)) { method_25415(EMOJI[i], false); picker = Picker.NONE; return true; }
		} else if (picker == Picker.ITEM && field_22787 != null && field_22787.field_1724 != null) {
			int columns = itemColumns(width);
			int inventorySlots = Math.min(36, field_22787.field_1724.method_31548().method_5439());
			for (int i = 0; i < inventorySlots; i++) {
				int ix = x + 8 + (i % columns) * 25, iy = y + 25 + (i / columns) * 25;
				if (inside(mouseX, mouseY, ix, iy, 22, 22)) { shareItem(i); picker = Picker.NONE; return true; }
			}
		}
		return true;
	}

	/** Item grid columns for the picker width, between 8 and 12. */
	private static int itemColumns(int width) {
		// Example: a width of 300 gives 284 / 25 = 11 columns; 200 gives 7, raised to 8.
		return Math.max(8, Math.min(12, (width - 16) / 25));
	}

	/**
	 * Shares the item in a slot, ignoring empty slots. With server support only the slot index is
	 * sent; otherwise a plain chat line with the item's name goes out. Either way the view
	 * switches to Trade.
	 */
	private void shareItem(int slot) {
		if (field_22787 == null || field_22787.field_1724 == null || field_22787.field_1724.method_31548().method_5438(slot).method_7960()) return;
		if (ClientPlayNetworking.canSend(ShareItemPayload.ID)) ClientPlayNetworking.send(new ShareItemPayload(slot));
		else field_22787.field_1724.field_3944.method_45729("[Item] " + field_22787.field_1724.method_31548().method_5438(slot).method_7964().getString());
		activeChannel = "trade";
	}

	/**
	 * Closes the picker first; the invite command is sent only when the dungeonology mod is
	 * loaded, otherwise the player gets a notice.
	 */
	private void invite(String name) {
		picker = Picker.NONE;
		if (field_22787 == null || field_22787.field_1724 == null) return;
		if (!FabricLoader.getInstance().isModLoaded("garnovel_dungeonology")) field_22787.field_1724.method_7353(class_2561.method_43471("message.garnovel_chat.dungeonology_missing"), true);
		else field_22787.field_1724.field_3944.method_45730("dg invite " + name);
	}

	/**
	 * Sends the trimmed input by one of three routes. In naming mode it creates a group. Slash
	 * commands and the All, Announcements, Trade, Friends and invite channels go through normal
	 * chat, and plain text then switches the view to All. Other channels add the text to history,
	 * then send a /msg for DMs or a ChannelSend packet, so "hi" in Party becomes
	 * ChannelSend("party", "hi").
	 */
	private void sendCurrentMessage() {
		String message = field_2382.method_1882().trim();
		// Blank input or a missing player sends nothing and leaves the input as it is.
		if (message.isEmpty() || field_22787 == null || field_22787.field_1724 == null) return;
		if (namingGroup) {
			// Remember the known groups so the newly created one can be selected once it arrives.
			groupsBeforeCreate = new HashSet<>();
			for (ChatMessageStore.GroupInfo group : ChatMessageStore.groups()) groupsBeforeCreate.add(group.id());
			groupAction("create", "", message);
			stopGroupNaming();
		} else if (message.startsWith("/") || "all".equals(activeChannel) || "announcements".equals(activeChannel) || "trade".equals(activeChannel) || "friends".equals(activeChannel) || activeChannel.startsWith("invite:")) {
			method_44056(message, true);
			if (!message.startsWith("/")) activeChannel = "all";
		} else {
			field_22787.field_1705.method_1743().method_1803(message);
			if (activeChannel.startsWith("dm:")) field_22787.field_1724.field_3944.method_45730("msg " + dmName() + " " + message);
			else if (ClientPlayNetworking.canSend(ChatNet.ChannelSend.ID)) ClientPlayNetworking.send(new ChatNet.ChannelSend(activeChannel, message));
			else serverMissing();
		}
		// Every send path ends by jumping to the newest message and clearing and refocusing the
		// input.
		scrollOffset = 0; targetScrollOffset = 0; field_2382.method_1852(""); field_2382.method_25365(true);
	}

	/**
	 * Escape closes one layer at a time: naming mode first, then an open picker or menu, then the
	 * screen. Enter sends, Page Up/Down scroll by 80% of the viewport, and Up/Down step through
	 * sent-message history.
	 */
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		if (inputSuggestor().method_23924(keyCode, scanCode, modifiers)) return true;
		if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
			if (namingGroup) { stopGroupNaming(); field_2382.method_1852(""); }
			else if (picker != Picker.NONE || menuOpen) { picker = Picker.NONE; menuOpen = false; }
			else method_25419();
			return true;
		}
		if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { sendCurrentMessage(); return true; }
		// Example: a 200-pixel viewport pages by 160 pixels, clamped to [0, maximumScroll].
		if (keyCode == GLFW.GLFW_KEY_PAGE_UP || keyCode == GLFW.GLFW_KEY_PAGE_DOWN) { targetScrollOffset = Math.max(0.0F, Math.min(maximumScroll, targetScrollOffset + (keyCode == GLFW.GLFW_KEY_PAGE_UP ? messageViewportHeight * 0.8F : -messageViewportHeight * 0.8F))); return true; }
		if (keyCode == GLFW.GLFW_KEY_UP || keyCode == GLFW.GLFW_KEY_DOWN) { method_2114(keyCode == GLFW.GLFW_KEY_UP ? -1 : 1); return true; }
		return field_2382.method_25404(keyCode, scanCode, modifiers);
	}

	public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		// The suggestion list gets the scroll first, with the amount clamped to one step either
		// way.
		if (inputSuggestor().method_23921(Math.max(-1.0, Math.min(1.0, verticalAmount)))) return true;
		if (inside(mouseX, mouseY, messageViewportX, messageViewportY, messageViewportWidth, messageViewportHeight)) {
			// A fixed 38 px per notch regardless of the magnitude. Positive amounts move toward
			// older messages, and a zero amount does not move.
			targetScrollOffset = Math.max(0.0F, Math.min(maximumScroll, targetScrollOffset + (float) Math.signum(verticalAmount) * 38.0F));
			return true;
		}
		return false;
	}

	public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
		// While dragging the thumb, each move sets the scroll target from the pointer position.
		if (draggingScrollbar && button == 0) { setScrollFromMouse(mouseY); return true; }
		return field_2382.method_25403(mouseX, mouseY, button, deltaX, deltaY);
	}

	public boolean method_25406(double mouseX, double mouseY, int button) {
		// Releasing the left button ends a thumb drag.
		if (button == 0 && draggingScrollbar) { draggingScrollbar = false; return true; }
		return field_2382.method_25406(mouseX, mouseY, button);
	}
	/**
	 * Empty so nothing is drawn behind the panel; the panel draws its own background.
	 */
	public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {}
	public boolean method_25421() { return false; }
	/**
	 * The configured width times the UI scale, at least 280 and at most the screen width minus 24,
	 * though never below 280. Example: 360 × 1.5 = 540 on a 500-wide screen becomes 476.
	 */
	private int panelWidth() { return Math.min(Math.max(280, Math.round(ChatConfig.get().panelWidth * ChatConfig.get().uiScale)), Math.max(280, field_22789 - 24)); }
	/**
	 * A base height of 380 scaled by the UI scale, clamped the same way with a floor of 240.
	 */
	private int panelHeight() { return Math.min(Math.max(240, Math.round(380.0F * ChatConfig.get().uiScale)), Math.max(240, field_22790 - 24)); }
	/**
	 * A right anchor keeps a 12-pixel margin from the right edge; any other anchor keeps 12 from
	 * the left.
	 */
	private int panelX() { return ChatConfig.get().anchor.endsWith("RIGHT") ? field_22789 - panelWidth() - 12 : 12; }
	private int panelY() { return ChatConfig.get().anchor.startsWith("TOP") ? 12 : field_22790 - panelHeight() - 12; }
	/**
	 * Half-open bounds: the left and top edges count as inside, the right and bottom edges do not.
	 */
	private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) { return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height; }
	/**
	 * Same box as the highlight drawn by menuRow.
	 */
	private static boolean menuChoice(double mouseX, double mouseY, int x, int y, int row) { return inside(mouseX, mouseY, x + 3, y + 3 + row * 21, 144, 19); }
	/**
	 * A narrow rail below 420 pixels of panel width.
	 */
	private int channelWidth(int width) { return width < 420 ? 82 : 112; }
	/**
	 * Centres the thumb on the pointer and maps its position to a scroll target; the top of the
	 * track means the oldest messages. Example: viewport top 40, thumb 100, track 100, pointer at
	 * 140 gives (90 − 40) / 100 = 0.5, half of maximumScroll. The minimum track of 1 avoids a
	 * division by zero.
	 */
	private void setScrollFromMouse(double mouseY) { int track = Math.max(1, messageViewportHeight - scrollbarThumbHeight); float thumb = (float) mouseY - scrollbarThumbHeight / 2.0F; float clamped = Math.max(0.0F, Math.min(1.0F, (thumb - messageViewportY) / track)); targetScrollOffset = (1.0F - clamped) * maximumScroll; }
	/**
	 * The suggestion helper is reached through the accessor mixin; the cast goes through Object so
	 * the compiler allows it.
	 */
	private class_4717 inputSuggestor() { return ((ChatScreenAccessor) (Object) this).garnovelChat$getInputSuggestor(); }
	private class_2583 styleAt(double mouseX, double mouseY) {
		// Scans the most recently drawn text first and returns the style at the pointer's
		// horizontal offset within that line, or null when no text is under it.
		for (int i = textHits.size() - 1; i >= 0; i--) { TextHit hit = textHits.get(i); if (inside(mouseX, mouseY, hit.x, hit.y, hit.width, hit.height)) return field_22793.method_27527().method_30876(hit.line, (int) mouseX - hit.x); }
		return null;
	}
	/**
	 * Cubic ease-out: fast at first, slowing to rest at 1. Example: 0.5 becomes 0.875.
	 */
	private static float easeOut(float value) { float inverse = 1.0F - value; return 1.0F - inverse * inverse * inverse; }

	/**
	 * The floating picker in use; NONE means none is open.
	 */
	private enum Picker { NONE, EMOJI, ITEM, INVITE, ADD, GROUP_INVITE, FRIEND_ADD }
	/**
	 * One rail row: a non-null avatar UUID draws a head, otherwise the marker text is drawn.
	 */
	@Environment(EnvType.CLIENT) private record ChannelEntry(String id, class_2561 label, UUID avatar, String marker) {}
	/**
	 * A clickable rectangle and the action its click runs.
	 */
	@Environment(EnvType.CLIENT) private record ButtonHit(int x, int y, int width, int height, Runnable action) {}
	@Environment(EnvType.CLIENT) private record ChannelHit(int x, int y, int width, int height, String id) {}
	@Environment(EnvType.CLIENT) private record TextHit(int x, int y, int width, int height, class_5481 line) {}
	@Environment(EnvType.CLIENT) private record AvatarHit(int x, int y, int size, String name) {}
}

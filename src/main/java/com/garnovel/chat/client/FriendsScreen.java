/*
 * Shows the friends list kept by LocalFriends and lets the player queue new requests by name or
 * remove entries. Rendering lists pending requests first, then friends ordered by last seen. Each
 * frame it rebuilds rowBoxes and rowActions in step, so a click in the mouse handler runs the
 * action for whatever row was last drawn under the pointer. The scroll offset is only floored at 0
 * by the wheel handler and gets its upper bound while rendering. A static hook adds a button that
 * opens this screen to the title screen.
 */
package com.garnovel.chat.client;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_7919;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class FriendsScreen extends class_437 {
	private static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	/**
	 * Row pitch. Row backgrounds are ROW − 2 tall, which leaves a 2-pixel gap between rows.
	 */
	private static final int ROW = 24;
	private static final int LINE = 0xFF6FB8C8;
	private static final int DIM = 0xFF9AA7AE;
	private static final int DANGER = 0xFFE06A5A;

	private final class_437 parent;
	private class_342 name;
	/**
	 * Result text of the last add, drawn at the bottom; starts empty.
	 */
	private class_2561 status = class_2561.method_43473();
	/**
	 * Index of the first entry shown, across pending and friends combined.
	 */
	private int scroll;

	private int x0;
	private int w;
	private int listTop;
	private int rows;
	/**
	 * Parallel lists: entry i of rowBoxes is {x, y, width, height} of the remove box whose action
	 * is entry i of rowActions.
	 */
	private final List<Runnable> rowActions = new ArrayList<>();
	private final List<int[]> rowBoxes = new ArrayList<>();

	public FriendsScreen(class_437 parent) {
		super(class_2561.method_43471("screen.garnovel_chat.friends.local_title"));
		this.parent = parent;
	}

	/** Adds a friends button to the title screen: a full-width one when "svr_menus" is loaded, otherwise a small star button. */
	public static void registerTitleButton() {
		// The callback runs after every screen's init but only acts on the title screen. Both
		// button variants open this screen with the title screen as its parent, so closing returns
		// there.
		ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
			if (!(screen instanceof class_442)) {
				return;
			}
			int y = height / 4 + 48;
			class_2561 label = class_2561.method_43471("screen.garnovel_chat.friends.local_title");
			class_4185 button = FabricLoader.getInstance().isModLoaded("svr_menus")
					? class_4185.method_46430(label, b -> client.method_1507(new FriendsScreen(screen)))
							.method_46434(width / 2 - 100, y + 50, 200, 20).method_46431()
					: class_4185.method_46430(class_2561.method_43470("★"), b -> client.method_1507(new FriendsScreen(screen)))
							.method_46434(width / 2 - 124, y + 24, 20, 20)
							.method_46436(class_7919.method_47407(label)).method_46431();
			Screens.getButtons(screen).add(button);
		});
	}

	@Override
	protected void method_25426() {
		// The panel is at most 420 wide and keeps 8 pixels of margin on narrow windows; width 300
		// gives w = 284 and x0 = 8.
		w = Math.min(field_22789 - 16, 420);
		x0 = (field_22789 - w) / 2;
		listTop = 34;
		// Fits as many rows as the space below listTop allows, keeping 40 pixels for the footer,
		// with at least 3. Height 240 gives (240 − 34 − 40) / 24 = 6 rows and footY = 34 + 144 + 8
		// = 186.
		rows = Math.max(3, (field_22790 - listTop - 40) / ROW);
		int footY = listTop + rows * ROW + 8;
		name = new class_342(field_22793, x0, footY, Math.min(160, w / 2), 20,
				class_2561.method_43471("screen.garnovel_chat.friends.local_add_hint"));
		name.method_1880(16);
		// Allows an empty field while typing. LocalFriends.queue still requires 1 to 16 such
		// characters.
		name.method_1890(v -> v.matches("[A-Za-z0-9_]{0,16}"));
		name.method_47404(class_2561.method_43471("screen.garnovel_chat.friends.local_add_hint").method_27692(class_124.field_1063));
		method_37063(name);
		int bx = x0 + name.method_25368() + 6;
		// Add and Done split the width left after the field, with 6-pixel gaps. For w = 420 and a
		// 160-wide field, bx = x0 + 166 and bw = (420 − 166 − 6) / 2 = 124.
		int bw = (x0 + w - bx - 6) / 2;
		method_37063(class_4185.method_46430(class_2561.method_43471("screen.garnovel_chat.friends.add"), b -> add())
				.method_46434(bx, footY, bw, 20).method_46431());
		method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), b -> method_25419())
				.method_46434(bx + bw + 6, footY, bw, 20).method_46431());
	}

	private void add() {
		String v = name.method_1882().trim();
		if (v.isEmpty()) {
			return;
		}
		// queue returns false for a malformed name or one already listed as a friend or pending,
		// and that case shows the failure text in red. The field is cleared either way.
		status = LocalFriends.queue(v)
				? class_2561.method_43469("screen.garnovel_chat.friends.local_queued", v)
				: class_2561.method_43469("screen.garnovel_chat.friends.local_queue_failed", v)
						.method_27692(class_124.field_1061);
		name.method_1852("");
	}

	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		// Enter in the name field adds the name and consumes the key instead of passing it to the
		// default handling.
		if (name.method_25370() && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)) {
			add();
			return true;
		}
		return super.method_25404(keyCode, scanCode, modifiers);
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		super.method_25394(context, mouseX, mouseY, delta);
		context.method_51439(field_22793, field_22785, x0, 12, 0xFFFFFFFF, false);
		class_2561 hint = class_2561.method_43471("screen.garnovel_chat.friends.local_hint");
		// The hint is cut to whatever width is left after the title plus a 12-pixel gap.
		context.method_51439(field_22793, class_2561.method_43470(field_22793.method_27523(
				hint.getString(), w - field_22793.method_27525(field_22785) - 12)),
				x0 + field_22793.method_27525(field_22785) + 12, 12, DIM, false);
		context.method_25294(x0, listTop - 10, x0 + w, listTop - 9, LINE);

		List<Map.Entry<String, LocalFriends.Friend>> friends = LocalFriends.friends();
		List<String> pending = LocalFriends.pending();
		int total = pending.size() + friends.size();
		// The largest start is total − rows, and a list shorter than the view clamps to 0. For
		// example, 10 entries in 6 rows allow a scroll of at most 4.
		scroll = Math.max(0, Math.min(scroll, total - rows));
		// Cleared every frame so boxes from rows no longer drawn can't be clicked.
		rowActions.clear();
		rowBoxes.clear();
		if (total == 0) {
			context.method_27534(field_22793, class_2561.method_43471("screen.garnovel_chat.friends.local_empty"),
					field_22789 / 2, listTop + 20, DIM);
		}

		for (int i = 0; i < rows && scroll + i < total; i++) {
			int index = scroll + i;
			int y = listTop + i * ROW;
			// Alternate rows differ only in the top byte, 0x40 or 0x30.
			context.method_25294(x0, y, x0 + w, y + ROW - 2, (i % 2 == 0 ? 0x40 : 0x30) << 24 | 0x263038);

			String who;
			class_2561 line;
			Runnable remove;
			// Indices below pending.size() are pending requests; the rest map onto friends offset
			// by that size.
			if (index < pending.size()) {
				who = pending.get(index);
				line = class_2561.method_43471("screen.garnovel_chat.friends.local_pending").method_27692(class_124.field_1065);
				remove = () -> LocalFriends.cancel(who);
			} else {
				LocalFriends.Friend f = friends.get(index - pending.size()).getValue();
				who = f.name;
				// A lastSeen of 0 or less means never seen; otherwise the date and the place it
				// was recorded are shown.
				line = f.lastSeen <= 0
						? class_2561.method_43471("screen.garnovel_chat.friends.local_never")
						: class_2561.method_43469("screen.garnovel_chat.friends.local_seen", DATE.format(new Date(f.lastSeen)), f.where);
				remove = () -> LocalFriends.remove(who);
			}

			context.method_25294(x0 + 4, y + 3, x0 + 20, y + 19, 0xFF33424C);
			context.method_25300(field_22793, who.substring(0, 1).toUpperCase(), x0 + 12, y + 7, 0xFFFFFFFF);
			context.method_51433(field_22793, who, x0 + 26, y + 3, 0xFFFFFFFF, false);
			// The second line is cut to w − 60 and keeps the style of the untruncated text.
			context.method_51439(field_22793, class_2561.method_43470(field_22793.method_27523(
					line.getString(), w - 60)).method_10862(line.method_10866()), x0 + 26, y + 13, DIM, false);

			int rx = x0 + w - 18;
			// The hover test uses the same 14-pixel square that is recorded for clicks below.
			boolean over = mouseX >= rx && mouseX < rx + 14 && mouseY >= y + 4 && mouseY < y + 18;
			context.method_25294(rx, y + 4, rx + 14, y + 18, over ? DANGER : 0x60000000);
			context.method_25300(field_22793, "×", rx + 7, y + 7, 0xFFFFFFFF);
			rowBoxes.add(new int[] {rx, y + 4, 14, 14});
			rowActions.add(remove);
		}

		// Truncated to the panel width, keeping the status style such as the red failure colour.
		context.method_51439(field_22793, class_2561.method_43470(field_22793.method_27523(status.getString(), w))
				.method_10862(status.method_10866()), x0, field_22790 - 12, DIM, false);
	}

	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		// Widgets get the click first; only unhandled clicks are checked against the row boxes.
		if (super.method_25402(mouseX, mouseY, button)) {
			return true;
		}
		for (int i = 0; i < rowBoxes.size(); i++) {
			int[] box = rowBoxes.get(i);
			if (mouseX >= box[0] && mouseX < box[0] + box[2] && mouseY >= box[1] && mouseY < box[1] + box[3]) {
				rowActions.get(i).run();
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
		// Each wheel step moves one row whatever its size. Scrolling up lowers the offset, and the
		// upper bound is applied on the next render.
		scroll = Math.max(0, scroll - (int) Math.signum(vertical));
		return true;
	}

	@Override
	public void method_25419() {
		// Nothing is saved here, because LocalFriends writes its file on each change.
		if (field_22787 != null) {
			field_22787.method_1507(parent);
		}
	}
}

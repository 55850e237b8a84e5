package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's Screen: one list of child widgets, focus, mouse and key input. */
public abstract class class_437 {
	public final class_2561 field_22785;
	protected class_310 field_22787;
	public int field_22789;
	public int field_22790;
	protected class_327 field_22793;
	private final List<class_339> children = new ArrayList<>();
	private class_339 focused;

	protected class_437(class_2561 title) {
		this.field_22785 = title;
	}

	/** Called by setScreen: sets the size, clears the children and runs init. */
	public final void init(class_310 client, int width, int height) {
		this.field_22787 = client;
		this.field_22793 = client.field_1772;
		this.field_22789 = width;
		this.field_22790 = height;
		children.clear();
		focused = null;
		method_25426();
	}

	protected void method_25426() {
	}

	public List<class_339> children() {
		return children;
	}

	protected <T extends class_339> T method_37063(T widget) {
		children.add(widget);
		return widget;
	}

	protected void setFocused(class_339 widget) {
		if (focused != null && focused != widget) focused.method_25365(false);
		focused = widget;
		if (widget != null) widget.method_25365(true);
	}

	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		method_25420(context, mouseX, mouseY, delta);
		for (class_339 child : List.copyOf(children)) child.method_25394(context, mouseX, mouseY, delta);
	}

	public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
		context.method_25296(0, 0, field_22789, field_22790, 0xC0101010, 0xD0101010);
	}

	public boolean method_25421() {
		return true;
	}

	public boolean shouldCloseOnEsc() {
		return true;
	}

	public void method_25419() {
		field_22787.method_1507(null);
	}

	/** The first child under the mouse that takes the click gets the focus. */
	public boolean method_25402(double mouseX, double mouseY, int button) {
		for (class_339 child : List.copyOf(children)) {
			if (child.method_25402(mouseX, mouseY, button)) {
				setFocused(child);
				return true;
			}
		}
		return false;
	}

	public boolean method_25406(double mouseX, double mouseY, int button) {
		return focused != null && focused.method_25406(mouseX, mouseY, button);
	}

	public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
		return focused != null && focused.method_25403(mouseX, mouseY, button, deltaX, deltaY);
	}

	public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		for (class_339 child : children)
			if (child.isMouseOver(mouseX, mouseY) && child.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)) return true;
		return false;
	}

	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		// Tab and the arrow keys do not move focus between children here, as they do in the game;
		// they go to the focused child.
		if (keyCode == 256 && shouldCloseOnEsc()) {
			method_25419();
			return true;
		}
		return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
	}

	public boolean method_25400(char chr, int modifiers) {
		return focused != null && focused.method_25400(chr, modifiers);
	}

	public void method_25415(String text, boolean override) {
	}

	/** A RUN_COMMAND click event runs its command as the local player. */
	public boolean method_25430(class_2583 style) {
		class_2558 click = style == null ? null : style.method_10970();
		// Only RUN_COMMAND is acted on; SUGGEST_COMMAND, OPEN_URL, COPY_TO_CLIPBOARD and the other
		// actions the game handles return false.
		if (click == null || click.action() != class_2558.class_2559.field_11750) return false;
		String command = click.value();
		if (command.startsWith("/")) field_22787.field_1724.field_3944.method_45730(command.substring(1));
		else field_22787.field_1724.field_3944.method_45729(command);
		return true;
	}
}

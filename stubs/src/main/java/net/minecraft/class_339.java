package net.minecraft;

/** Stand-in for Minecraft's ClickableWidget: a box with a message that can be focused and clicked. */
public abstract class class_339 {
	protected int x;
	protected int y;
	protected int width;
	protected int height;
	protected class_2561 message;
	protected class_7919 tooltip;
	private boolean focused;

	protected class_339(int x, int y, int width, int height, class_2561 message) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.message = message;
	}

	public int method_46426() {
		return x;
	}

	public int method_46427() {
		return y;
	}

	public int method_25368() {
		return width;
	}

	public void method_46421(int x) {
		this.x = x;
	}

	public void method_46419(int y) {
		this.y = y;
	}

	public void method_25358(int width) {
		this.width = width;
	}

	public class_2561 getMessage() {
		return message;
	}

	public void method_25355(class_2561 message) {
		this.message = message;
	}

	public boolean method_25370() {
		return focused;
	}

	public void method_25365(boolean focused) {
		this.focused = focused;
	}

	public boolean isMouseOver(double mouseX, double mouseY) {
		return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
	}

	public abstract void method_25394(class_332 context, int mouseX, int mouseY, float delta);

	public boolean method_25402(double mouseX, double mouseY, int button) {
		// There is no active or visible flag and no click sound: any left click inside the box
		// presses, where the game skips inactive or hidden widgets and plays a sound.
		if (button != 0 || !isMouseOver(mouseX, mouseY)) return false;
		onPress();
		return true;
	}

	protected void onPress() {
	}

	public boolean method_25406(double mouseX, double mouseY, int button) {
		return false;
	}

	public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
		return false;
	}

	public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		return false;
	}

	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		return false;
	}

	public boolean method_25400(char chr, int modifiers) {
		return false;
	}
}

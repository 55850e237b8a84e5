package net.minecraft;

import java.util.List;

/** Stand-in for Minecraft's ButtonWidget: runs its action when clicked, shows its tooltip when hovered. */
public class class_4185 extends class_339 {
	private final PressAction onPress;

	private class_4185(int x, int y, int width, int height, class_2561 message, PressAction onPress) {
		super(x, y, width, height, message);
		this.onPress = onPress;
	}

	public static Builder method_46430(class_2561 message, PressAction onPress) {
		return new Builder(message, onPress);
	}

	/**
	 * Enter or Space on a focused button does nothing, as no key handler is overridden; the game's
	 * button presses on those keys.
	 */
	@Override
	protected void onPress() {
		onPress.onPress(this);
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		boolean hovered = isMouseOver(mouseX, mouseY);
		context.method_25294(x, y, x + width, y + height, hovered ? 0xFFA0A0A0 : 0xFF000000);
		context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, hovered ? 0xFF5A6E9A : 0xFF505050);
		class_327 font = class_310.method_1551().field_1772;
		context.method_27534(font, message, x + width / 2, y + (height - 8) / 2, 0xFFFFFFFF);
		if (hovered && tooltip != null) context.tooltip(font, List.of(tooltip.text()), mouseX, mouseY);
	}

	public interface PressAction {
		void onPress(class_4185 button);
	}

	public static final class Builder {
		private final class_2561 message;
		private final PressAction onPress;
		private int x, y, width = 150, height = 20;
		private class_7919 tooltip;

		private Builder(class_2561 message, PressAction onPress) {
			this.message = message;
			this.onPress = onPress;
		}

		public Builder method_46434(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			return this;
		}

		public Builder method_46436(class_7919 tooltip) {
			this.tooltip = tooltip;
			return this;
		}

		public class_4185 method_46431() {
			class_4185 button = new class_4185(x, y, width, height, message, onPress);
			button.tooltip = tooltip;
			return button;
		}
	}
}

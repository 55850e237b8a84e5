package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Predicate;

/** Stand-in for Minecraft's TextFieldWidget; the cursor stands at the end of the text. */
public class class_342 extends class_339 {
	private final class_327 font;
	private String text = "";
	private int maxLength = 32;
	private Predicate<String> predicate = value -> true;
	private Consumer<String> changedListener;
	private class_2561 placeholder;
	private boolean drawsBackground = true;

	public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
		super(x, y, width, height, message);
		this.font = font;
	}

	public void method_1880(int maxLength) {
		this.maxLength = maxLength;
		if (text.length() > maxLength) set(text.substring(0, maxLength));
	}

	public void method_1852(String value) {
		if (predicate.test(value)) set(value.length() > maxLength ? value.substring(0, maxLength) : value);
	}

	public String method_1882() {
		return text;
	}

	public void method_1863(Consumer<String> listener) {
		this.changedListener = listener;
	}

	public void method_1890(Predicate<String> predicate) {
		this.predicate = predicate;
	}

	public void method_47404(class_2561 placeholder) {
		this.placeholder = placeholder;
	}

	public void method_1858(boolean drawsBackground) {
		this.drawsBackground = drawsBackground;
	}

	public void method_1872(boolean shiftKeyPressed) {
		// the cursor always stands at the end
	}

	/** Inserts at the cursor, within the max length, when the predicate allows the result. */
	public void write(String insert) {
		String next = text + insert;
		if (next.length() > maxLength) next = next.substring(0, maxLength);
		if (predicate.test(next)) set(next);
	}

	private void set(String value) {
		text = value;
		if (changedListener != null) changedListener.accept(value);
	}

	@Override
	public boolean method_25400(char chr, int modifiers) {
		if (!method_25370() || chr < ' ' || chr == 127 || chr == '\u00A7') return false;
		write(String.valueOf(chr));
		return true;
	}

	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		// Backspace is the only key handled; arrows, Delete, Home, End and the Ctrl shortcuts the
		// game's field handles return false here.
		if (!method_25370() || keyCode != 259) return false;
		if (!text.isEmpty()) {
			String next = text.substring(0, text.offsetByCodePoints(text.length(), -1));
			if (predicate.test(next)) set(next);
		}
		return true;
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		int textX = x, textY = y + (height - 8) / 2, room = width;
		if (drawsBackground) {
			context.method_25294(x - 1, y - 1, x + width + 1, y + height + 1, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
			context.method_25294(x, y, x + width, y + height, 0xFF000000);
			textX += 4;
			room -= 8;
		}
		String shown = text;
		while (font.method_1727(shown + "_") > room && !shown.isEmpty()) shown = shown.substring(shown.offsetByCodePoints(0, 1));
		if (text.isEmpty() && placeholder != null) context.method_51439(font, placeholder, textX, textY, 0xFF808080, false);
		int end = context.method_51433(font, shown, textX, textY, 0xFFE0E0E0, true);
		// The cursor is drawn steadily while focused, where the game blinks it.
		if (method_25370()) context.method_51433(font, "_", text.isEmpty() ? textX : end, textY, 0xFFE0E0E0, true);
	}
}

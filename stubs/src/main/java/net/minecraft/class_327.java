package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's TextRenderer: 6 px a character, 9 px a line. */
public class class_327 {
	public static final int CHAR_WIDTH = 6;

	public int method_1727(String text) {
		return text.codePointCount(0, text.length()) * CHAR_WIDTH;
	}

	public int method_27525(class_2561 text) {
		return method_1727(text.getString());
	}

	public int method_30880(class_5481 line) {
		return line.length() * CHAR_WIDTH;
	}

	public String method_27523(String text, int width) {
		int chars = Math.max(0, width / CHAR_WIDTH);
		return text.codePointCount(0, text.length()) <= chars ? text : text.substring(0, text.offsetByCodePoints(0, chars));
	}

	/** The whole text as one line. */
	public class_5481 line(class_2561 text) {
		List<class_5481.Run> runs = new ArrayList<>();
		text.visit(class_2583.field_24360, (part, style) -> runs.add(new class_5481.Run(part, style)));
		return new class_5481(runs);
	}

	/** Breaks at spaces where it can, at the width where it must, and at every newline; each part keeps its style. */
	public List<class_5481> method_1728(class_2561 text, int width) {
		int max = Math.max(1, width / CHAR_WIDTH);
		List<Integer> chars = new ArrayList<>();
		List<class_2583> styles = new ArrayList<>();
		text.visit(class_2583.field_24360, (part, style) -> part.codePoints().forEach(c -> {
			chars.add(c);
			styles.add(style);
		}));
		List<class_5481> lines = new ArrayList<>();
		int start = 0;
		while (start < chars.size()) {
			int end = start, space = -1;
			while (end < chars.size() && end - start < max && chars.get(end) != '\n') {
				if (chars.get(end) == ' ') space = end;
				end++;
			}
			int next = end;
			if (end < chars.size() && (chars.get(end) == '\n' || chars.get(end) == ' ')) next = end + 1;
			else if (end < chars.size() && space > start) next = (end = space) + 1;
			List<class_5481.Run> runs = new ArrayList<>();
			for (int i = start; i < end; i++) {
				String c = new String(Character.toChars(chars.get(i)));
				if (!runs.isEmpty() && runs.get(runs.size() - 1).style() == styles.get(i)) {
					class_5481.Run last = runs.remove(runs.size() - 1);
					runs.add(new class_5481.Run(last.text() + c, last.style()));
				} else {
					runs.add(new class_5481.Run(c, styles.get(i)));
				}
			}
			lines.add(new class_5481(runs));
			start = next;
		}
		if (lines.isEmpty()) lines.add(new class_5481(List.of()));
		return lines;
	}

	public TextHandler method_27527() {
		return new TextHandler();
	}

	public static final class TextHandler {
		/** The style of the character at x pixels from the line's left edge, or null past its end. */
		public class_2583 method_30876(class_5481 line, int x) {
			if (x < 0) return null;
			int index = x / CHAR_WIDTH;
			for (class_5481.Run run : line.runs()) {
				int length = run.text().codePointCount(0, run.text().length());
				if (index < length) return run.style();
				index -= length;
			}
			return null;
		}
	}
}

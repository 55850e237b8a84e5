package net.minecraft;

import java.util.List;

/** Stand-in for Minecraft's OrderedText: one line as runs of text, each with its style. */
public record class_5481(List<Run> runs) {
	public record Run(String text, class_2583 style) {
	}

	public int length() {
		int length = 0;
		for (Run run : runs) length += run.text.codePointCount(0, run.text.length());
		return length;
	}
}

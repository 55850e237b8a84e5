package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

/** Stand-in for brigadier's string arguments: one word, or the rest of the line. */
public final class StringArgumentType implements ArgumentType<String> {
	private final boolean greedy;

	private StringArgumentType(boolean greedy) {
		this.greedy = greedy;
	}

	public static StringArgumentType word() {
		return new StringArgumentType(false);
	}

	public static StringArgumentType greedyString() {
		return new StringArgumentType(true);
	}

	public static String getString(CommandContext<?> context, String name) {
		return context.getArgument(name, String.class);
	}

	@Override
	public int length(String rest) {
		int space = rest.indexOf(' ');
		// word() runs to the next space; Brigadier's word stops at characters outside 0-9, A-Z,
		// a-z and _-.+
		return greedy || space < 0 ? rest.length() : space;
	}
}

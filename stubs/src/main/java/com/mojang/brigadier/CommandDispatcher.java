/*
 * Takes at each level the first child that matches, with no backtracking and no requires check,
 * where Brigadier tries every matching branch.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Stand-in for brigadier's dispatcher: parses a command along the registered tree, runs it, and completes it. */
public class CommandDispatcher<S> {
	private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

	public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
		// A second registration under the same literal adds another root that execute never
		// reaches, where Brigadier merges it and returns the built node.
		roots.add(command);
		return command;
	}

	public int execute(String input, S source) throws CommandSyntaxException {
		Map<String, Object> arguments = new HashMap<>();
		List<ArgumentBuilder<S, ?>> children = roots;
		ArgumentBuilder<S, ?> node = null;
		String rest = input;
		while (!rest.isEmpty()) {
			ArgumentBuilder<S, ?> next = null;
			int used = 0;
			for (ArgumentBuilder<S, ?> child : children) {
				used = child.match(rest);
				if (used > 0) {
					next = child;
					break;
				}
			}
			if (next == null) throw new CommandSyntaxException("Unknown or incomplete command, see below for error: " + input);
			if (next.type() != null) arguments.put(next.name(), rest.substring(0, used));
			node = next;
			children = next.children();
			rest = rest.substring(used).startsWith(" ") ? rest.substring(used + 1) : rest.substring(used);
		}
		if (node == null || node.command() == null) throw new CommandSyntaxException("Unknown or incomplete command, see below for error: " + input);
		return node.command().run(new CommandContext<>(source, arguments));
	}

	/** The completions for the last word of a partly typed command. */
	public List<String> complete(String input, S source) {
		Map<String, Object> arguments = new HashMap<>();
		List<ArgumentBuilder<S, ?>> children = roots;
		int start = 0;
		while (input.indexOf(' ', start) >= 0) {
			String rest = input.substring(start);
			ArgumentBuilder<S, ?> next = null;
			int used = 0;
			for (ArgumentBuilder<S, ?> child : children) {
				used = child.match(rest);
				if (used > 0 && used < rest.length() && rest.charAt(used) == ' ') {
					next = child;
					break;
				}
			}
			if (next == null) return List.of();
			if (next.type() != null) arguments.put(next.name(), rest.substring(0, used));
			children = next.children();
			start += used + 1;
		}
		String partial = input.substring(start).toLowerCase(Locale.ROOT);
		List<String> result = new ArrayList<>();
		for (ArgumentBuilder<S, ?> child : children) {
			if (child.type() == null) {
				if (child.name().toLowerCase(Locale.ROOT).startsWith(partial)) result.add(child.name());
			} else if (child.suggestions() != null) {
				try {
					result.addAll(child.suggestions().getSuggestions(new CommandContext<>(source, arguments),
							new SuggestionsBuilder(input, start)).join().getList());
				} catch (CommandSyntaxException ignored) {
					// no suggestions for a source that cannot run the command
				}
			}
		}
		return result;
	}
}

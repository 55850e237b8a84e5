package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for brigadier's builders; a built node is the builder itself. */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
	private final String name;
	private final ArgumentType<?> type;
	private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
	private Command<S> command;
	protected SuggestionProvider<S> suggestions;

	protected ArgumentBuilder(String name, ArgumentType<?> type) {
		this.name = name;
		this.type = type;
	}

	protected abstract T getThis();

	public T then(ArgumentBuilder<S, ?> child) {
		// A child whose name repeats an earlier one is kept beside it, where Brigadier merges the
		// two into one node.
		children.add(child);
		return getThis();
	}

	public T executes(Command<S> command) {
		this.command = command;
		return getThis();
	}

	public String name() {
		return name;
	}

	public ArgumentType<?> type() {
		return type;
	}

	public List<ArgumentBuilder<S, ?>> children() {
		return children;
	}

	public Command<S> command() {
		return command;
	}

	public SuggestionProvider<S> suggestions() {
		return suggestions;
	}

	/** How many characters of the input this node takes, 0 when it does not match. */
	public int match(String rest) {
		if (type != null) return type.length(rest);
		return rest.equals(name) || rest.startsWith(name + " ") ? name.length() : 0;
	}
}

package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

/** Stand-in for brigadier's argument node. */
public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
	private RequiredArgumentBuilder(String name, ArgumentType<T> type) {
		super(name, type);
	}

	public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, ArgumentType<T> type) {
		return new RequiredArgumentBuilder<>(name, type);
	}

	public RequiredArgumentBuilder<S, T> suggests(SuggestionProvider<S> provider) {
		this.suggestions = provider;
		return this;
	}

	@Override
	protected RequiredArgumentBuilder<S, T> getThis() {
		return this;
	}
}

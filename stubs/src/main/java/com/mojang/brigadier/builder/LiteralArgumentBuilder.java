package com.mojang.brigadier.builder;

/** Stand-in for brigadier's literal node. */
public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
	/**
	 * Brigadier's literal builder also has getLiteral(), which this lacks.
	 */
	protected LiteralArgumentBuilder(String literal) {
		super(literal, null);
	}

	public static <S> LiteralArgumentBuilder<S> literal(String name) {
		return new LiteralArgumentBuilder<>(name);
	}

	@Override
	protected LiteralArgumentBuilder<S> getThis() {
		return this;
	}
}

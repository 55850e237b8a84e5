package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

/** Stand-in for brigadier's suggestions builder: what is typed of the word, and the texts suggested for it. */
public class SuggestionsBuilder {
	private final String remaining;
	private final List<String> result = new ArrayList<>();

	public SuggestionsBuilder(String input, int start) {
		this.remaining = input.substring(start);
	}

	public String getRemainingLowerCase() {
		return remaining.toLowerCase(Locale.ROOT);
	}

	public SuggestionsBuilder suggest(String text) {
		if (!text.equals(remaining)) result.add(text);
		return this;
	}

	public Suggestions build() {
		return new Suggestions(result);
	}

	public CompletableFuture<Suggestions> buildFuture() {
		return CompletableFuture.completedFuture(build());
	}
}

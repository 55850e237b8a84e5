package net.minecraft;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

/** Stand-in for Minecraft's CommandSource suggestion helper. */
public interface class_2172 {
	/** Keeps the candidates that start with what is typed, ignoring case. */
	static CompletableFuture<Suggestions> method_9265(Iterable<String> candidates, SuggestionsBuilder builder) {
		String typed = builder.getRemainingLowerCase();
		for (String candidate : candidates) if (candidate.toLowerCase(Locale.ROOT).startsWith(typed)) builder.suggest(candidate);
		return builder.buildFuture();
	}
}

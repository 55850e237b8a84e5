package com.mojang.brigadier.arguments;

/** Stand-in for brigadier's argument type: how much of the remaining input an argument takes. */
public interface ArgumentType<T> {
	int length(String rest);
}

package com.mojang.brigadier.exceptions;

/** Stand-in for brigadier's parse and run failure. */
public class CommandSyntaxException extends Exception {
	public CommandSyntaxException(String message) {
		super(message);
	}
}

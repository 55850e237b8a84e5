package net.minecraft;

/** Stand-in for Minecraft's Identifier. */
public record class_2960(String namespace, String path) {
	/**
	 * Unlike Minecraft's, no characters are rejected here.
	 */
	public static class_2960 method_60655(String namespace, String path) {
		return new class_2960(namespace, path);
	}

	@Override
	public String toString() {
		return namespace + ":" + path;
	}
}

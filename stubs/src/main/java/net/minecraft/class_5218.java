package net.minecraft;

/** Stand-in for Minecraft's WorldSavePath. */
public final class class_5218 {
	/**
	 * Minecraft's ROOT holds "." rather than this value.
	 */
	public static final class_5218 field_24188 = new class_5218(""); // ROOT
	private final String relative;

	private class_5218(String relative) {
		this.relative = relative;
	}

	public String relative() {
		return relative;
	}
}

package net.minecraft;

/** Stand-in for Minecraft's Formatting: the colors the mod uses, with vanilla's values. */
public enum class_124 {
	field_1054(0xFFFF55), // YELLOW
	field_1060(0x55FF55), // GREEN
	field_1061(0xFF5555), // RED
	field_1063(0x555555), // DARK_GRAY
	field_1065(0xFFAA00), // GOLD
	field_1068(0xFFFFFF), // WHITE
	field_1075(0x55FFFF), // AQUA
	field_1080(0xAAAAAA); // GRAY

	private final int rgb;

	class_124(int rgb) {
		this.rgb = rgb;
	}

	public int rgb() {
		return rgb;
	}
}

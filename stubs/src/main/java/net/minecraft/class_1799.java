package net.minecraft;

import java.util.Locale;

/** Stand-in for Minecraft's ItemStack: an item id and a count. */
public final class class_1799 {
	public static final class_1799 field_8037 = new class_1799("air", 0); // EMPTY
	private final String item;
	private final int count;

	public class_1799(String item, int count) {
		this.item = item;
		this.count = count;
	}

	public boolean method_7960() {
		return count <= 0 || "air".equals(item);
	}

	/** The item's name: "diamond_sword" gives "Diamond Sword". */
	public class_2561 method_7964() {
		// Always a literal here; Minecraft gives the item's translated name or its custom name.
		StringBuilder name = new StringBuilder();
		for (String word : item.split("_")) {
			if (word.isEmpty()) continue;
			if (name.length() > 0) name.append(' ');
			name.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
		}
		return class_2561.method_43470(name.toString());
	}

	public class_1799 method_7972() {
		return new class_1799(item, count);
	}

	public String item() {
		return item;
	}

	public int count() {
		return count;
	}
}

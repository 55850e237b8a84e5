package net.minecraft;

import java.util.Arrays;

/** Stand-in for Minecraft's player inventory: 41 slots, the first 36 of them main. */
public final class PlayerInventory {
	private final class_1799[] slots = new class_1799[41];

	public PlayerInventory() {
		Arrays.fill(slots, class_1799.field_8037);
	}

	public int method_5439() {
		return slots.length;
	}

	public class_1799 method_5438(int slot) {
		return slot >= 0 && slot < slots.length ? slots[slot] : class_1799.field_8037;
	}

	/** Puts the stack into the first free main slot; false when they are all taken. */
	public boolean give(class_1799 stack) {
		for (int i = 0; i < 36; i++) {
			if (slots[i].method_7960()) {
				slots[i] = stack;
				return true;
			}
		}
		return false;
	}
}

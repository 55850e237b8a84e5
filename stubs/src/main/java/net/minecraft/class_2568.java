package net.minecraft;

import java.util.UUID;

/** Stand-in for Minecraft's HoverEvent: an item or an entity. */
public final class class_2568 {
	private final class_5247<?> action;
	private final Object value;

	public <T> class_2568(class_5247<T> action, T value) {
		this.action = action;
		this.value = value;
	}

	@SuppressWarnings("unchecked")
	public <T> T method_10891(class_5247<T> action) {
		return this.action == action ? (T) value : null;
	}

	public static final class class_5247<T> {
		public static final class_5247<class_5249> field_24343 = new class_5247<>(); // SHOW_ITEM
		public static final class_5247<class_5248> field_24344 = new class_5247<>(); // SHOW_ENTITY
	}

	/** An entity: its UUID and name. */
	public static final class class_5248 {
		public final UUID field_24352;
		public final class_2561 name;

		/**
		 * Takes no entity type, unlike Minecraft's EntityContent, which also holds one.
		 */
		public class_5248(UUID uuid, class_2561 name) {
			this.field_24352 = uuid;
			this.name = name;
		}
	}

	/** An item stack. */
	public static final class class_5249 {
		private final class_1799 stack;

		public class_5249(class_1799 stack) {
			this.stack = stack;
		}

		public class_1799 stack() {
			return stack;
		}
	}
}

package net.minecraft;

import java.util.List;

/** Stand-in for Minecraft's ChatInputSuggestor: completions of a "/" command from the server, above the input; Tab takes the first. */
public class class_4717 {
	private final class_310 client;
	private final class_342 field;

	public class_4717(class_310 client, class_342 field) {
		this.client = client;
		this.field = field;
	}

	public List<String> completions() {
		String text = field.method_1882();
		if (!text.startsWith("/") || client.serverPlayer() == null) return List.of();
		return client.method_1576().complete(client.serverPlayer(), text.substring(1));
	}

	public void method_23923(class_332 context, int mouseX, int mouseY) {
		List<String> list = completions();
		int count = Math.min(10, list.size()), width = 0;
		for (String completion : list) width = Math.max(width, client.field_1772.method_1727(completion));
		int x = field.method_46426() + client.field_1772.method_1727(field.method_1882().substring(0, field.method_1882().lastIndexOf(' ') + 1));
		for (int i = 0; i < count; i++) {
			int y = field.method_46427() - 3 - (count - i) * 12;
			context.method_25294(x, y, x + width + 4, y + 12, 0xD0000000);
			context.method_51433(client.field_1772, list.get(i), x + 2, y + 2, i == 0 ? 0xFFFFFF00 : 0xFFAAAAAA, false);
		}
	}

	public boolean method_23924(int keyCode, int scanCode, int modifiers) {
		List<String> list = completions();
		if (keyCode != 258 || list.isEmpty()) return false;
		String text = field.method_1882();
		field.method_1852(text.substring(0, Math.max(1, text.lastIndexOf(' ') + 1)) + list.get(0));
		return true;
	}

	/**
	 * Clicks here and scrolling below are ignored, where the game picks the clicked suggestion and
	 * scrolls the list; Tab never cycles.
	 */
	public boolean method_23922(double mouseX, double mouseY, int button) {
		return false;
	}

	public boolean method_23921(double amount) {
		return false;
	}
}

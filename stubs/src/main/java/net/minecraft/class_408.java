package net.minecraft;

import java.util.List;

/** Stand-in for Minecraft's ChatScreen: the chat input, its command suggestions and the sent-message history. */
public class class_408 extends class_437 {
	protected class_342 field_2382;
	private class_4717 chatInputSuggestor;
	private final String originalChatText;
	private int historyIndex;
	private String draft = "";

	public class_408(String originalChatText) {
		super(class_2561.method_43471("chat_screen.title"));
		this.originalChatText = originalChatText;
	}

	@Override
	protected void method_25426() {
		historyIndex = field_22787.field_1705.method_1743().history().size();
		field_2382 = new class_342(field_22793, 4, field_22790 - 12, field_22789 - 4, 12, class_2561.method_43471("chat.editBox"));
		field_2382.method_1880(256);
		field_2382.method_1858(false);
		field_2382.method_1852(originalChatText);
		method_37063(field_2382);
		chatInputSuggestor = new class_4717(field_22787, field_2382);
		setFocused(field_2382);
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		context.method_25294(2, field_22790 - 14, field_22789 - 2, field_22790 - 2, 0x80000000);
		field_2382.method_25394(context, mouseX, mouseY, delta);
		chatInputSuggestor.method_23923(context, mouseX, mouseY);
	}

	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		if (chatInputSuggestor.method_23924(keyCode, scanCode, modifiers)) return true;
		if (keyCode == 257 || keyCode == 335) {
			method_44056(field_2382.method_1882(), true);
			if (field_22787.field_1755 == this) field_22787.method_1507(null);
			return true;
		}
		if (keyCode == 265 || keyCode == 264) {
			method_2114(keyCode == 265 ? -1 : 1);
			return true;
		}
		// Page Up and Page Down reach the parent here, where the game scrolls the chat with them.
		return super.method_25404(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		// A click on a chat line runs no click event here, unlike the game.
		return chatInputSuggestor.method_23922(mouseX, mouseY, button) || super.method_25402(mouseX, mouseY, button);
	}

	@Override
	public void method_25415(String text, boolean override) {
		if (override) field_2382.method_1852(text);
		else field_2382.write(text);
	}

	/** Sends chat, or a command for a line starting with "/", and records it in the history. */
	public void method_44056(String chatText, boolean addToHistory) {
		// Only trims the ends; the game also collapses inner whitespace runs and cuts the text to
		// 256 characters.
		String text = chatText.trim();
		if (text.isEmpty()) return;
		if (addToHistory) field_22787.field_1705.method_1743().method_1803(text);
		if (text.startsWith("/")) field_22787.field_1724.field_3944.method_45730(text.substring(1));
		else field_22787.field_1724.field_3944.method_45729(text);
	}

	/** Walks the sent-message history; past the newest comes back to what was being typed. */
	public void method_2114(int offset) {
		List<String> history = field_22787.field_1705.method_1743().history();
		int index = Math.max(0, Math.min(history.size(), historyIndex + offset));
		if (index == historyIndex) return;
		if (historyIndex == history.size()) draft = field_2382.method_1882();
		historyIndex = index;
		field_2382.method_1852(index == history.size() ? draft : history.get(index));
	}
}

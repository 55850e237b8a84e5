package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.fabricmc.loader.api.FabricLoader;

/** Stand-in for Minecraft's translatable text content; English from each mod's assets/<id>/lang/en_us.json. */
public final class class_2588 {
	private static Map<String, String> language;
	private final String key;
	private final Object[] args;

	class_2588(String key, Object[] args) {
		this.key = key;
		this.args = args;
	}

	public String method_11022() {
		return key;
	}

	public Object[] method_11023() {
		return args;
	}

	private static synchronized Map<String, String> language() {
		if (language == null) {
			language = new HashMap<>();
			List<String> ids = new java.util.ArrayList<>(FabricLoader.getInstance().modIds());
			ids.add(0, "minecraft");
			for (String id : ids) {
				try {
					for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("assets/" + id + "/lang/en_us.json")))
						try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
							for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet())
								language.put(entry.getKey(), entry.getValue().getAsString());
						}
				} catch (Exception exception) {
					throw new IllegalStateException("Could not read the language of " + id, exception);
				}
			}
		}
		return language;
	}

	/** Fills %s, %n$s and %% of the English text; a Text argument keeps its own style. */
	void visit(class_2583 style, BiConsumer<String, class_2583> out) {
		// Always English, read once; Minecraft's Language follows the chosen language and resource
		// packs.
		String format = language().getOrDefault(key, key);
		StringBuilder plain = new StringBuilder();
		int next = 0;
		for (int i = 0; i < format.length(); i++) {
			char c = format.charAt(i);
			if (c != '%' || i + 1 >= format.length()) {
				plain.append(c);
				continue;
			}
			int end = i + 1;
			while (end < format.length() && (Character.isDigit(format.charAt(end)) || format.charAt(end) == '$')) end++;
			if (format.charAt(i + 1) == '%') {
				plain.append('%');
				i++;
			} else if (end < format.length() && format.charAt(end) == 's') {
				String index = format.substring(i + 1, end);
				int argument = index.isEmpty() ? next++ : Integer.parseInt(index.replace("$", "")) - 1;
				if (plain.length() > 0) out.accept(plain.toString(), style);
				plain.setLength(0);
				// An index past the arguments gives an empty string here, where Minecraft throws
				// and shows the whole format as plain text.
				Object value = argument < args.length ? args[argument] : "";
				if (value instanceof class_2561 text) text.visit(style, out);
				else out.accept(String.valueOf(value), style);
				i = end;
			} else {
				// Other specifiers such as %d stay as text; Minecraft rejects such a format.
				plain.append(c);
			}
		}
		if (plain.length() > 0) out.accept(plain.toString(), style);
	}
}

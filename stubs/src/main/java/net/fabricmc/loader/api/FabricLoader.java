package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for Fabric Loader: the mods are the fabric.mod.json files on the class path. */
public final class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();
	private final List<JsonObject> mods = new ArrayList<>();
	private Path gameDir = Path.of("run");

	private FabricLoader() {
		try {
			for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
				try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
					mods.add(JsonParser.parseReader(reader).getAsJsonObject());
				}
			}
		} catch (Exception exception) {
			throw new IllegalStateException("Could not read the mods", exception);
		}
	}

	public static FabricLoader getInstance() {
		return INSTANCE;
	}

	public Path getConfigDir() {
		return gameDir.resolve("config");
	}

	/**
	 * Only ids from class-path fabric.mod.json files count; Fabric Loader also reports built-ins
	 * like minecraft and java.
	 */
	public boolean isModLoaded(String id) {
		return modIds().contains(id);
	}

	public void setGameDir(Path gameDir) {
		this.gameDir = gameDir;
	}

	public List<String> modIds() {
		List<String> ids = new ArrayList<>();
		for (JsonObject mod : mods) ids.add(mod.get("id").getAsString());
		return ids;
	}

	public List<String> mixinConfigs() {
		List<String> configs = new ArrayList<>();
		for (JsonObject mod : mods)
			if (mod.has("mixins")) for (JsonElement config : mod.getAsJsonArray("mixins")) configs.add(config.getAsString());
		return configs;
	}

	/** Creates every entrypoint of that kind, mod by mod. */
	public <T> List<T> entrypoints(String key, Class<T> type) {
		List<T> result = new ArrayList<>();
		for (JsonObject mod : mods) {
			JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
			if (entrypoints == null || !entrypoints.has(key)) continue;
			for (JsonElement name : entrypoints.getAsJsonArray(key)) {
				try {
					// Only plain class names work here; Fabric Loader also accepts Class::member
					// references and object entries naming a language adapter.
					result.add(type.cast(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()));
				} catch (ReflectiveOperationException exception) {
					throw new IllegalStateException("Could not create entrypoint " + name, exception);
				}
			}
		}
		return result;
	}
}

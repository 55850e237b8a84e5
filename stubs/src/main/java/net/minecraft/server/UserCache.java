package net.minecraft.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/** Stand-in for Minecraft's user cache: every profile that has joined, kept in <gameDir>/usercache.json. */
public final class UserCache {
	private final Path file;
	private final Map<String, String> uuidByName;

	public UserCache(Path file) {
		this.file = file;
		Map<String, String> read = null;
		if (Files.isRegularFile(file)) {
			try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
				// Reads a JSON object of names to UUID strings, unlike the game's array of entries
				// with expiry dates.
				read = new Gson().fromJson(reader, new TypeToken<LinkedHashMap<String, String>>() {}.getType());
			} catch (IOException exception) {
				throw new UncheckedIOException(exception);
			}
		}
		this.uuidByName = read == null ? new LinkedHashMap<>() : read;
	}

	public Optional<GameProfile> method_14515(String name) {
		// Only cached names are found; the game can also look a name up online.
		for (Map.Entry<String, String> entry : uuidByName.entrySet())
			if (entry.getKey().equalsIgnoreCase(name)) return Optional.of(new GameProfile(UUID.fromString(entry.getValue()), entry.getKey()));
		return Optional.empty();
	}

	public void add(GameProfile profile) {
		uuidByName.keySet().removeIf(name -> name.toLowerCase(Locale.ROOT).equals(profile.getName().toLowerCase(Locale.ROOT)));
		uuidByName.put(profile.getName(), profile.getId().toString());
		try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
			new Gson().toJson(uuidByName, writer);
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
	}
}

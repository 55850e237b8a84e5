package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** Stand-in for Minecraft's player manager: the online players. */
public final class PlayerManager {
	private final List<class_3222> players = new ArrayList<>();

	public class_3222 method_14566(String name) {
		for (class_3222 player : players) if (player.method_7334().getName().equalsIgnoreCase(name)) return player;
		return null;
	}

	public class_3222 method_14602(UUID uuid) {
		for (class_3222 player : players) if (player.method_5667().equals(uuid)) return player;
		return null;
	}

	public List<class_3222> method_14571() {
		return players;
	}

	public void method_43514(class_2561 message, boolean overlay) {
		// Skips the server console copy that Minecraft's broadcast logs before the players get it.
		for (class_3222 player : List.copyOf(players)) player.method_7353(message, overlay);
	}
}

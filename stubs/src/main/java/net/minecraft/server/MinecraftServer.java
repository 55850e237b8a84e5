package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.PlayerInventory;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5218;

/** Stand-in for Minecraft's (integrated) server: players, chat, commands and the world folder. Tasks run at once. */
public class MinecraftServer {
	private final Path worldDir;
	private final PlayerManager playerManager = new PlayerManager();
	private final UserCache userCache;
	private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

	public MinecraftServer(Path worldDir, Path gameDir) {
		this.worldDir = worldDir;
		try {
			Files.createDirectories(worldDir);
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
		this.userCache = new UserCache(gameDir.resolve("usercache.json"));
	}

	public void execute(Runnable task) {
		task.run();
	}

	public PlayerManager method_3760() {
		return playerManager;
	}

	public UserCache method_3793() {
		return userCache;
	}

	public String[] method_3858() {
		return playerManager.method_14571().stream().map(player -> player.method_7334().getName()).toArray(String[]::new);
	}

	public Path method_27050(class_5218 path) {
		return worldDir.resolve(path.relative());
	}

	public SaveProperties method_27728() {
		// The level name is always "world" here; the game gives the save's own name.
		return () -> "world";
	}

	public interface SaveProperties {
		String method_150();
	}

	/** Registers vanilla /msg and the mods' commands, then SERVER_STARTED. */
	public void start() {
		// Targets is a single player name here, not the game's player selector, so @a or several
		// targets find no player.
		dispatcher.register(class_2170.method_9247("msg").then(class_2170.method_9244("targets", StringArgumentType.word())
				.then(class_2170.method_9244("message", StringArgumentType.greedyString()).executes(context -> {
					class_3222 sender = context.getSource().method_9207();
					class_3222 target = playerManager.method_14566(StringArgumentType.getString(context, "targets"));
					if (target == null) throw new CommandSyntaxException("No player was found");
					class_2561 text = class_2561.method_43470(StringArgumentType.getString(context, "message"));
					sender.sendChat(class_2561.method_43469("commands.message.display.outgoing", target.method_5476(), text));
					target.sendChat(class_2561.method_43469("commands.message.display.incoming", sender.method_5476(), text));
					return 1;
				}))));
		// Registry access and environment are passed as null, where Fabric passes real values.
		for (CommandRegistrationCallback callback : CommandRegistrationCallback.EVENT.listeners()) callback.register(dispatcher, null, null);
		// Only SERVER_STARTED fires; Fabric also fires SERVER_STARTING before it.
		for (ServerLifecycleEvents.ServerStarted listener : ServerLifecycleEvents.SERVER_STARTED.listeners()) listener.onServerStarted(this);
	}

	public void stop() {
		for (class_3222 player : List.copyOf(playerManager.method_14571())) disconnect(player);
		// SERVER_STOPPING never fires in this stub, unlike Fabric, which fires it while stopping.
		for (ServerLifecycleEvents.ServerStopped listener : ServerLifecycleEvents.SERVER_STOPPED.listeners()) listener.onServerStopped(this);
	}

	/** The UUID from the name, as an offline-mode server makes it. */
	public static GameProfile profile(String name) {
		return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
	}

	/** A player joins: listed, then JOIN. */
	public class_3222 connect(GameProfile profile, PlayerInventory inventory, boolean local) {
		class_3222 player = add(profile, inventory, local);
		join(player);
		return player;
	}

	public class_3222 add(GameProfile profile, PlayerInventory inventory, boolean local) {
		class_3222 player = new class_3222(this, profile, inventory, local);
		playerManager.method_14571().add(player);
		userCache.add(profile);
		return player;
	}

	public void join(class_3222 player) {
		// The packet sender is passed as null, where Fabric gives a real one.
		for (ServerPlayConnectionEvents.Join listener : ServerPlayConnectionEvents.JOIN.listeners())
			listener.onPlayReady(new ServerPlayNetworkHandler(player), null, this);
	}

	/** DISCONNECT runs while the player is still listed. */
	public void disconnect(class_3222 player) {
		if (!playerManager.method_14571().contains(player)) return;
		for (ServerPlayConnectionEvents.Disconnect listener : ServerPlayConnectionEvents.DISCONNECT.listeners())
			listener.onPlayDisconnect(new ServerPlayNetworkHandler(player), this);
		playerManager.method_14571().remove(player);
	}

	/** Plain text goes to every player as chat.type.text; a line starting with "/" is a command. */
	public void chat(class_3222 player, String text) {
		if (text.startsWith("/")) {
			command(player, text.substring(1));
			return;
		}
		class_2561 message = class_2561.method_43469("chat.type.text", player.method_5476(), class_2561.method_43470(text));
		for (class_3222 other : List.copyOf(playerManager.method_14571())) other.sendChat(message);
	}

	public void command(class_3222 player, String command) {
		try {
			dispatcher.execute(command, new class_2168(this, player));
		} catch (CommandSyntaxException exception) {
			player.method_7353(class_2561.method_43470(exception.getMessage()).method_27692(class_124.field_1061), false);
		}
	}

	public List<String> complete(class_3222 player, String command) {
		return dispatcher.complete(command, new class_2168(this, player));
	}
}

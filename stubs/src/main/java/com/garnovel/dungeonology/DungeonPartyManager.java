package com.garnovel.dungeonology;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** Stand-in for the Dungeonology mod: "/dg invite <player>" puts both players in one party. */
public final class DungeonPartyManager implements ModInitializer {
	private static final Map<UUID, Set<UUID>> PARTIES = new HashMap<>();

	public static Set<UUID> partyMembers(UUID player) {
		return Set.copyOf(PARTIES.getOrDefault(player, Set.of()));
	}

	@Override
	public void onInitialize() {
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
				class_2170.method_9247("dg").then(class_2170.method_9247("invite")
						.then(class_2170.method_9244("player", StringArgumentType.word()).executes(context -> {
							class_3222 self = context.getSource().method_9207();
							class_3222 target = self.field_13995.method_3760().method_14566(StringArgumentType.getString(context, "player"));
							if (target == null || target == self) throw new CommandSyntaxException("No player was found");
							Set<UUID> party = new HashSet<>(PARTIES.getOrDefault(self.method_5667(), Set.of()));
							party.addAll(PARTIES.getOrDefault(target.method_5667(), Set.of()));
							party.add(self.method_5667());
							party.add(target.method_5667());
							for (UUID member : party) PARTIES.put(member, party);
							self.method_7353(class_2561.method_43470(target.method_5477().getString() + " is in your party"), false);
							target.method_7353(class_2561.method_43470(self.method_5477().getString() + " is in your party"), false);
							return 1;
						})))));
	}
}

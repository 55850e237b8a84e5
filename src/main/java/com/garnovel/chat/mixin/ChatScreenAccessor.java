/*
 * Client-only Mixin accessor that reads the private chatInputSuggestor field of class_408.
 */
package com.garnovel.chat.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_408;
import net.minecraft.class_4717;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_408.class)
public interface ChatScreenAccessor {
	/**
	 * Mixin generates this getter, and the string must name an existing field in the target.
	 */
	@Accessor("chatInputSuggestor")
	class_4717 garnovelChat$getInputSuggestor();
}

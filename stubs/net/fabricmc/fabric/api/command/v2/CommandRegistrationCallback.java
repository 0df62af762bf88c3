// Stand-in for Fabric API.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.commands.CommandSourceStack;

public interface CommandRegistrationCallback {
	Event<CommandRegistrationCallback> EVENT = new Event<>();

	/**
	 * Fabric passes a CommandDispatcher here; this stub passes the root builder.
	 */
	void register(LiteralArgumentBuilder<CommandSourceStack> dispatcher, Object registryAccess, Object environment);
}

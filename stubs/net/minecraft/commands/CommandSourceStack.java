// Stand-in for Minecraft.
package net.minecraft.commands;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

public record CommandSourceStack(MinecraftServer getServer, ServerPlayer getPlayer, Permissions permissions) {
}

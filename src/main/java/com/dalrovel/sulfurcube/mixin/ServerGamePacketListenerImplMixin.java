/*
 * Lets the mod rewrite each packet handed to a player's connection, separately for each recipient.
 */
package com.dalrovel.sulfurcube.mixin;

import com.dalrovel.sulfurcube.EverythingIsSulfurCubeMod;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerGamePacketListenerImplMixin {
	@Shadow
	public ServerPlayer player;

	/**
	 * At HEAD with argsOnly, the return value replaces the packet argument, so send goes on with
	 * the rewritten packet; player is the connection's own recipient.
	 */
	@ModifyVariable(method = "send", at = @At("HEAD"), argsOnly = true)
	private Packet<?> eisc$rewritePacket(Packet<?> packet) {
		return EverythingIsSulfurCubeMod.rewritePacketForPlayer(packet, player);
	}
}

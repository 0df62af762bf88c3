// Stand-in for Minecraft.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public final class ServerGamePacketListenerImpl {
	public final ServerPlayer player;

	public ServerGamePacketListenerImpl(ServerPlayer player) {
		this.player = player;
	}

	/**
	 * Only prints name <- packet; Minecraft sends it over the connection.
	 */
	public void send(Packet<?> packet) {
		System.out.println(player.getScoreboardName() + " <- " + packet);
	}
}

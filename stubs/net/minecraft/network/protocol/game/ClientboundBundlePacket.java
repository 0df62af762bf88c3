// Stand-in for Minecraft.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.protocol.Packet;

/**
 * subPackets() is a List here; Minecraft's returns an Iterable.
 */
public record ClientboundBundlePacket(List<Packet<? super ClientGamePacketListener>> subPackets) implements Packet<ClientGamePacketListener> {
}

// Stand-in for Minecraft.
package net.minecraft.world.level.block;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

public final class Blocks {
	public static final BlockState AIR = new BlockState(0.0F, Items.AIR);
	public static final BlockState STONE = new BlockState(1.5F, Items.STONE);
	public static final BlockState BEDROCK = new BlockState(-1.0F, Items.BEDROCK);
	public static final BlockState WATER = new BlockState(100.0F, Items.AIR);
}

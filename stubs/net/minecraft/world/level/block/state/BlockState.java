// Stand-in for Minecraft: a BlockState is also its block here.
package net.minecraft.world.level.block.state;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;

public record BlockState(float destroySpeed, Item asItem) {
	public BlockState defaultBlockState() {
		return this;
	}

	public BlockState getBlock() {
		return this;
	}

	public boolean isAir() {
		return this == Blocks.AIR;
	}

	public float getDestroySpeed(Object level, Object pos) {
		return destroySpeed;
	}
}

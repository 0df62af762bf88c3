// Stand-in for Minecraft.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Player extends Entity {
	private String gameMode = "survival";

	public Player(Level level) {
		super(level);
	}

	public String gameMode() {
		return gameMode;
	}

	public String setGameMode(String gameMode) {
		return this.gameMode = gameMode;
	}

	public boolean isSpectator() {
		return gameMode.equals("spectator");
	}

	public boolean mayBuild() {
		return gameMode.equals("survival");
	}

	/**
	 * Restricts creative too; Minecraft restricts only adventure and spectator.
	 */
	public boolean blockActionRestricted(Level level, BlockPos pos, String gameMode) {
		return !gameMode.equals("survival");
	}
}

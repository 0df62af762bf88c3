// Stand-in for Minecraft.
package net.minecraft.world.entity;

public final class EntityTypes {
	public static final String SULFUR_CUBE = "sulfur_cube";
}

// Stand-in for Minecraft.
package net.minecraft.world.item;

public final class Items {
	public static final Item AIR = new Item("air");
	public static final Item STONE = new Item("stone");
	public static final Item BEDROCK = new Item("bedrock");
}

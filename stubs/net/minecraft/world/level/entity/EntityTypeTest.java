// Stand-in for Minecraft.
package net.minecraft.world.level.entity;

public record EntityTypeTest<B, T extends B>(Class<T> type) {
	public static <B, T extends B> EntityTypeTest<B, T> forClass(Class<T> type) {
		return new EntityTypeTest<>(type);
	}
}

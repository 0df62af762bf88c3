// Stand-in for Minecraft: no mob's size, place or death shows here.
package net.minecraft.world.entity.monster.cubemob;

import net.minecraft.world.entity.*;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SulfurCube extends Entity {
	private ItemStack bodyItem;

	public SulfurCube(String type, Level level) {
		super(level);
	}

	public void setSize(int size, boolean resetHealth) {
	}

	public void setPersistenceRequired() {
	}

	/**
	 * Keeps one stack whatever the slot; Minecraft's mobs keep one per slot.
	 */
	public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
		bodyItem = stack;
	}

	public boolean hasBodyItem() {
		return bodyItem != null;
	}

	public void setDropChance(EquipmentSlot slot, float chance) {
	}

	public void setGuaranteedDrop(EquipmentSlot slot) {
	}
}

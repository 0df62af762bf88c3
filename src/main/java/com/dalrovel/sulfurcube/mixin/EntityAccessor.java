/*
 * Gives static access to Entity's DATA_SHARED_FLAGS_ID, the synced byte of shared entity flags;
 * Mixin replaces the throwing body when it applies the accessor.
 */
package com.dalrovel.sulfurcube.mixin;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Entity.class)
public interface EntityAccessor {
	@Accessor("DATA_SHARED_FLAGS_ID")
	static EntityDataAccessor<Byte> eisc$getSharedFlagsId() {
		throw new AssertionError();
	}
}

// Stand-in for Minecraft.
package net.minecraft.world.entity;

import net.minecraft.network.syncher.*;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class Entity {
	private static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID = new EntityDataAccessor<>(0);
	private static int lastId;
	protected final SynchedEntityData entityData = new SynchedEntityData();
	private final int id = ++lastId;
	private final ServerLevel level;

	/**
	 * Takes no EntityType, unlike Minecraft's constructor.
	 */
	public Entity(Level level) {
		this.level = (ServerLevel) level;
		entityData.set(DATA_SHARED_FLAGS_ID, (byte) 0);
	}

	public int getId() {
		return id;
	}

	public ServerLevel level() {
		return level;
	}

	public SynchedEntityData getEntityData() {
		return entityData;
	}

	/**
	 * Ignores the position; Minecraft's setPos moves the entity.
	 */
	public void setPos(double x, double y, double z) {
	}

	public boolean isInvisible() {
		return (entityData.get(DATA_SHARED_FLAGS_ID) & 1 << 5) != 0;
	}

	public void setInvisible(boolean invisible) {
		byte flags = entityData.get(DATA_SHARED_FLAGS_ID);
		entityData.set(DATA_SHARED_FLAGS_ID, (byte) (invisible ? flags | 1 << 5 : flags & ~(1 << 5)));
	}
}

// Stand-in for Minecraft.
package net.minecraft.network.syncher;

import java.util.*;

public final class SynchedEntityData {
	private final Map<Integer, Object> values = new HashMap<>();

	@SuppressWarnings("unchecked")
	public <T> T get(EntityDataAccessor<T> accessor) {
		return (T) values.get(accessor.id());
	}

	public <T> void set(EntityDataAccessor<T> accessor, T value) {
		values.put(accessor.id(), value);
	}

	public record DataValue<T>(int id, Object serializer, T value) {
	}
}

// Stand-in for Minecraft.
package net.minecraft.network.syncher;

import java.util.*;

public final class SynchedEntityData {
	private final Map<Integer, DataValue<?>> values = new HashMap<>();

	public <T> T get(EntityDataAccessor<T> accessor) {
		return (T) values.get(accessor.id()).value();
	}

	public <T> void set(EntityDataAccessor<T> accessor, T value) {
		// Tags every value as a byte; Minecraft uses the accessor's own serializer.
		values.put(accessor.id(), new DataValue<>(accessor.id(), EntityDataSerializers.BYTE, value));
	}

	public List<DataValue<?>> packAll() {
		return List.copyOf(values.values());
	}

	public record DataValue<T>(int id, Object serializer, T value) {
	}
}

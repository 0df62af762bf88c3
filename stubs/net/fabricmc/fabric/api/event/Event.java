// Stand-in for Fabric API.
package net.fabricmc.fabric.api.event;

import java.util.*;

/**
 * Exposes its listener list; Fabric's Event offers invoker() instead.
 */
public record Event<T>(List<T> listeners) {
	public Event() {
		this(new ArrayList<>());
	}

	public void register(T listener) {
		listeners.add(listener);
	}
}

// Stand-in for Brigadier: a LiteralArgumentBuilder is also a node of the command tree, and its root the dispatcher.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.context.CommandContext;

import java.util.*;
import java.util.function.*;

public final class LiteralArgumentBuilder<S> {
	private final String literal;
	private final List<LiteralArgumentBuilder<S>> arguments = new ArrayList<>();
	private Predicate<S> requirement = source -> true;
	private ToIntFunction<CommandContext<S>> command;

	public LiteralArgumentBuilder(String literal) {
		this.literal = literal;
	}

	public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> argument) {
		arguments.add(argument);
		return this;
	}

	public void register(LiteralArgumentBuilder<S> command) {
		then(command);
	}

	public LiteralArgumentBuilder<S> requires(Predicate<S> requirement) {
		this.requirement = requirement;
		return this;
	}

	public LiteralArgumentBuilder<S> executes(ToIntFunction<CommandContext<S>> command) {
		this.command = command;
		return this;
	}

	// Runs a command line down from here: a child whose requirement fails for the source is as if absent.
	public int run(List<String> words, S source) {
		if (words.isEmpty() && command != null) {
			return command.applyAsInt(() -> source);
		}
		for (LiteralArgumentBuilder<S> child : arguments) {
			if (!words.isEmpty() && child.literal.equals(words.get(0)) && child.requirement.test(source)) {
				return child.run(words.subList(1, words.size()), source);
			}
		}
		// Throws IllegalArgumentException here; Brigadier reports an unknown or incomplete command
		// with CommandSyntaxException.
		throw new IllegalArgumentException("Unknown or incomplete command");
	}
}

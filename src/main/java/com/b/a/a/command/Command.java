/*
 * Base type for commands, with the callback a finished command reports to.
 */
package com.b.a.a.command;

public interface Command {

	public interface Listener {
		public void onCommandDone(Command command);
	}
}

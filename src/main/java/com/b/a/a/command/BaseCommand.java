/*
 * Holds the listener, error code, data and state shared by commands, plus one static main-thread
 * Handler that passes each Message to onMessage of the BaseCommand carried in msg.obj, so
 * subclasses can post work back to the UI thread.
 */
package com.b.a.a.command;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class BaseCommand implements Command {

	protected Listener listener;
	protected int errorCode = 0;
	protected Object data = null;
	protected int state = 0;

	static int messageWhat = 1;
	// Dispatches each message, on the main thread, to the command carried in msg.obj
	static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			BaseCommand command = (BaseCommand) msg.obj;
			command.onMessage(msg);
		}
	};

	protected void onMessage(Message msg) {

	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Does nothing without a listener; AsyncCommand calls it from onPostExecute, so it runs on the
	 * main thread.
	 */
	public void notifyListener() {
		if (listener != null) {
			listener.onCommandDone(this);
		}
	}
}

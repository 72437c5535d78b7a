/*
 * Runs a command's run() on AsyncTask's shared thread pool and then, on the main thread, notifies
 * the listener. execute() starts a fresh CommandTask on each call; runTask applies priority to the
 * pool thread first, and finish skips notifying and keeps task set when cancelled is true.
 */
package com.b.a.a.command;

import android.os.AsyncTask;

public abstract class AsyncCommand extends BaseCommand {

	class CommandTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return runTask(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			finish(result);
		}

		protected void finish(Void result) {
			super.onPostExecute(result);
			if (cancelled == false) {
				notifyListener();
				task = null;
			}
		}

		protected Void runTask(Void... params) {
			if (priority != -1) {
				Thread.currentThread().setPriority(priority);
			}
			AsyncCommand.this.run();
			return null;
		}

	}

	protected boolean cancelled = false;
	protected int priority = -1;
	protected CommandTask task = null;

	public void execute() {
		task = new CommandTask();
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public abstract void run();

	public void setPriority(int priority) {
		this.priority = priority;
	}
}

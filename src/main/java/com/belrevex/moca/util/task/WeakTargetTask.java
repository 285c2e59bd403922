package com.belrevex.moca.util.task;

import java.lang.ref.WeakReference;

import android.os.AsyncTask;

/**
 * An AsyncTask that holds its target (an activity, a context ...) only weakly, so a task still
 * running does not keep a closed screen alive. The work and the result handling receive the
 * target; once the target has been collected neither runs.
 */
public abstract class WeakTargetTask<Params, Progress, Result, Target> extends AsyncTask<Params, Progress, Result> {

	private final WeakReference<Target> targetRef;

	public WeakTargetTask(Target target) {
		this.targetRef = new WeakReference<Target>(target);
	}

	/**
	 * The target, or null once it has been collected.
	 */
	public final Target getTarget() {
		return targetRef.get();
	}

	@Override
	protected final Result doInBackground(Params... params) {
		Target target = targetRef.get();
		if (target == null) {
			return null;
		}
		return doInBackground(target, params);
	}

	@Override
	protected final void onPostExecute(Result result) {
		Target target = targetRef.get();
		if (target != null) {
			onPostExecute(target, result);
		}
	}

	/**
	 * The work, on a background thread.
	 */
	protected abstract Result doInBackground(Target target, Params... params);

	/**
	 * The result, on the main thread; does nothing unless overridden.
	 */
	protected void onPostExecute(Target target, Result result) {
	}
}

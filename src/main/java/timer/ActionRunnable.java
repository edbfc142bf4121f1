package timer;

/**
 * One Runnable for several actions, picked by the id given to the constructor; the target is the
 * object the action works on.
 */
public class ActionRunnable implements Runnable {
	public final int id;
	public final Object target;

	public ActionRunnable(final int id, final Object target) {
		this.id = id;
		this.target = target;
	}

	@Override
	public void run() {
		switch (id) {
			default:
				break;
		}
	}
}

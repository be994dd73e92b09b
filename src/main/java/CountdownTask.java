/*
 * Counts a MessageCanvas dialog down by 1000 ms per run, finishing it with result 0 once time runs
 * out or it closes.
 */
import java.util.TimerTask;

final class CountdownTask extends TimerTask {
	private final MessageCanvas dialog;

	CountdownTask(MessageCanvas form) {
		dialog = form;
	}

	public final void run() {
		// Nothing happens while the dialog has no timer.
		if (dialog.timer != null) {
			dialog.remainingMillis -= 1000;
			if (dialog.remainingMillis <= 0 || dialog.isClosed()) {
				dialog.resultCode = 0;
				dialog.finish();
			}
		}
	}
}

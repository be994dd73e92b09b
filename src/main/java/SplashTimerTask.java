/*
 * Timer task that closes the splash screen, but only while the splash still holds a timer.
 */
import java.util.TimerTask;

final class SplashTimerTask extends TimerTask {
	private final SplashCanvas screen;

	SplashTimerTask(SplashCanvas canvas) {
		this.screen = canvas;
	}

	public final void run() {
		if (screen.timer != null) {
			screen.dismissSplash();
		}
	}
}

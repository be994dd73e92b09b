/*
 * Plays sound on its own thread, started by the constructor. The loop waits on this object's
 * monitor, and each wakeUp starts the static SoundPlayer.player once. stopPlayback sets the flag
 * before notifying, so the loop exits without playing.
 */
import javax.microedition.media.MediaException;

/**
  * Simple thread for sound playback.
  *
  */
public final class MusicThread extends Thread {

	private SoundPlayer player;
	private boolean stopped = false;

	public MusicThread() {
		super();
		player = new SoundPlayer();
		start();
	}

	public void run() {
		while (!stopped) {
			awaitSignal();
			if (!stopped) {
				try {
					SoundPlayer.player.start();
				} catch (MediaException e) {
					System.out.println("MediaException in play()");
				}
			}
			yield();
		}
	}

	private synchronized void awaitSignal() {
		try {
			wait();
		} catch (InterruptedException e) {
		}
	}

	public synchronized void wakeUp() {
		notify();
	}

	public synchronized void stopPlayback() {
		stopped = true;
		notify();
	}
}

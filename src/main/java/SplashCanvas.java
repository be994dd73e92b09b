/*
 * Shows a full-screen splash: the bundled image centred on white, with the vendor name beneath it
 * when there is room. A key press, or anything else that calls dismissSplash, hands control to the
 * main menu. The timer field is the shared state that makes only the first such call act.
 */
import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

final class SplashCanvas extends GameCanvas {

    private final MSokoMIDlet midlet;

    private Image splashImage;

    /**
     * Stays non-null until the splash is dismissed, so it doubles as the once-only flag checked in
     * dismissSplash.
     */
    Timer timer = new Timer();

    SplashCanvas(MSokoMIDlet midlet) {
        // Passing false keeps key events delivered to keyPressed instead of suppressing them.
        super(false);
        setFullScreenMode(true);

        this.midlet = midlet;
        try {
            splashImage = Image.createImage("/splash.png");
        } catch(final IOException exception) {
            splashImage = null;
        }
    }

    /* (non-Javadoc)
     * @see javax.microedition.lcdui.game.GameCanvas#paint(javax.microedition.lcdui.Graphics)
     */
    public final void paint(Graphics g) {
        final int splashHeight = splashImage.getHeight();
        final int W = getWidth();
        final int H = getHeight();
        final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

        g.setColor(0x00ffffff);
        g.fillRect(0, 0, W, H);

        g.drawImage(splashImage, W/2, H/2, Graphics.HCENTER|Graphics.VCENTER);

        // vendor name below the image, only if it fits on screen
        int footY = H/2 + splashHeight/2 + 4;
        // For example, H=320 with a 200-pixel image gives footY=160+100+4=264, so the vendor line
        // is drawn only if the font height is at most 56.
        if (H >= footY + font.getHeight()) {
            g.setFont(font);
            g.setColor(0);
            g.drawString(midlet.getAppProperty
                        ("MIDlet-Vendor"),
                        W/2, footY, Graphics.HCENTER|Graphics.TOP);
        }
    }

	synchronized void dismissSplash() {
		// the key and the timer may both get here: the first one dismisses the splash
		if (timer == null)
			return;
    	// Cancelling stops the timer's thread, so no scheduled task runs after the splash is gone.
    	timer.cancel();
    	timer = null;

    	midlet.mainMenu.checkTrialAndShow();
        splashImage = null;			
	}
	
    /**
     * Any key at all dismisses the splash.
     */
    public final void keyPressed(int keyCode) {
    	dismissSplash();
	}
}

/*
 * Loads the bundled pop sound into a shared static player. Resource or media failures are
 * swallowed, and player then keeps its previous value, null if it was never set.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

final class SoundPlayer extends SoundBase {

	static Player player;
	
	SoundPlayer() {
		
		try {
			InputStream input = getClass().getResourceAsStream("/pop.wav");
		
			// Create a player.
			player = Manager.createPlayer(input, "audio/x-wav");
		}
		catch (IOException ioe) {
			
		}
		catch (MediaException me)
		{
			
		}
		
		
	}
	
}

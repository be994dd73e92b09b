/*
 * Callback through which a message screen reports its answer and result code.
 */
import javax.microedition.lcdui.Displayable;

public interface ScreenCallback {
	public void returnTo(final Displayable parent, boolean done,int resultCode);
}

/*
 * Displays centered lines of text with OK and, optionally, Cancel, then reports the answer and a
 * caller-supplied result code through ScreenCallback. init must be called before the canvas is
 * shown, because it attaches the commands and listener and starts a countdown task with a
 * 30-second budget.
 */
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class MessageCanvas extends Canvas implements CommandListener {

	private final ScreenCallback listener;
	private final Displayable returnScreen;

	private final Vector textLines;
	private boolean backEnabled=false;
	private boolean answer=false;
	/**
	 * Passed through unchanged so the listener can tell which message produced the answer.
	 */
	int resultCode=0;
	
	Timer timer; 
	
	private Command okCommand = new Command(Strings.getString(Strings.OK_BUTTON),
			Command.OK, 1); 

	
	MessageCanvas(ScreenCallback listener,Displayable screen,Vector text, boolean backEnabled,int resultCode) {
		timer=new Timer();
		this.listener = listener;
		this.returnScreen = screen;
		this.textLines=text;
		this.backEnabled=backEnabled;
		this.resultCode=resultCode;
		this.answer=false;
	}


	private volatile boolean finished = false;
		
	long remainingMillis=0;
	
	final void init(int type) {
		
		if (timer!=null)
			timer.cancel();
		
		// The budget is thirty seconds; the task scheduled below first runs at once and then every
		// 1000 ms.
		remainingMillis=30*1000;
		timer=new Timer();
		CountdownTask task=new CountdownTask(this);		
		timer.schedule(task,0,1000);
		
		if (backEnabled)
			addCommand(new Command(Strings.getString(Strings.CANCEL_BUTTON),Command.BACK,1));
		
		addCommand(okCommand);
		setCommandListener(this);
	}

	void finish() {
		timer.cancel();
		// Without a Cancel option the message is only informational, so closing it always counts
		// as a yes.
		if (backEnabled==false)
			answer=true;
		
		listener.returnTo(returnScreen, answer,resultCode);
	}
	
	synchronized boolean isClosed() {
		return false;
	}

	public final void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		
		Font font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
		g.setColor(0x00FFFFFF);
		g.fillRect(0, 0, w, h);
		// The text block starts one line height above the vertical centre; e.g. h=200 with a
		// 20-pixel font starts at y=80.
		int start=h/2-font.getHeight();
		
		g.setFont(font);
		g.setColor(0);
		for (int i=0; i<textLines.size(); i++) {
			g.drawString((String)textLines.elementAt(i),w/2,start, Graphics.HCENTER | Graphics.TOP);
			start += font.getHeight();
		}
	}
		
	public final void commandAction(Command c, Displayable d) {

		// Any command other than OK, such as the Cancel back command, answers no.
		if (c==okCommand) {
			this.answer=true;
		}
		else
			this.answer=false;
		finish();
	}
}

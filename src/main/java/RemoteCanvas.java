/*
 * Full-screen remote-control screen: paints a background image with the current status message and
 * turns key presses into one-character commands through BtRemote.sendCommand, which sends COMMAND:
 * plus the character when connected and otherwise shows the device list. Held keys repeat because
 * keyRepeated feeds keyPressed.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RemoteCanvas extends Canvas {

	Image image;
	String message;

	public RemoteCanvas() {
		setFullScreenMode(true);
		// Loads remote.png from the class's package; any exception from loading is swallowed here.
		try {
			image = Image.createImage(getClass().getResourceAsStream(
			"remote.png"));
		} catch (Exception e) {			
		}
	}

	public void paint(Graphics g) {
		g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.setColor(0, 0, 0);
		g.drawString(message, 10, 50, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * BtRemote calls this as scanning and connecting progress; repaint only queues a paint, so the
	 * new text appears on the next paint.
	 */
	public void setMessage(String message) {
		this.message = message;
		repaint();
	}

	protected void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	protected void keyPressed(int keyCode) {
		// Every key is logged at INFO level before the switch; keys not listed below send nothing.
		DebugForm.getInstance().append("keyPressed('"+keyCode+"')", DebugForm.DEBUG_LOG_INFO);
		// KEY_NUM0 to KEY_POUND are the standard key codes; the negative cases are matched as
		// literal values, so a handset that reports other codes for those keys sends nothing for
		// them.
		switch (keyCode) {
		case Canvas.KEY_NUM0:
			BtRemote.getInstance().sendCommand('0');
			break;
		case Canvas.KEY_NUM1:
			BtRemote.getInstance().sendCommand('1');
			break;
		case Canvas.KEY_NUM2:
			BtRemote.getInstance().sendCommand('2');
			break;
		case Canvas.KEY_NUM3:
			BtRemote.getInstance().sendCommand('3');
			break;
		case Canvas.KEY_NUM4:
			BtRemote.getInstance().sendCommand('4');
			break;
		case Canvas.KEY_NUM5:
			BtRemote.getInstance().sendCommand('5');
			break;
		case Canvas.KEY_NUM6:
			BtRemote.getInstance().sendCommand('6');
			break;
		case Canvas.KEY_NUM7:
			BtRemote.getInstance().sendCommand('7');
			break;
		case Canvas.KEY_NUM8:
			BtRemote.getInstance().sendCommand('8');
			break;
		case Canvas.KEY_NUM9:
			BtRemote.getInstance().sendCommand('9');
			break;
		case Canvas.KEY_STAR:
			BtRemote.getInstance().sendCommand('*');
			break;
		case Canvas.KEY_POUND:
			BtRemote.getInstance().sendCommand('#');
			break;
		// device-specific key codes
		case -100:
			BtRemote.getInstance().sendCommand('u');
			break;
		case -101:
			BtRemote.getInstance().sendCommand('d');
			break;
		case -22:
			BtRemote.getInstance().sendCommand('b');
			break;
		case -21:
			BtRemote.getInstance().sendCommand('a');
			break;
		case -2:
			BtRemote.getInstance().sendCommand('<');
			break;
		case -1:
			BtRemote.getInstance().sendCommand('^');
			break;
		case -8:
			BtRemote.getInstance().sendCommand('e');
			break;
		case -6:
			BtRemote.getInstance().sendCommand('v');
			break;
		case -5:
			BtRemote.getInstance().sendCommand('>');
			break;
		case -10:
			BtRemote.getInstance().sendCommand('s');
			break;
		case -20:
			BtRemote.getInstance().sendCommand('p');
			break;
		}
	}
	
}

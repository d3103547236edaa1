import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Lazily created singleton that lists log messages and brings itself to the front on each accepted
 * one.
 */
public class DebugForm extends Form implements CommandListener {

	private static DebugForm instance;

	private boolean doDebug = true;
	/**
	 * At QUIET (0), append drops INFO (1) and ERROR (2) messages. Call setDebugLevel to see them.
	 */
	private int debugLevel = DEBUG_LOG_QUIET;
	/**
	 * This is evaluated on the first getInstance, so BtRemote's instance must already exist.
	 */
	private Display display = Display.getDisplay(BtRemote.getInstance());
	private Displayable savedDisplayable; // disp to save to restore it when the
													// debug-form was entered.
	private Command backCommand = new Command("Back", Command.BACK, 1);
	private Font debugFont;

	public static final int DEBUG_LOG_QUIET = 0;
	public static final int DEBUG_LOG_INFO = 1;
	public static final int DEBUG_LOG_ERROR = 2;
	public static final int DEBUG_LOG_ALL = 3;
	/**
	 * Same value as DEBUG_LOG_ALL.
	 */
	public static final int DEBUG_LOG_MORE_THAN_ALL = 3;

	public static DebugForm getInstance() {
		if(instance == null)
			instance = new DebugForm();
		return instance;
	}

	private DebugForm() {

		super("Debug");

		addCommand(backCommand);
		setCommandListener(this);

		debugFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
	}

	public void append(String message, int debugLevel) {
		if (doDebug == false)
			return;

		if (debugLevel > this.debugLevel) // Too much information
			return;

		message = message + "\n";
		StringItem msgItem = new StringItem(null, message);

		msgItem.setFont(debugFont);
		super.append(msgItem);

		// display the DebugForm
		Displayable currentDisplayable = display.getCurrent();
		// The previous screen is remembered only when coming from another screen, so repeated
		// appends keep the original one.
		if (currentDisplayable != this)
			savedDisplayable = currentDisplayable;
		display.setCurrent(this);
	}

	/**
	 * Handles the command buttons: 'back' sets the current displayable with the
	 * one saved at the first invocation of append.
	 */
	public void commandAction(Command c, Displayable disp) {
		if (c == backCommand)
			display.setCurrent(savedDisplayable);
	}

	/**
	 * @return Returns the debugLevel.
	 */
	public int getDebugLevel() {
		return debugLevel;
	}

	/**
	 * @param debugLevel The debugLevel to set.
	 */
	public void setDebugLevel(int debugLevel) {
		this.debugLevel = debugLevel;
	}

	/**
	 * @return Returns the doDebug.
	 */
	public boolean isDoDebug() {
		return doDebug;
	}

	/**
	 * @param doDebug The doDebug to set.
	 */
	public void setDoDebug(boolean doDebug) {
		this.doDebug = doDebug;
	}

}

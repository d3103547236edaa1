/*
 * Each job runs against the stubs computer on one phone started once for the class. Before each
 * test, pausing the MIDlet drops any connection, the remote canvas is shown again and the
 * computer's output is cleared, so each test sees only its own printed lines.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.RemoteDevice;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The jobs with the stubs/ computer in range. */
public class RemoteTest extends MidletTest {

	@BeforeClass
	public static void start() throws Exception {
		startPhone(true);
	}

	@Before
	public void disconnect() throws Exception {
		// Pausing closes any open connection; settling before the reset keeps a late
		// "disconnected" line out of the next test's output.
		MIDletBridge.getMIDletAccess().pauseApp();
		display().setCurrent(canvas);
		settle();
		computer.reset();
	}

	@Test
	public void startScansForComputers() {
		// The start message and list are captured once in startPhone, from the scan made at
		// startup.
		assertEquals("Scanning...", startMessage);
		assertEquals(1, devices.size());
	}

	@Test
	public void scanListsTheComputerByName() throws Exception {
		// Emptying the list first means the wait for one entry can only pass if the new scan
		// listed the computer again.
		devices.deleteAll();
		display().setCurrent(devices);
		settle();
		press("Scan");
		awaitMessage("Scanning...");
		await("computer listed", () -> devices.size() == 1);
		assertEquals(computerName, devices.getString(0));
	}

	@Test
	public void discoveryKeepsEachComputerOnce() {
		// Three sightings yield one entry, so the repeated address is kept once and the address
		// with the other device class is left out.
		Discovery discovery = new Discovery();
		discovery.deviceDiscovered(new RemoteDevice("0B1000000099") {}, new DeviceClass(0x000100));
		discovery.deviceDiscovered(new RemoteDevice("0B1000000099") {}, new DeviceClass(0x000100));
		discovery.deviceDiscovered(new RemoteDevice("0B1000000098") {}, new DeviceClass(0x000200));
		assertEquals(1, discovery.getDevices().size());
	}

	@Test
	public void choosingTheComputerConnects() throws Exception {
		connect();
	}

	@Test
	public void connectingWhereNothingListensSaysError() {
		// No server listens at that address, and the error message is already set when connect
		// returns.
		BtRemote.getInstance().connect("Nowhere", "btspp://0B1000000099:1");
		assertEquals("Error connecting to Nowhere", canvas.message);
	}

	@Test
	public void keysSendCommands() throws Exception {
		connect();
		// A press and a repeat each send COMMAND:1, and the key code -100 sends COMMAND:u; waiting
		// for the last line and then matching the tail checks both order and that nothing extra
		// was sent.
		host().keyPressed(Canvas.KEY_NUM1);
		host().keyRepeated(Canvas.KEY_NUM1);
		host().keyPressed(-100);
		awaitPrinted("COMMAND:u");
		assertTrue(computer.toString().endsWith("connected\nCOMMAND:1\nCOMMAND:1\nCOMMAND:u\n"));
	}

	@Test
	public void keysThatSendNothing() throws Exception {
		host().keyPressed(Canvas.KEY_NUM1);
		await("back to Devices", () -> current() == devices);
		connect();
		// Key 'a' sends nothing, because only COMMAND:2 follows "connected".
		host().keyPressed('a');
		host().keyPressed(Canvas.KEY_NUM2);
		awaitPrinted("COMMAND:2");
		assertTrue(computer.toString().endsWith("connected\nCOMMAND:2\n"));
	}

	@Test
	public void backgroundLoopReadsTheComputersLines() throws Exception {
		connect();
		// The read loop's lines are logged only at this level, and finally restores the quiet
		// level for the other tests.
		DebugForm.getInstance().setDebugLevel(DebugForm.DEBUG_LOG_ERROR);
		try {
			host().keyPressed(Canvas.KEY_NUM5);
			await("line read", () -> logged("getLine(): COMMAND:5\n"));
		} finally {
			DebugForm.getInstance().setDebugLevel(DebugForm.DEBUG_LOG_QUIET);
		}
	}

	@Test
	public void pauseDisconnectsAndResumeReconnects() throws Exception {
		connect();
		MIDletBridge.getMIDletAccess().pauseApp();
		awaitPrinted("disconnected");
		computer.reset();
		MIDletBridge.getMIDletAccess().startApp();
		awaitPrinted("connected");
		awaitMessage("Connected to " + computerName);
	}

	@Test
	public void debugFormShowsMessagesUpToItsLevel() throws Exception {
		DebugForm debug = DebugForm.getInstance();
		// At the quiet level the key logs nothing and the canvas stays shown.
		host().keyPressed('a');
		settle();
		assertSame(canvas, current());
		debug.setDebugLevel(DebugForm.DEBUG_LOG_INFO);
		try {
			host().keyPressed('a');
			await("Debug form shown", () -> current() == debug);
			assertTrue(logged("keyPressed('97')\n"));
			press("Back");
			await("back to the remote screen", () -> current() == canvas);
			debug.setDoDebug(false);
			int size = debug.size();
			host().keyPressed('a');
			settle();
			assertEquals(size, debug.size());
			assertSame(canvas, current());
		} finally {
			debug.setDoDebug(true);
			debug.setDebugLevel(DebugForm.DEBUG_LOG_QUIET);
		}
	}

	/**
	 * Items match only on their whole text, trailing newline included.
	 */
	static boolean logged(String text) {
		DebugForm debug = DebugForm.getInstance();
		for (int i = 0; i < debug.size(); i++)
			if (text.equals(((StringItem) debug.get(i)).getText()))
				return true;
		return false;
	}
}

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * Starts the emulated Bluetooth air in this JVM, optionally the stubs/ computer as a second
 * device, and BtRemote in MicroEmulator's headless host, then drives it the way the host does.
 */
public abstract class MidletTest {

	/** What the stubs/ computer prints: its name, then each line it receives. */
	static final ByteArrayOutputStream computer = new ByteArrayOutputStream();
	static String computerName;
	static RemoteCanvas canvas;
	/** The canvas message when the MIDlet had just started. */
	static String startMessage;
	static List devices;

	static void startPhone(boolean withComputer) throws Exception {
		EmulatorTestsHelper.startInProcessServer();
		// The phone's device: every thread of the host that has no stack of its own uses it.
		EmulatorTestsHelper.useThreadLocalEmulator();
		BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
		if (withComputer) {
			EmulatorTestsHelper.runNewEmulatorStack(new Computer(new PrintStream(computer, true)));
			await("computer ready", () -> computer.toString().contains(" waits on channel 1"));
			computerName = computer.toString().split(" ")[0];
		}
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "BtRemote" });
		await("remote screen shows a message",
				() -> current() instanceof RemoteCanvas && ((RemoteCanvas) current()).message != null);
		canvas = (RemoteCanvas) current();
		startMessage = canvas.message;
		if (withComputer)
			devices = awaitDevices();
	}

	static void await(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (condition.call())
				return;
			Thread.sleep(50);
		}
		Assert.fail("timed out waiting for: " + what + "; showing " + current() + ", message "
				+ (canvas == null ? null : canvas.message));
	}

	/** Waits until the host has handled the events posted so far. */
	static void settle() throws Exception {
		AtomicBoolean done = new AtomicBoolean();
		display().callSerially(() -> done.set(true));
		await("events handled", done::get);
	}

	static void awaitMessage(String message) throws Exception {
		await("message " + message, () -> message.equals(canvas.message));
	}

	static void awaitPrinted(String line) throws Exception {
		await("computer prints " + line, () -> printed(line));
	}

	static boolean printed(String line) {
		return Arrays.asList(computer.toString().split("\\R")).contains(line);
	}

	static Display display() {
		return Display.getDisplay(BtRemote.getInstance());
	}

	static Displayable current() {
		return BtRemote.getInstance() == null ? null : display().getCurrent();
	}

	static DisplayAccess host() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static List awaitDevices() throws Exception {
		await("Devices list", () -> current() instanceof List && "Devices".equals(current().getTitle()));
		return (List) current();
	}

	/** Chooses a command of the current screen by its label, as the phone's soft keys do. */
	static void press(String label) {
		Displayable screen = current();
		Enumeration commands = host().getCurrentUI().getCommandsUI().elements();
		while (commands.hasMoreElements()) {
			Command command = ((CommandUI) commands.nextElement()).getCommand();
			if (command.getLabel().equals(label)) {
				host().commandAction(command, screen);
				return;
			}
		}
		Assert.fail("no command " + label + " on " + screen.getTitle());
	}

	/** Chooses the stubs/ computer, the only entry of the Devices list. */
	static void connect() throws Exception {
		choose(devices, 0);
		awaitPrinted("connected");
		awaitMessage("Connected to " + computerName);
	}

	/** Chooses an entry of the Devices list with the fire key. */
	static void choose(List devices, int index) throws Exception {
		display().setCurrent(devices);
		await("Devices list shown", () -> current() instanceof List);
		devices.setSelectedIndex(index, true);
		host().keyPressed(canvas.getKeyCode(javax.microedition.lcdui.Canvas.FIRE));
	}
}

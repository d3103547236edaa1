/*
 * Starts the phone alone, so its startup scan finds nothing; the second test rescans and then
 * aborts that scan.
 */
import org.junit.BeforeClass;
import org.junit.Test;

/** Scans with no computer in range. */
public class NoComputerTest extends MidletTest {

	@BeforeClass
	public static void start() throws Exception {
		startPhone(false);
	}

	@Test
	public void scanWithNoComputerSaysNoDevicesFound() throws Exception {
		awaitMessage("No devices found!");
	}

	@Test
	public void abortCancelsTheInquiry() throws Exception {
		awaitMessage("No devices found!");
		// Key 1 with no connection brings up the Devices list.
		host().keyPressed('1');
		devices = awaitDevices();
		press("Scan");
		press("Abort");
		awaitMessage("Aborting inquiry...");
	}
}

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit, in a JVM of its own, since it ends the MIDlet. */
public class ExitTest extends MidletTest {

	@BeforeClass
	public static void start() throws Exception {
		startPhone(true);
	}

	@Test
	public void exitClosesTheConnectionAndEnds() throws Exception {
		connect();
		display().setCurrent(devices);
		settle();
		press("Exit");
		awaitPrinted("disconnected");
		await("MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != BtRemote.getInstance());
	}
}

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet entry point. It registers itself as the shared instance that the screens and Discovery
 * call back into.
 */
public class BtRemote extends MIDlet implements Runnable {
	
	// BT stuff
	private Discovery discovery;
	private Connection connection;
	private DeviceList deviceList;
	private RemoteCanvas remoteCanvas;
	public DebugForm debugForm;
	
	private Display display;
	private String lastUrl;		// address of last connected device
	private String lastName = null; // name of last connected device
	
	public BtRemote() {
		// Only the first instance constructed is kept. getInstance returns null until this runs.
		if (instance == null)
			instance = this;
		
		lastUrl = null;
		deviceList = null;
		debugForm = null;
		
		discovery = new Discovery();
		connection = new Connection();
		deviceList = new DeviceList();
		remoteCanvas = new RemoteCanvas();
		
		// This must come after the instance assignment, or getInstance would hand null to
		// getDisplay.
		display = Display.getDisplay(BtRemote.getInstance());
		display.setCurrent(remoteCanvas);		
		new Thread(this).start();
	}
	
	public void startScan() {
		remoteCanvas.setMessage("Scanning...");
		discovery.startScan();
	}

	/**
	 * The index is a position in DeviceList, which DeviceList.update fills in the same order as
	 * Discovery's devices.
	 */
	public void connect(int index) {
		lastName = discovery.getName(index);
		lastUrl = discovery.getURL(index);
		connect(lastName, lastUrl);
	}
	
	// actual connection setup. 
	public void connect(String name, String url) {
		remoteCanvas
				.setMessage("Connecting to " + name + "...");
		display.setCurrent(remoteCanvas);
		if(!connection.connect(url))
			remoteCanvas.setMessage("Error connecting to " + name);
		else
			remoteCanvas.setMessage("Connected to " + name);
	}

	public void exit() {
		try {
			destroyApp(false);
			notifyDestroyed();
		} catch (MIDletStateChangeException e) { }
	}

	public void abortInquiry() {
		if(discovery.getStatus() == Discovery.STATUS_INQUIRING)
			if(discovery.cancelInquiry())
				remoteCanvas.setMessage("Aborting inquiry...");
	}
	
	public void inquiryCompleted() {
		deviceList.update(discovery.getDevices());		
		
		// A finished inquiry with no devices shows "No devices found!". A failed or cancelled one
		// shows "Inquiry error!".
		if (discovery.getStatus() == Discovery.STATUS_OK && discovery.getDevices().size() > 0)
			display.setCurrent(deviceList);
		else if (discovery.getStatus() == Discovery.STATUS_OK
				&& discovery.getDevices().size() == 0)
			remoteCanvas.setMessage("No devices found!");
		else
			remoteCanvas.setMessage("Inquiry error!");
	}

	public void sendCommand(char command) {
		// Without a connection, a key press goes back to the device list and nothing is sent.
		if (connection.isConnected())
			connection.sendLine("COMMAND:" + command);
		else
			display.setCurrent(deviceList);
	}

	/**
	 * Start the app, initialy scan for device, or re-connect to a device
	 * previously connected once paused.
	 */
	protected void startApp() throws MIDletStateChangeException {
		
		// lastUrl is only set by connect(int). The first start therefore always scans, and later
		// resumes reconnect to the same device.
		if(lastUrl != null)
			connect(lastName, lastUrl);
		else
			startScan();
	}

	/**
	 * Pause the app closing the connection with the device. It can be
	 * re-started. 	 
	 */
	protected void pauseApp() {
		connection.disconnect();
	}

	/**
	 * When the app is destroyed, all the objects should be removed. 
	 */
	protected void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
		// run() checks connection for null, so clearing it here stops further reads.
		connection.disconnect();
		connection = null;
		deviceList = null;
	}

	// a singleton
	private static BtRemote instance = null;

	public static BtRemote getInstance() {
		return instance;
	}

	public void run() {
		// Polls every 100 ms. The loop never exits; once connection is null it only sleeps.
		while (true) {
			if (connection != null)
					connection.getLine();
			try {
				Thread.sleep(100L);
			} catch (Exception e) {
			}
		}
	}
}

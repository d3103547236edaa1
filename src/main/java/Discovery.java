/*
 * Runs a Bluetooth inquiry as its own DiscoveryListener and collects the remote devices of one
 * device class, once each. startScan sets up the stack, clears old results and starts the inquiry;
 * the stack then calls deviceDiscovered for each device and inquiryCompleted at the end, which
 * records a status and calls back into BtRemote. Callers read the status and the vector, then map
 * a list index to a URL or a name.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

public class Discovery implements DiscoveryListener {

	public static final int STATUS_NOT_SCANNED = 0;

	public static final int STATUS_INQUIRING = 1;

	public static final int STATUS_OK = 2;

	public static final int STATUS_KO = 3;

	public static final int STATUS_CANCEL = 3;

	private int status;

	// only devices of this class are listed
	private int majorDeviceClass = 0x0100;
	private int minorDeviceClass = 0x00;

	private LocalDevice ldev;

	private DiscoveryAgent agent;

	private Vector btDevices = new Vector();

	public Discovery() {
		status = STATUS_NOT_SCANNED;
	}

	public void startScan() {
		if (!initBTStack()) {
			return;
		}
		// Earlier results are dropped first, so indexes match only the current scan's list.
		btDevices.removeAllElements();
		status = STATUS_INQUIRING;
		try {
			agent.startInquiry(DiscoveryAgent.GIAC, this);
		} catch (BluetoothStateException e) {
			status = STATUS_KO;
			return;
		}
	}

	public boolean initBTStack() {
		// Kept after the first success; a failure clears both so the next scan retries.
		if (ldev != null && agent != null)
			return true;
		try {
			ldev = LocalDevice.getLocalDevice();
			agent = ldev.getDiscoveryAgent();
			DebugForm.getInstance().append(
					"initBTScan():LocalDevice, DiscoveryAgent ok!",
					DebugForm.DEBUG_LOG_INFO);

			return true;
		} catch (BluetoothStateException e) {
			ldev = null;
			agent = null;
			DebugForm.getInstance().append(
					"initBTScan():LocalDevice, DiscoveryAgent Not ok!",
					DebugForm.DEBUG_LOG_ERROR);
			status = STATUS_KO;
			return false;
		}
	}

	public void deviceDiscovered(RemoteDevice remoteDeviceFound,
			DeviceClass deviceClass) {

		DebugForm.getInstance()
				.append("deviceDiscovered() :", DebugForm.DEBUG_LOG_INFO);
		DebugForm.getInstance().append(
				"RemoteDevice = " + remoteDeviceFound.getBluetoothAddress(),
				DebugForm.DEBUG_LOG_INFO);
		DebugForm.getInstance().append(
				"DeviceClass = " + deviceClass.getMajorDeviceClass() + " "
						+ deviceClass.getMinorDeviceClass(),
				DebugForm.DEBUG_LOG_INFO);

		if (deviceClass.getMajorDeviceClass() != majorDeviceClass
				|| deviceClass.getMinorDeviceClass() != minorDeviceClass)
			return;

		// A device already held with the same address string is not added twice.
		Enumeration enume = btDevices.elements();
		RemoteDevice remoteDeviceKnown;
		while (enume.hasMoreElements()) {
			remoteDeviceKnown = (RemoteDevice) enume.nextElement();
			if (remoteDeviceKnown.getBluetoothAddress().equals(remoteDeviceFound
					.getBluetoothAddress()))
				return;
		}
		btDevices.addElement(remoteDeviceFound);
	}

	public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
	}

	/**
	 * Actions to do when Bluetooth devices (services) search is completed.
	 * 
	 * @param transID
	 *            Transaction ID.
	 * @param respCode
	 *            Response code.
	 */
	public void serviceSearchCompleted(int transID, int respCode) {
	}

	/**
	 * A cancelled or failed inquiry becomes STATUS_KO, which BtRemote shows as an inquiry error;
	 * an unlisted discType leaves status at STATUS_INQUIRING.
	 */
	public void inquiryCompleted(int discType) {
		switch (discType) {
		case DiscoveryListener.INQUIRY_COMPLETED:
			status = STATUS_OK;
			break;
		case DiscoveryListener.INQUIRY_ERROR:
			status = STATUS_KO;
			break;
		case DiscoveryListener.INQUIRY_TERMINATED:
			status = STATUS_KO;
			break;
		}
		BtRemote.getInstance().inquiryCompleted();
	}

	public String getURL(int index) {
		RemoteDevice rd = (RemoteDevice) btDevices.elementAt(index);
		return "btspp://" + rd.getBluetoothAddress() + ":1";
	}

	public String getName(int index) {
		RemoteDevice rd = (RemoteDevice) btDevices.elementAt(index);
		// Passing true makes the device be asked again rather than using a cached name; any
		// failure returns null, which BtRemote's messages print as null.
		try {
			return (rd.getFriendlyName(true));
		} catch (Exception e) {
			return (null);
		}
	}

	public int getStatus() {
		return (status);
	}

	public Vector getDevices() {
		return btDevices;
	}
	
	public boolean cancelInquiry() {
		// agent is set here because BtRemote calls this only in STATUS_INQUIRING, which startScan
		// sets after initBTStack succeeds.
		return agent.cancelInquiry(this);
	}
}

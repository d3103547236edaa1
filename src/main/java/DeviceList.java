/*
 * Shows the devices found by an inquiry as an implicit list and passes its commands to the
 * BtRemote singleton, which does the scanning, connecting and exiting. update rebuilds the entries
 * in the Vector's order, so entry i stands for element i of Discovery's device vector; connect
 * hands on the selected index, and the name and URL are then looked up there by that same index.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.bluetooth.RemoteDevice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class DeviceList extends List implements CommandListener {

	private Command connectCommand = new Command("Connect", Command.ITEM, 1);

	private Command scanCommand = new Command("Scan", Command.SCREEN, 2);

	private Command exitCommand = new Command("Exit", Command.EXIT, 1);
	
	private Command abortInquiryCommand = new Command("Abort", Command.CANCEL, 1);

	public DeviceList() {

		super("Devices", IMPLICIT);

		// Making Connect the select command means choosing an entry in this IMPLICIT list fires
		// connectCommand.
		setSelectCommand(connectCommand);
		addCommand(scanCommand);
		addCommand(exitCommand);		
		addCommand(abortInquiryCommand);
		setCommandListener(this);
	}

	public void commandAction(Command command, Displayable disp) {
		if (command == scanCommand) {
			BtRemote.getInstance().startScan();
			return;
		}
		if (command == connectCommand) {
			BtRemote.getInstance().connect(getSelectedIndex());
			return;
		}
		if (command == exitCommand) {
			BtRemote.getInstance().exit();
			return;
		}
		if(command == abortInquiryCommand) {
			BtRemote.getInstance().abortInquiry();
			return;
		}
	}

	public void update(Vector devices) {
		deleteAll();
		Enumeration e = devices.elements();
		while (e.hasMoreElements()) {
			RemoteDevice rd = (RemoteDevice) e.nextElement();
			try {
				append(rd.getFriendlyName(true), null);
			} catch (IOException ex) {
				append(rd.getBluetoothAddress(), null);
			}
		}
	}
}

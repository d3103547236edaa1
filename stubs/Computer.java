/*
 * Stand-in for the computer's side of BtRemote: the program that receives the remote's commands
 * is not part of this project. This is an emulated Bluetooth device (BlueCove, run with
 * -Dbluecove.stack=emulator). It opens an RFCOMM server, which the emulator puts on channel 1,
 * prints each line it receives, answers each with the same line ending in '\r', and accepts the
 * next connection when one closes.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public class Computer implements Runnable {

	private final PrintStream out;

	public Computer(PrintStream out) {
		this.out = out;
	}

	public static void main(String[] args) {
		new Computer(System.out).run();
	}

	public void run() {
		try {
			LocalDevice local = LocalDevice.getLocalDevice();
			local.setDiscoverable(DiscoveryAgent.GIAC);
			StreamConnectionNotifier server = (StreamConnectionNotifier) Connector
					.open("btspp://localhost:" + new UUID(0x1101) + ";name=BtRemote");
			out.println(local.getFriendlyName() + " waits on channel 1");
			while (true) {
				StreamConnection con = server.acceptAndOpen();
				out.println("connected");
				BufferedReader in = new BufferedReader(new InputStreamReader(
						con.openInputStream(), "UTF-8"));
				Writer answer = new OutputStreamWriter(con.openOutputStream(), "UTF-8");
				try {
					String line;
					while ((line = in.readLine()) != null) {
						out.println(line);
						answer.write(line + "\r");
						answer.flush();
					}
				} catch (IOException e) {
				}
				con.close();
				out.println("disconnected");
			}
		} catch (IOException e) {
			e.printStackTrace(out);
		}
	}
}

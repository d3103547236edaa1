import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Wraps one stream connection with line-based text I/O. The connected flag is checked first by
 * every read and write.
 */
public class Connection {
	private StreamConnection con = null;
	private OutputStreamWriter os = null;
	private InputStreamReader is = null;
	private boolean connected = false;

	// character encoding must be set to UTF-8 to get the correct
	// representation. With other encoding (especially ascii) chars greater
	// than 127 are not correctly encoded. Just to say a few chars like 'é'
	// and '°' in latin1 cannot be encoded in ascii.
	private String encoding = "UTF-8"; // UTF-8 could cause problem with NUL
												// (0x00) if used as word
												// terminator.

	public boolean connect(String url) throws NullPointerException {
		OutputStream outStream = null;
		InputStream inStream;

		// A null url throws before anything is opened.
		if (url == null)
			throw new NullPointerException("URL is Null!");
		DebugForm.getInstance().append(
				"ComAgent: connect(): url = " + url, DebugForm.DEBUG_LOG_INFO);
		// A connection still open from before is closed first.
		if (con != null)
			disconnect();
		try {
			con = (StreamConnection) Connector.open(url);
			// Throws IOException
			outStream = con.openOutputStream();
			inStream = con.openInputStream();
		} catch (IOException e) {
			DebugForm.getInstance().append("ComAgent; connect(); IOException caught!",
					DebugForm.DEBUG_LOG_INFO);
			DebugForm.getInstance().append(e.toString(), DebugForm.DEBUG_LOG_INFO);
			// Whatever was opened before the exception is closed.
			try {
				if (outStream != null)
					outStream.close();
			} catch (IOException e2) { }
			try {
				if (con != null)
					con.close();
			} catch (IOException e2) { }
			con = null;
			os = null;
			is = null;
			connected = false;
			return false;
		}
		// The readers wrap the already-open streams. If the encoding is unsupported, the platform
		// default is used and the connection still counts as connected.
		try {
			is = new InputStreamReader(inStream, encoding);
			os = new OutputStreamWriter(outStream, encoding);
			DebugForm.getInstance().append(
					"ComAgent: connect(): Istream, Ostream ok!", DebugForm.DEBUG_LOG_INFO);
			DebugForm.getInstance().append("\tEncoding is " + encoding, DebugForm.DEBUG_LOG_INFO);
			connected = true;
		} catch (UnsupportedEncodingException e) {
			is = new InputStreamReader(inStream);
			os = new OutputStreamWriter(outStream);
			DebugForm.getInstance().append(
					"ComAgent: connect(): Istream, Ostream ok!", DebugForm.DEBUG_LOG_INFO);
			DebugForm.getInstance().append(
					"\tEncoding was not supported: " + encoding, DebugForm.DEBUG_LOG_ERROR);
			DebugForm.getInstance().append("\tTook standard encoding", DebugForm.DEBUG_LOG_ERROR);
			connected = true;
			return true;
		}

		return true;
	}

	/**
	 * disconnect() this function closes the connection and sets all internal
	 * variables to their default values, it is called when the instance of the
	 * program are destroyed so we don't care if IOExceptions occurred.
	 */
	public void disconnect() {
		// Closes the reader, then the writer, then the connection. Each is closed even when an
		// earlier close throws; the last exception is logged. A never-connected instance ends in
		// the NullPointerException branch.
		try {
			try {
				is.close();
			} finally {
				try {
					os.close();
				} finally {
					con.close();
				}
			}
		} catch (IOException e) {
			DebugForm.getInstance().append(
					"ComAgent: disconnect(): IOException:", DebugForm.DEBUG_LOG_ERROR);
			DebugForm.getInstance().append("\t" + e.toString(), DebugForm.DEBUG_LOG_ERROR);
		} catch (NullPointerException e) {
			DebugForm.getInstance().append(
					"ComAgent: disconnect(): NullPointerException:",
					DebugForm.DEBUG_LOG_ERROR);
			DebugForm.getInstance().append("\t" + e.toString(), DebugForm.DEBUG_LOG_ERROR);
			DebugForm.getInstance().append("\tProbably there was no connection!",
					DebugForm.DEBUG_LOG_ERROR);
		}
		is = null;
		os = null;
		con = null;
		connected = false;
	}

	/**
	 * Writes a line to the output socket on the other endpoint. If
	 * the connection is not valid, nothing happens.
	 */
	public void sendLine(String msg) {
		if (connected == false)
			return;

		try {
			// Each message ends with "\n", while getLine stops at '\r'.
			os.write(msg, 0, msg.length());
			os.write("\n", 0, 1);
			os.flush();
			DebugForm.getInstance().append("sendLine(): " + msg, DebugForm.DEBUG_LOG_INFO);
		} catch (IOException e) {
			// After a failed write, later sends are ignored until connect succeeds again.
			connected = false;
		}
	}

	/**
	 * Reads (returns) a line from the input socket on the other endpoint, up
	 * to a carriage return (\r). Returns null if there is no connection or no
	 * data is available.
	 */
	public String getLine() {
		if (connected == false)
			return null;

		try {
			// ready() only promises one character without blocking, so the loop below can still
			// wait for '\r'. An exception from ready() is ignored and reading goes ahead.
			if (is.ready() == false) { // No new data
				return null;
			}
		} catch (IOException e1) {
		}

		StringBuffer response = new StringBuffer();
		char buffer[] = new char[1];

		try {
			// Reads one char at a time. The '\r' is dropped, and end of stream also ends the line,
			// e.g. "OK\r" returns "OK".
			while ((is.read(buffer, 0, 1) == 1) && (buffer[0] != '\r'))
				response.append(buffer);
		} catch (IOException e) {
			DebugForm.getInstance().append(
					"getLine(): Exception: " + e.toString(),
					DebugForm.DEBUG_LOG_ERROR);
			return null;
		}

		DebugForm.getInstance().append(
				"getLine(): " + response.toString(), DebugForm.DEBUG_LOG_ERROR);
		return response.toString();
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * @return Returns the encoding.
	 */
	public String getEncoding() {
		return encoding;
	}

	/**
	 * @param encoding
	 *            The encoding to set.
	 */
	public void setEncoding(String encoding) throws NullPointerException {
		// The new encoding only takes effect on the next connect.
		if (encoding == null) {
			throw new NullPointerException("Enconding is null");
		}
		this.encoding = encoding;
	}

}

package bratatix.wp.psconnection;

import java.net.Socket;

/**
 * The Class PSSocketConnection.
 */
public abstract class PSSocketConnection extends PSConnection {
	
	/** The socket. */
	protected Socket socket;

	/**
	 * Instantiates a new pS socket connection.
	 *
	 * @param socket the socket
	 */
	public PSSocketConnection(Socket socket) {
		// The socket is shared; closing it affects every connection built on it.
		this.socket = socket;
	}
}

package bratatix.wp.psconnection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import bratatix.wp.controller.UserManager;
import bratatix.wp.model.messages.PSMessage;
import bratatix.wp.model.messages.PSMessageAuthenticated;
import bratatix.wp.model.messages.PSMessageFactory;
import bratatix.wp.psconnection.auth.PSAuth;
import bratatix.wp.util.ApplicationLogger;

/**
 * The Class PSConnectionManager.
 */
public class PSConnectionManager implements PSConnectionDelegate {
	
	/** The Constant PSCONNECT_TIMEOUT. */
	public static final int PSCONNECT_TIMEOUT = 5000; // 5 seconds
	
	/** The Constant PS_AUTHENTICATE_TIMEOUT. */
	public static final int PS_AUTHENTICATE_TIMEOUT = 5000; // 5 seconds	

	
	/** The delegate. */
	private PSConnectionManagerDelegate delegate;
			
	/** The authenticated. */
	private AtomicBoolean authenticated;
	
	/** The received challenge. */
	private AtomicBoolean receivedChallenge;
	
	/** The received base station id. */
	private AtomicBoolean receivedBaseStationId;
	
	/** The socket. */
	private Socket socket;
	
	/** The host. */
	private String host;
	
	/** The port. */
	private int port;
	
	/** The in connection. */
	private PSInConnection inConnection;
	
	/** The out connection. */
	private PSOutConnection outConnection;
	
	/** The thread in connection. */
	private Thread threadInConnection;
	
	/** The thread out connection. */
	private Thread threadOutConnection;
	
	/** The in messages. */
	private BlockingQueue<byte[]> inMessages;
	
	/** The authentication timer. */
	private Timer timer;

	/**
	 * Authenticate.
	 *
	 * @param challenge the challenge
	 * @return the byte[]
	 */
	private byte[] authenticate(byte[] challenge) {
		// Answer the challenge with the current user's auth data
		PSAuth psAuth = UserManager.getInstance().getPsAuth();
		// The reply to the challenge is the challenge encrypted with the current user's PSAuth.
		return psAuth.encryptMessage(challenge);
	}

	/**
	 * Process auth response.
	 *
	 * @param response
	 *            the response
	 * @return true, if successful
	 */
	private boolean processAuthResponse(byte[] response) {
		
		// Any parse failure or a message of another type counts as rejection.
		boolean accepted = false;
		try {
			PSMessageFactory factory = new PSMessageFactory();
			PSMessage message = factory.createMessageFromBytes(response);
			if (message instanceof PSMessageAuthenticated) {
				accepted = ((PSMessageAuthenticated) message).isAuthenticated();				
			}
		} catch (Exception e) {
			accepted = false;
		}
		
		return accepted;
	}
	
	/**
	 * Instantiates a new pS connection manager.
	 *
	 * @param host the host
	 * @param port the port
	 * @param delegate the delegate
	 * @param queue the queue
	 */
	public PSConnectionManager(String host, int port, PSConnectionManagerDelegate delegate, BlockingQueue<byte[]> queue) {
		this.delegate = delegate;		
		this.host = host;
		this.port = port;
		
		this.socket = null;
		
		this.inConnection = null;
		this.outConnection = null;
		
		this.authenticated = new AtomicBoolean(false);
		this.receivedChallenge = new AtomicBoolean(false);
		this.receivedBaseStationId = new AtomicBoolean(false);
		
		this.inMessages = queue;		
	}
	
	/**
	 * Connect.
	 *
	 * @throws PSConnectionException the pS connection exception
	 */
	public void connect() throws PSConnectionException {

		// Calling connect while a socket exists does nothing, so a second call never opens a
		// second connection.
		if (socket == null) {
			// Make connection			
			try {
				socket = new Socket();
				socket.connect(new InetSocketAddress(host, port), PSCONNECT_TIMEOUT);
			} catch (IOException e) {						
				// The IOException is not kept; callers only learn that the connection failed. The
				// failed socket is closed and dropped so that a later connect() tries again.
				disconnect();
				throw new PSConnectionException();			
			}

			// Both workers share one socket, the in side reads and the out side writes.
			inConnection = new PSInConnection(socket, this);
			outConnection = new PSOutConnection(socket, this);
			
			threadInConnection = new Thread(inConnection);
			threadOutConnection = new Thread(outConnection);
			
			threadInConnection.start();
			threadOutConnection.start();
			
			final PSConnectionManager connectionManager = this;
			TimerTask authTimeoutTask = new TimerTask() {		        
		        	@Override
		        	public void run() {
		        		connectionManager.authenticationTimeFinished();
		        	}
		      };
		      // A daemon timer so a pending timeout does not keep the JVM alive. It fires once
		      // after PS_AUTHENTICATE_TIMEOUT unless disconnect() has cancelled it.
		      timer = new Timer(true);
		      timer.schedule(authTimeoutTask, PS_AUTHENTICATE_TIMEOUT);
		}
		
	}
	
	/**
	 * Interrupts the workers and closes the socket, which unblocks a read on the in side. The
	 * handshake starts again on the next connect().
	 */
	public void disconnect() {

		if (threadInConnection != null) {
			threadInConnection.interrupt();
			threadInConnection = null;
		}

		if (threadOutConnection != null) {
			threadOutConnection.interrupt();
			threadOutConnection = null;
		}
		
		inConnection = null;
		outConnection = null;
		
		if (timer != null) {
			timer.cancel();
		}
		
		if (socket != null) {
			try {
				socket.close();
				
				socket = null;
			} catch (IOException e) {
				e.printStackTrace();
				throw new PSConnectionException();
			}
		}
		
		authenticated.set(false);
		receivedChallenge.set(false);
		receivedBaseStationId.set(false);
	}

	/**
	 * Authentication time finished.
	 */
	public void authenticationTimeFinished() {
		
		// This is a no-op when authentication has already succeeded.
		if (!isAuthenticated().get()) {
			// Authentication didn't complete within PS_AUTHENTICATE_TIMEOUT milliseconds.
			// Disconnect and notify the delegate
			ApplicationLogger.debug("Didn't receive authentication message. Discconnect");
			
			disconnect();
			
			connectionFailed(PSConnectionErrorCode.TIME_OUT);
		}
	}

	/**
	 * Send bytes.
	 *
	 * @param bytes the bytes
	 */
	public void sendBytes(byte[] bytes) {
		
		// Bytes sent before authentication succeeds are dropped without notice.
		if (authenticated.get()) {
			
			outConnection.sendBytes(bytes);
			
		}
		
	}
	
	/**
	 * Checks if is authenticated.
	 *
	 * @return the atomic boolean
	 */
	public AtomicBoolean isAuthenticated() {
		// Returns the live flag, so a caller can see later changes and can also change it.
		return authenticated;
	}
	
	/* (non-Javadoc)
	 * @see bratatix.wp.psconnection.PSConnectionDelegate#receivedBytes(byte[])
	 */
	@Override
	public void receivedBytes(byte[] bytes) {
		// Connection was made
		if (!receivedBaseStationId.get()) {
			// The first frame after connecting is taken as the base station id and queued for the
			// consumer.
			ApplicationLogger.debug("Received Base Station ID");
			receivedBaseStationId.set(true);
			try {
				inMessages.put(bytes);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// Keeps the interrupt so the reader still stops and reports nothing more.
				Thread.currentThread().interrupt();
			}		
		} else if (!authenticated.get()) {
			if (!receivedChallenge.get()) {
				// The second frame is the challenge, and the third is the authentication response.
				byte[] ab = authenticate(bytes);							
				outConnection.sendBytes(ab);				
				receivedChallenge.set(true);					
			} else {
				boolean accepted = processAuthResponse(bytes);
				if (accepted) {
					ApplicationLogger.debug("Authentication response: Accepted. Stay connected");
					authenticated.set(true);
				} else {
					// Auth not accepted. Disconnect and inform the delegate.
					ApplicationLogger.debug("Authentication response: Not accepted. Disconnect");
					disconnect();
				}
				
				// Reported for both outcomes, after disconnect when the response was rejected.
				delegate.authenticationFinished(accepted);
			}
		} else {
			// Authenticated
			try {
				inMessages.put(bytes);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// Keeps the interrupt so the reader still stops and reports nothing more.
				Thread.currentThread().interrupt();
			}
		}
		
	}
			
	/* (non-Javadoc)
	 * @see bratatix.wp.psconnection.PSConnectionDelegate#connectionFailed(bratatix.wp.psconnection.PSConnectionErrorCode)
	 */
	@Override
	public void connectionFailed(PSConnectionErrorCode errorCode) {
		// connectionFailed may be called from the reader, writer or timer thread. A worker that
		// disconnect() has interrupted reports nothing, so it cannot end a later session.
		if (delegate != null && !Thread.currentThread().isInterrupted()) {
			delegate.connectionFailed(errorCode);
		}
		ApplicationLogger.debug("connection failed ERR: " + errorCode);
	}
}

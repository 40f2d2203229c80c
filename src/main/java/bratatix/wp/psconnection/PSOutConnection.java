/*
 * Runs the writer side of the socket. sendBytes frames each payload with buildPkt and appends the
 * frame to one pending buffer. run, on its own thread, checks that buffer under the same lock,
 * writes and flushes everything pending in one go, then clears it. Because the 50 ms sleep also
 * holds the lock, a sender can wait up to that long. A write failure is reported to the delegate
 * as CONNECTION_ENDED and ends the loop, while an interrupt ends it without any report.
 */
package bratatix.wp.psconnection;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * The Class PSOutConnection.
 */
public class PSOutConnection extends PSSocketConnection implements
Runnable {

	/** The delegate. */
	private PSConnectionDelegate delegate;

	/** The data stream. */
	private DataOutputStream dataStream;
	
	/** The lock buffer. */
	private Object lockBuffer = new Object();
	
	/** The bytes to send. */
	private byte[] bytesToSend;

	/**
	 * Instantiates a new pS out connection.
	 *
	 * @param socket
	 *            the socket
	 * @param delegate
	 *            the delegate
	 */
	public PSOutConnection(Socket socket, PSConnectionDelegate delegate) {
		
		super(socket);
		this.delegate = delegate;
		
		// sendBytes never touches the stream, so bytes queued before run has opened it are written
		// on the first pass.
		this.dataStream = null;
		this.bytesToSend = null;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {

		try {
			final OutputStream out = socket.getOutputStream();
			this.dataStream = new DataOutputStream(out);
		} catch (IOException e) {
			e.printStackTrace();
			
			delegate.connectionFailed(PSConnectionErrorCode.UNKNOWN);
			return;
		}

		boolean connected = true;

		while (connected) {

			if (Thread.interrupted()) {
				return;
			}
			
			synchronized (lockBuffer) {
				try {					
					
					if (bytesToSend != null && bytesToSend.length > 0) {						
						
						dataStream.write(bytesToSend);
						dataStream.flush();
						// The buffer is cleared only after a successful flush, so an IOException
						// leaves the frames pending.
						bytesToSend = null;
						
					} else {
						Thread.sleep(50);
					}
					
				} catch (InterruptedException e) {
					// sleep clears the interrupt flag when it throws, so the loop cannot rely on
					// the check at the top and must return here.
					return;
				} catch (IOException e) {
					e.printStackTrace();
					
					delegate.connectionFailed(PSConnectionErrorCode.CONNECTION_ENDED);
					
					connected = false;
				}
			}
		}
	}

	
	/**
	 * Send bytes.
	 *
	 * @param bytes the bytes
	 */
	public void sendBytes(final byte[] bytes) {
		
		synchronized (lockBuffer) {
				
			// Frames are appended in call order. For example, 10 pending bytes plus a 3-byte
			// payload, framed as 4 + 3 + 2 = 9 bytes, give a 19-byte buffer.
			if (bytesToSend != null && bytesToSend.length > 0) {
				byte[] pkt = buildPkt(bytes);
				
				ByteBuffer allBytes = ByteBuffer.allocate(bytesToSend.length + pkt.length);
				allBytes.put(bytesToSend);
				allBytes.put(pkt);
				
				bytesToSend = allBytes.array();				
			} else {
				bytesToSend = buildPkt(bytes);
			}
		}
		
	}
}

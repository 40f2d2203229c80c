package bratatix.wp.psconnection;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The Class PSInConnection.
 */
public class PSInConnection extends PSSocketConnection implements
		Runnable {
	
	/** The Constant MAX_SIZE_TO_READ. */
	private static final int MAX_SIZE_TO_READ = 4096; // 4K Bytes
	
	/** The delegate. */
	private PSConnectionDelegate delegate;
	
	/** The temp data. */
	private byte[] tempData;
	
	/** The in buffer. */
	private ByteBuffer inBuffer;
	
	/** The data stream. */
	private DataInputStream dataStream;
	

	/**
	 * Instantiates a new pS in connection.
	 *
	 * @param socket
	 *            the socket
	 * @param delegate
	 *            the delegate
	 */
	public PSInConnection(Socket socket, PSConnectionDelegate delegate) {
		
		super(socket);
		this.delegate  = delegate;
		this.tempData  = new byte[MAX_SIZE_TO_READ];
		// inBuffer capacity always equals the count of unconsumed bytes; it is reallocated on
		// every add or remove rather than reused.
		this.inBuffer  = ByteBuffer.allocate(0).order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * Extend buffer.
	 *
	 * @param bytes
	 *            the bytes
	 * @param length
	 *            the length
	 */
	private void extendBuffer(final byte[] bytes, final int length) {
		// Copies the whole old array plus length new bytes. The new position is ignored, since
		// readers reset position to 0.
		final ByteBuffer newBuffer = ByteBuffer.allocate(
				inBuffer.capacity() + length).order(ByteOrder.LITTLE_ENDIAN);
		newBuffer.put(inBuffer.array());
		newBuffer.put(bytes, 0, length);
		inBuffer = newBuffer;
	}

	/**
	 * Removes the bytes from buffer.
	 *
	 * @param n
	 *            the n
	 */
	private void removeBytesFromBuffer(final int n) {
		// Drops the first n bytes. For example, capacity 10 with n 4 leaves the last 6 bytes.
		final int newCapacity = inBuffer.capacity() - n;
		final ByteBuffer newBuffer = ByteBuffer.allocate(newCapacity).order(
				ByteOrder.LITTLE_ENDIAN);
		newBuffer.put(inBuffer.array(), n, newCapacity);
		inBuffer = newBuffer;
	}

	/**
	 * Process input.
	 *
	 * @param messageLength
	 *            the message length
	 * @return true, if successful
	 * @throws PSConnectionException
	 *             the pS connection exception
	 */
	private boolean processInput(final int messageLength) throws PSConnectionException {
		
		// messageLength includes the 2 CRC bytes, so the payload is messageLength minus 2. For
		// example, a payload of 5 needs messageLen 7.
		final byte[] nextMessage = new byte[messageLength - PSConstants.BYTES_FOR_MESSAGE_CRC];

		inBuffer.position(0);
		inBuffer.get(nextMessage, 0, messageLength - PSConstants.BYTES_FOR_MESSAGE_CRC);
		inBuffer.position(messageLength - PSConstants.BYTES_FOR_MESSAGE_CRC);
		final short messageCrc = inBuffer.getShort();

		// Bytes are removed before the CRC check, so a bad frame is skipped and the stream stays
		// in step.
		removeBytesFromBuffer(messageLength);

		// Check CRC
		final short calculatedCRC = crc16(nextMessage);

		if (messageCrc != calculatedCRC) {
			throw new PSConnectionException();
		}

		delegate.receivedBytes(nextMessage);

		// true means the leftover bytes may already hold the next frame, so the loop parses before
		// reading again.
		if (inBuffer.capacity() > 0) {
			return true;
		}

		return false;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {

		// Get inStream from the socket
		try {
			final InputStream inStream = socket.getInputStream();
			this.dataStream = new DataInputStream(inStream);
		} catch (final IOException e) {
			e.printStackTrace();
			
			delegate.connectionFailed(PSConnectionErrorCode.UNKNOWN);			
			return;
		}


		boolean connected = true;
		boolean needToRead = true;

		int n = 0;
		int messageLen = 0;

		while (connected) {

			// Checked only between reads; a blocking read stays blocked until the socket is
			// closed.
			if (Thread.interrupted()) {				
				return; // Interrupted
			}

			try {
				if (needToRead) {
					n = dataStream.read(tempData);

					// read returns -1 at end of stream, which ends the loop.
					if (n > 0) {
						needToRead = false;
						extendBuffer(tempData, n);
					} else {
						// Connection ended
						connected = false;
						
						delegate.connectionFailed(PSConnectionErrorCode.CONNECTION_ENDED);
					}
				} else {
					boolean needToProcess = false;

					if (messageLen != 0) {

						needToProcess = true;

					} else {
						// Available data, get the message length
						if (inBuffer.capacity() >= PSConstants.BYTES_FOR_MESSAGE_LENGTH) {

							inBuffer.position(0);
							final int payloadLen = inBuffer.getInt();
							// The limit keeps payloadLen + CRC from overflowing int.
							if (payloadLen < 0
									|| payloadLen > Integer.MAX_VALUE - PSConstants.BYTES_FOR_MESSAGE_CRC) {
								connected = false;
								
								delegate.connectionFailed(PSConnectionErrorCode.UNKNOWN);
								
								return;
							}
							messageLen = payloadLen + PSConstants.BYTES_FOR_MESSAGE_CRC;

							removeBytesFromBuffer(PSConstants.BYTES_FOR_MESSAGE_LENGTH);
							needToProcess = true;

						} else {
							needToRead = true; // Need to read more data from input
							// stream
						}
					}

					if (needToProcess) {
						if (inBuffer.capacity() >= messageLen) {

							needToRead = !processInput(messageLen);
							messageLen = 0;

						} else {
							needToRead = true;
						}
					}
				}
			} catch (IOException e) {
				connected = false;
				
				delegate.connectionFailed(PSConnectionErrorCode.CONNECTION_ENDED);
				
				return;
			} catch (PSConnectionException e) {
				
				// After a CRC error the loop continues with the next frame.
				messageLen = 0;
				delegate.connectionFailed(PSConnectionErrorCode.CRC_ERROR);
			}
		}
	}
}

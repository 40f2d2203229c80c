/*
 * Tests the connection layer against local sockets. One test checks that a single
 * PSConnectionManager can connect again after a failed connect and after a disconnect. The other
 * checks that PSInConnection reports a frame whose last byte was altered as a CRC error and still
 * delivers the next frame.
 */
package bratatix.wp.psconnection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import bratatix.wp.psconnection.auth.PSAuthClient;
import stubs.BaseStationStandIn;

class PSConnectionManagerTest {

	private static final String KEY = "2B7E151628AED2A6ABF7158809CF4F3C";

	@Test
	void oneManagerConnectsAgainAfterAFailedConnectAndAfterADisconnect() throws Exception {
		// PSAuthClient reads this property when it answers a challenge, and the other end is built
		// with the same key, so the replies match.
		System.setProperty(PSAuthClient.PROPERTY_KEY, KEY);
		int port;
		// The socket is closed right away, so nothing listens on the port and the first connect
		// fails.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		BlockingQueue<Boolean> results = new LinkedBlockingQueue<>();
		PSConnectionManager manager = new PSConnectionManager("127.0.0.1", port, new PSConnectionManagerDelegate() {
			@Override
			public void connectionFailed(PSConnectionErrorCode errorCode) {
			}

			@Override
			public void authenticationFinished(boolean authenticated) {
				results.add(authenticated);
			}
		}, new LinkedBlockingQueue<byte[]>());
		assertThrows(PSConnectionException.class, manager::connect);

		BaseStationStandIn standIn = new BaseStationStandIn(port, HexFormat.of().parseHex(KEY), new byte[] { 0x12, 0x34 },
				new PrintStream(OutputStream.nullOutputStream()));
		standIn.start();
		try {
			manager.connect();
			// Waits up to five seconds. A timeout yields null and fails the assertion.
			assertEquals(true, results.poll(5, TimeUnit.SECONDS));
			manager.disconnect();
			manager.connect();
			assertEquals(true, results.poll(5, TimeUnit.SECONDS));
			manager.disconnect();
		} finally {
			standIn.close();
		}
	}

	@Test
	void aFrameWithABadCrcIsSkippedAndTheNextFrameIsRead() throws Exception {
		try (ServerSocket server = new ServerSocket(0);
				Socket client = new Socket("127.0.0.1", server.getLocalPort());
				Socket baseStation = server.accept()) {
			BlockingQueue<Object> received = new LinkedBlockingQueue<>();
			PSInConnection in = new PSInConnection(client, new PSConnectionDelegate() {
				@Override
				public void receivedBytes(byte[] bytes) {
					received.add(new String(bytes, StandardCharsets.US_ASCII));
				}

				@Override
				public void connectionFailed(PSConnectionErrorCode errorCode) {
					received.add(errorCode);
				}
			});
			Thread reader = new Thread(in);
			reader.start();
			// buildPkt is used only to frame the payloads the other end writes.
			byte[] bad = in.buildPkt("bad".getBytes(StandardCharsets.US_ASCII));
			// Flipping the lowest bit of the frame's final byte makes its check fail.
			bad[bad.length - 1] ^= 1;
			baseStation.getOutputStream().write(bad);
			baseStation.getOutputStream().write(in.buildPkt("good".getBytes(StandardCharsets.US_ASCII)));
			// The error for the bad frame must arrive before the payload of the good one.
			assertEquals(PSConnectionErrorCode.CRC_ERROR, received.poll(5, TimeUnit.SECONDS));
			assertEquals("good", received.poll(5, TimeUnit.SECONDS));
			reader.interrupt();
		}
	}
}

/*
 * Finds base stations on the local network over UDP. It broadcasts one framed discovery request,
 * with a 4-byte little-endian length, the payload and a CRC-16 as built by buildPkt. The request
 * goes to the limited broadcast address and to the broadcast address of each up, non-loopback
 * interface. It then receives replies until the timeout is used up. Each valid reply maps the
 * station's device id, as upper-case hex, to the sender's address. getResults is null until
 * findBaseStations has run, and each run replaces the previous map.
 */
package bratatix.wp.psconnection;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.DatatypeConverter;

import bratatix.wp.model.messages.PSMessage;
import bratatix.wp.model.messages.PSMessageDiscovery;
import bratatix.wp.model.messages.PSMessageFactory;
import bratatix.wp.util.ApplicationLogger;
import bratatix.wp.view.MainViewController;

/**
 * The Class UUBaseFinder.
 */
public class UUBaseFinder extends PSConnection {

	/** The Constant DATA_MASK_FOR_DISCOVERY. */
	private static final byte[] DATA_MASK_FOR_DISCOVERY = {
		(byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff, 
		(byte)0xff, (byte)0xff,	(byte)0xff, (byte)0xff, 
		(byte)0xff, (byte)0xff,	(byte)0xff, (byte)0xff,	 
		(byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff, };
	
	/** The base station ip. */
	private HashMap<String,InetAddress> baseStationIp = null;
	
	private PSMessageFactory mFactory = new PSMessageFactory();
	
	/**
	 * Process input.
	 *
	 * @param receivePacket the receive packet
	 * @return true, if successful
	 * @throws PSConnectionException the UU connection exception
	 */
	private boolean processInput(DatagramPacket receivePacket) 
			throws PSConnectionException {
		
		byte[] data = receivePacket.getData();
		int dataLength = receivePacket.getLength();
		
		// The payload is the datagram minus the length and CRC fields, so a 30-byte datagram gives
		// 24 bytes. A datagram under 6 bytes gives a negative size, and the exception is handled
		// by the caller as an invalid packet.
		byte[] nextMessage = new byte[dataLength - PSConstants.BYTES_FOR_MESSAGE_CRC - PSConstants.BYTES_FOR_MESSAGE_LENGTH];

		ByteBuffer inBuffer  = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		inBuffer.position(0);
		final int messageLength = inBuffer.getInt();
		
		// The declared length must match the bytes actually received, or the reply is rejected.
		if (messageLength != dataLength - PSConstants.BYTES_FOR_MESSAGE_CRC - PSConstants.BYTES_FOR_MESSAGE_LENGTH) {
			throw new PSConnectionException();
		}
		inBuffer.get(nextMessage, 0, nextMessage.length);
		// The CRC is taken from the last two received bytes, not from the end of the larger
		// receive buffer.
		inBuffer.position(dataLength - PSConstants.BYTES_FOR_MESSAGE_CRC);		
		final short messageCrc = inBuffer.getShort();
		
		// Check CRC
		final short calculatedCRC = crc16(nextMessage);

		if (messageCrc != calculatedCRC) {
			ApplicationLogger.debug("UDP Discovery: invalid CRC");
			throw new PSConnectionException();
		}

	
		PSMessage message = mFactory.createMessageFromBytes(nextMessage);
		
		if (message == null || !(message instanceof PSMessageDiscovery)) {
			throw new PSConnectionException();
		}
		
		byte[] bsId = ((PSMessageDiscovery)message).getDeviceId();		
		// A station that replies more than once keeps only the address of its latest reply.
		baseStationIp.put(DatatypeConverter.printHexBinary(bsId), receivePacket.getAddress());
		

		// The buffer wraps the whole receive array, so its capacity is always above zero. The
		// method therefore returns true whenever no check has thrown.
		if (inBuffer.capacity() > 0) {
			return true;
		}

		return false;
	}
	
	/**
	 * Builds the discovery request.
	 *
	 * @return the byte[]
	 */
	private byte[] buildDiscoveryRequest() {
		
		PSMessageDiscovery discovery = new PSMessageDiscovery(0, DATA_MASK_FOR_DISCOVERY);
		return buildPkt(discovery.toBytes());
				
	}
	
	/**
	 * Find base stations.
	 *
	 * @param port the port
	 * @param timeoutMilliseconds the timeout milliseconds
	 */
	public void findBaseStations(int port, int timeoutMilliseconds) {

		// Results from earlier calls are dropped.
		baseStationIp = new HashMap< String,InetAddress>();
		// Find the server using UDP broadcast
		// Open a random port to send the package
		try (DatagramSocket socket = new DatagramSocket()) {
			// Broadcast has to be enabled before sending to broadcast addresses.
			socket.setBroadcast(true);

			byte[] sendData = buildDiscoveryRequest();

			// Try the 255.255.255.255 first
			try {
				DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length,
						InetAddress.getByName("255.255.255.255"), port);
				// Each send failure is ignored so the remaining addresses are still tried.
				socket.send(sendPacket);
			} catch (Exception e) {
			}


			// Broadcast the message over all the network interfaces
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();

				if (networkInterface.isLoopback() || !networkInterface.isUp()) {
					continue;
				}

				for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
					InetAddress broadcast = interfaceAddress.getBroadcast();
					// Addresses without a broadcast address, such as IPv6 ones, are skipped.
					if (broadcast == null) {
						continue;
					}

					// Use the address
					try {
						DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, broadcast, port);
						socket.send(sendPacket);
					} catch (Exception e) {
					}
				}
			}

			ApplicationLogger.debug(getClass().getName() + ">>> Done looping over all network interfaces. Waiting for a reply.");

			// Wait for a response

			int timeRemaining = timeoutMilliseconds;
			long endTimeMillis = System.currentTimeMillis() + timeoutMilliseconds;
			byte[] recvBuf = new byte[1024];

			// The loop also guards setSoTimeout, where 0 would mean waiting forever. A timeout of
			// 0 or less means no reply is read at all.
			while (timeRemaining > 0) {
				DatagramPacket receivePacket = new DatagramPacket(recvBuf, recvBuf.length);
				socket.setSoTimeout(timeRemaining);
				
				try {
					socket.receive(receivePacket);
					boolean validInput = processInput(receivePacket);
	
					String message = new String(receivePacket.getData()).trim();
					ApplicationLogger.debug("Received " + message + "from: " + receivePacket.getAddress());
					
					if (validInput) {
						ApplicationLogger.debug("FOUND BS with IP address: " + receivePacket.getAddress());
					}
	
					// The remaining time is recomputed from a fixed deadline, so the total wait
					// stays within the timeout. For example, with 3000 ms and a reply after 1200
					// ms, 1800 ms are left.
					timeRemaining = (int) (endTimeMillis - System.currentTimeMillis());
					
					
				} catch (SocketTimeoutException e) {
					// The first receive timeout ends the wait.
					timeRemaining = 0;
				} catch (Exception e) {
					ApplicationLogger.debug("Discovery received Invalid packet");
					// A bad reply does not end the wait, so later replies are still collected.
					timeRemaining = (int) (endTimeMillis - System.currentTimeMillis());
				}
			}
			
			// Close the port!
			socket.close();
		} catch (IOException ex) {
			// Failing to open the socket or list the interfaces leaves the map empty or partly
			// filled.
			Logger.getLogger(MainViewController.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	
	/**
	 * Gets the results.
	 *
	 * @return the base station addresses by base station id
	 */
	public HashMap<String, InetAddress> getResults() {
		// The live map is returned, and it is null before the first findBaseStations call.
		return baseStationIp;
	}
	
	
}

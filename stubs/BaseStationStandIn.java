/*
 * Stand-in for the base station, a device that is not rebuilt here: a plain program written from
 * what bratatix wp sends and expects, so that the program can be run and tested without one.
 * Over TCP it sends its id and a challenge, accepts the AES-128/ECB reply under its key, prints
 * the downlinks it gets, and sends the uplinks, device status and logs typed on its standard input
 * (or asked for by a test). Over UDP on the same port it answers discovery requests.
 *
 * java stubs/BaseStationStandIn.java <port> <key-hex> [<bs-id-hex>]
 */
package stubs;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BaseStationStandIn {

	public static final byte TYPE_AUTHENTICATED = 0x00;
	public static final byte TYPE_UPLINK = 0x01;
	public static final byte TYPE_DOWNLINK = 0x02;
	public static final byte TYPE_MULTICAST_DOWNLINK = 0x03;
	public static final byte TYPE_DEVICE_STATUS = 0x05;
	public static final byte TYPE_LOG = 0x07;
	public static final byte TYPE_DISCOVERY = 0x7F;

	private static final HexFormat HEX = HexFormat.of().withUpperCase();

	private final ServerSocket server;
	private final DatagramSocket discovery;
	private final byte[] key;
	private final byte[] bsId;
	private final PrintStream log;
	private Socket socket;
	private OutputStream client;
	private short messageId = 0;

	public BaseStationStandIn(int port, byte[] key, byte[] bsId, PrintStream log) throws IOException {
		this.server = new ServerSocket(port);
		this.discovery = new DatagramSocket(server.getLocalPort());
		this.key = key;
		this.bsId = bsId;
		this.log = log;
	}

	public static void main(String[] args) throws IOException {
		BaseStationStandIn standIn = new BaseStationStandIn(Integer.parseInt(args[0]), HEX.parseHex(args[1]),
				args.length > 2 ? HEX.parseHex(args[2]) : new byte[] { 0x0B, 0x57 }, System.out);
		standIn.start();
		System.out.println("base station " + HEX.formatHex(standIn.bsId) + " on port " + standIn.getPort());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] a = line.trim().split("\\s+");
			try {
				switch (a[0]) {
				case "uplink" -> standIn.uplink(HEX.parseHex(a[1]), HEX.parseHex(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 0);
				case "status" -> standIn.status(HEX.parseHex(a[1]), Integer.parseInt(a[2]));
				case "log" -> standIn.log(Integer.parseInt(a[1]), line.trim().split("\\s+", 3)[2]);
				case "" -> { }
				default -> System.out.println("uplink <uuid-hex> <data-hex> [endpoint] | status <uuid-hex> <status> | log <source> <text>");
				}
			} catch (IOException | RuntimeException e) {
				System.out.println("not sent: " + e.getMessage());
			}
		}
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void start() {
		new Thread(this::serve).start();
		new Thread(this::answerDiscovery).start();
	}

	public void close() throws IOException {
		server.close();
		discovery.close();
		synchronized (this) {
			if (socket != null)
				socket.close();
		}
	}

	public synchronized void uplink(byte[] uuid, byte[] data, int endpoint) throws IOException {
		send(TYPE_UPLINK, ByteBuffer.allocate(5 + uuid.length + data.length).order(ByteOrder.LITTLE_ENDIAN)
				.putShort(messageId).put(Arrays.copyOf(bsId, 2)).put((byte) endpoint).put(uuid).put(data).array());
	}

	public synchronized void status(byte[] uuid, int status) throws IOException {
		send(TYPE_DEVICE_STATUS, ByteBuffer.allocate(2 + uuid.length).put((byte) 0).put(uuid).put((byte) status).array());
	}

	public synchronized void log(int source, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		send(TYPE_LOG, ByteBuffer.allocate(4 + bytes.length).order(ByteOrder.LITTLE_ENDIAN)
				.putShort((short) source).putShort((short) bytes.length).put(bytes).array());
	}

	/**
	 * Serves one client at a time, until the stand-in is closed.
	 */
	private void serve() {
		while (!server.isClosed()) {
			try (Socket accepted = server.accept()) {
				synchronized (this) {
					socket = accepted;
				}
				session(new DataInputStream(accepted.getInputStream()), accepted.getOutputStream());
			} catch (IOException | GeneralSecurityException | RuntimeException e) {
				log.println("connection ended: " + e);
			}
			synchronized (this) {
				socket = null;
				client = null;
			}
		}
	}

	private void session(DataInputStream in, OutputStream out) throws IOException, GeneralSecurityException {
		writeFrame(out, message(TYPE_DISCOVERY, bsId));
		byte[] challenge = new byte[16];
		new SecureRandom().nextBytes(challenge);
		writeFrame(out, challenge);
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		boolean accepted = Arrays.equals(readFrame(in), cipher.doFinal(challenge));
		synchronized (this) {
			writeFrame(out, message(TYPE_AUTHENTICATED, new byte[] { accepted ? (byte) 0xAC : 0x00 }));
			client = accepted ? out : null;
		}
		log.println(accepted ? "client authenticated" : "client refused");
		while (accepted) {
			ByteBuffer message = ByteBuffer.wrap(readFrame(in)).order(ByteOrder.LITTLE_ENDIAN);
			message.getShort();
			byte type = message.get();
			if (type == TYPE_DOWNLINK || type == TYPE_MULTICAST_DOWNLINK) {
				message.getShort();
				int endpoint = message.get() & 0xFF;
				byte[] target = new byte[type == TYPE_DOWNLINK ? 16 : 2];
				message.get(target);
				byte[] data = new byte[message.remaining()];
				message.get(data);
				log.println((type == TYPE_DOWNLINK ? "downlink " : "multicast downlink ") + HEX.formatHex(target)
						+ " endpoint " + endpoint + " data " + HEX.formatHex(data));
			}
			// Acks are read and dropped.
		}
	}

	private void answerDiscovery() {
		byte[] buffer = new byte[1024];
		while (!discovery.isClosed()) {
			try {
				DatagramPacket request = new DatagramPacket(buffer, buffer.length);
				discovery.receive(request);
				byte[] payload = readFrame(new DataInputStream(new ByteArrayInputStream(buffer, 0, request.getLength())));
				if (payload.length > 2 && payload[2] == TYPE_DISCOVERY) {
					byte[] reply = frame(message(TYPE_DISCOVERY, bsId));
					discovery.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
				}
			} catch (IOException | RuntimeException e) {
				// not a frame, or the stand-in was closed
			}
		}
	}

	private void send(byte type, byte[] data) throws IOException {
		if (client == null)
			throw new IOException("no client connected");
		writeFrame(client, message(type, data));
	}

	private synchronized byte[] message(byte type, byte[] data) {
		return ByteBuffer.allocate(3 + data.length).order(ByteOrder.LITTLE_ENDIAN).putShort(messageId++).put(type)
				.put(data).array();
	}

	private synchronized void writeFrame(OutputStream out, byte[] payload) throws IOException {
		out.write(frame(payload));
		out.flush();
	}

	/**
	 * u32 little-endian length, the payload, then its CRC-16 (CCITT, start 0xFFFF) little-endian.
	 */
	private static byte[] frame(byte[] payload) {
		return ByteBuffer.allocate(6 + payload.length).order(ByteOrder.LITTLE_ENDIAN).putInt(payload.length)
				.put(payload).putShort(crc16(payload)).array();
	}

	private static byte[] readFrame(DataInputStream in) throws IOException {
		byte[] length = new byte[4];
		in.readFully(length);
		byte[] payload = new byte[ByteBuffer.wrap(length).order(ByteOrder.LITTLE_ENDIAN).getInt()];
		in.readFully(payload);
		if (Short.reverseBytes(in.readShort()) != crc16(payload))
			throw new IOException("CRC error");
		return payload;
	}

	private static short crc16(byte[] data) {
		int crc = 0xFFFF;
		for (byte b : data) {
			crc ^= (b & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++)
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
		}
		return (short) crc;
	}
}

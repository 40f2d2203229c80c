/*
 * Stand-in for the base station, a device that is not rebuilt here: a plain program written from
 * what bratatix wp sends and expects, so that the program can be run and tested without one.
 * Over TCP it sends its id and a challenge, accepts the AES-128/ECB reply under its key, prints
 * the downlinks it gets, answers the commands from what earlier commands set, and sends the
 * uplinks, device status and logs typed on its standard input (or asked for by a test). Over UDP
 * on the same port it answers discovery requests.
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
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BaseStationStandIn {

	public static final byte TYPE_AUTHENTICATED = 0x00;
	public static final byte TYPE_UPLINK = 0x01;
	public static final byte TYPE_DOWNLINK = 0x02;
	public static final byte TYPE_MULTICAST_DOWNLINK = 0x03;
	public static final byte TYPE_COMMAND = 0x04;
	public static final byte TYPE_COMMAND_RESPONSE = (byte) 0x84;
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

	// What the commands set, and the reads return.
	private short channel = 8000;
	private final TreeMap<Integer, Set<String>> groups = new TreeMap<>();
	private final Set<Integer> blacklist = new LinkedHashSet<>();
	private final int[] registers = new int[3];
	private byte[] sib = new byte[5];
	private final Map<Integer, Integer> parameters = new HashMap<>();
	private final Map<String, byte[]> schedules = new HashMap<>();
	private short runMode = 0;
	private short subMode = 0;
	private final Map<String, byte[]> strings = new HashMap<>();

	public BaseStationStandIn(int port, byte[] key, byte[] bsId, PrintStream log) throws IOException {
		this.server = new ServerSocket(port);
		this.discovery = new DatagramSocket(server.getLocalPort());
		this.key = key;
		this.bsId = bsId;
		this.log = log;
		strings.put("TEST_MODES", Files.readAllBytes(Path.of("stubs", "test_modes.json")));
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
			} else if (type == TYPE_COMMAND) {
				writeFrame(out, answer(message));
			}
			// Acks are read and dropped.
		}
	}

	/**
	 * The response to a command: its id and type, status 0 and the data, or status 1 and no data
	 * for a type the stand-in does not know or a payload of the wrong size.
	 */
	private byte[] answer(ByteBuffer command) {
		short commandId = command.getShort();
		short commandType = command.getShort();
		byte[] data = new byte[command.remaining()];
		command.get(data);
		byte[] result;
		try {
			result = execute(commandType, data);
		} catch (RuntimeException e) {
			result = null;
		}
		ByteBuffer response = le(5 + (result == null ? 0 : result.length)).putShort(commandId).putShort(commandType)
				.put((byte) (result == null ? 1 : 0));
		if (result != null)
			response.put(result);
		return message(TYPE_COMMAND_RESPONSE, response.array());
	}

	/**
	 * Carries out a command on the stand-in's state and returns the response data. It throws,
	 * before anything is changed, for a type it does not know or a payload of the wrong size.
	 */
	private synchronized byte[] execute(short type, byte[] data) {
		ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		switch (type) {
		case 1: // get base channel
			end(in);
			return le(2).putShort(channel).array();
		case 2: { // set base channel
			short set = in.getShort();
			end(in);
			channel = set;
			return new byte[0];
		}
		case 3: { // read multicast groups
			end(in);
			int size = 2;
			for (Set<String> devices : groups.values())
				size += 4 + 16 * devices.size();
			ByteBuffer out = le(size).putShort((short) groups.size());
			groups.forEach((id, devices) -> {
				out.putShort(id.shortValue()).putShort((short) devices.size());
				devices.forEach(device -> out.put(HEX.parseHex(device)));
			});
			return out.array();
		}
		case 4, 5, 6: { // add to, remove from, set multicast groups
			TreeMap<Integer, Set<String>> request = new TreeMap<>();
			for (int g = in.getShort() & 0xFFFF; g > 0; g--) {
				Set<String> devices = request.computeIfAbsent(in.getShort() & 0xFFFF, id -> new LinkedHashSet<>());
				for (int d = in.getShort() & 0xFFFF; d > 0; d--) {
					byte[] uuid = new byte[16];
					in.get(uuid);
					devices.add(HEX.formatHex(uuid));
				}
			}
			end(in);
			if (type == 6)
				groups.clear();
			request.forEach((id, devices) -> {
				if (type == 5 && groups.containsKey(id))
					groups.get(id).removeAll(devices);
				else if (type != 5)
					groups.computeIfAbsent(id, key -> new LinkedHashSet<>()).addAll(devices);
			});
			return new byte[0];
		}
		case 7, 8, 10: { // add, remove, set blacklisted channels
			List<Integer> channels = new ArrayList<>();
			for (int n = in.getShort() & 0xFFFF; n > 0; n--)
				channels.add((int) in.getShort());
			end(in);
			if (type == 10)
				blacklist.clear();
			if (type == 8)
				blacklist.removeAll(channels);
			else
				blacklist.addAll(channels);
			return new byte[0];
		}
		case 9: { // read blacklisted channels
			end(in);
			ByteBuffer out = le(2 + 2 * blacklist.size()).putShort((short) blacklist.size());
			blacklist.forEach(channel -> out.putShort(channel.shortValue()));
			return out.array();
		}
		case 11: { // FPGA set register
			byte index = in.get();
			int value = in.getInt();
			end(in);
			registers[index] = value;
			return le(5).put(index).putInt(value).array();
		}
		case 12: { // FPGA read register, 0xFF for all: big-endian values
			int index = in.get() & 0xFF;
			end(in);
			ByteBuffer out = ByteBuffer.allocate(1 + 4 * (index == 0xFF ? registers.length : 1)).put((byte) index);
			if (index != 0xFF)
				out.putInt(registers[index]);
			else
				for (int register : registers)
					out.putInt(register);
			return out.array();
		}
		case 13: // set SIB: SIB0, the SIB1 flag, then SIB1 with 2 bytes a neighbour channel
			if (data.length < 5 || data.length != (data[4] == 0 ? 5 : 10 + 2 * (data[9] & 0xFF)))
				throw new IllegalArgumentException();
			sib = data;
			return new byte[0];
		case 14: // read SIB
			end(in);
			return sib;
		case 15: // set SDR parameter
			in.getShort();
			in.getInt();
			end(in);
			return new byte[0];
		case 16: { // parameter: 32-byte name, index, operation, value on set
			in.position(32);
			int index = in.getShort() & 0xFFFF;
			byte operation = in.get();
			int value = operation == 1 ? in.getInt() : 0;
			end(in);
			if (operation == 1)
				parameters.put(index, value);
			return le(4).putInt(parameters.getOrDefault(index, 0)).array();
		}
		case 17: { // AT command
			byte[] text = new byte[in.getShort() & 0xFFFF];
			in.get(text);
			end(in);
			byte[] reply = (new String(text, StandardCharsets.US_ASCII) + " OK").getBytes(StandardCharsets.US_ASCII);
			return le(2 + reply.length).putShort((short) reply.length).put(reply).array();
		}
		case 18: // set schedule transfer: uuid, flag, interval and window when the flag is 1
			in.position(16);
			if (in.get() == 1)
				in.getInt();
			end(in);
			schedules.put(HEX.formatHex(data, 0, 16), data);
			return new byte[0];
		case 19: // get schedule transfer: the request's layout, release when nothing was set
			in.position(16);
			end(in);
			return schedules.getOrDefault(HEX.formatHex(data), Arrays.copyOf(data, 17));
		case 20: { // run mode
			byte operation = in.get();
			short mode = in.getShort();
			short sub = in.getShort();
			end(in);
			if (operation == 1) {
				runMode = mode;
				subMode = sub;
			}
			return le(4).putShort(runMode).putShort(subMode).array();
		}
		case 21: { // string parameter: 32-byte name, operation, content
			byte[] name = new byte[32];
			in.get(name);
			byte operation = in.get();
			byte[] content = new byte[in.getShort() & 0xFFFF];
			in.get(content);
			end(in);
			String key = new String(name, StandardCharsets.US_ASCII).trim();
			if (operation == 1)
				strings.put(key, content);
			byte[] value = strings.getOrDefault(key, new byte[0]);
			return le(2 + value.length).putShort((short) value.length).put(value).array();
		}
		default:
			throw new IllegalArgumentException("unknown command type " + type);
		}
	}

	private static void end(ByteBuffer in) {
		if (in.hasRemaining())
			throw new IllegalArgumentException("payload too long");
	}

	private static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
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

/*
 * Runs a text console over the base-station connection: main reads standard input line by line and
 * hands each line to execute, which dispatches on the first word to one handler per command. Most
 * handlers validate their arguments, build a PSCommand and pass it to send, which hands it to the
 * MessageController. Only when the base station answers with success does the callback copy the
 * result into the DevicesController, so local state follows what the base station confirmed.
 * Connection and test-mode events come back through the ConnectionObserver and TestModesListener
 * callbacks. Those callbacks print to the same stream and clear sessionOpen when a session ends.
 */
package bratatix.wp.view;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.xml.bind.DatatypeConverter;

import bratatix.wp.controller.ConnectionObserver;
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.controller.TestModesManager;
import bratatix.wp.model.bsparameters.BSParameter;
import bratatix.wp.model.devices.DevicesStorage;
import bratatix.wp.model.devices.ScheduleTransferConfig;
import bratatix.wp.model.devices.UUBaseStation;
import bratatix.wp.model.devices.UUEndDevice;
import bratatix.wp.model.devices.UUSIB0;
import bratatix.wp.model.devices.UUSIB1;
import bratatix.wp.model.fpga.FPGARegister;
import bratatix.wp.model.fpga.FPGARegisterField;
import bratatix.wp.model.messages.PSDownlink;
import bratatix.wp.model.messages.PSLink;
import bratatix.wp.model.messages.PSLogMessage;
import bratatix.wp.model.messages.PSMessageStorage;
import bratatix.wp.model.messages.PSMulticastDownlink;
import bratatix.wp.model.messages.PSUplink;
import bratatix.wp.model.messages.pscommands.PSCommand;
import bratatix.wp.model.messages.pscommands.PSCommandATCommand;
import bratatix.wp.model.messages.pscommands.PSCommandAddDevicesToMulticastGroup;
import bratatix.wp.model.messages.pscommands.PSCommandBlacklistChannels;
import bratatix.wp.model.messages.pscommands.PSCommandFPGAReadRegisters;
import bratatix.wp.model.messages.pscommands.PSCommandFPGASetRegister;
import bratatix.wp.model.messages.pscommands.PSCommandGetBaseChannel;
import bratatix.wp.model.messages.pscommands.PSCommandGetScheduleTransfer;
import bratatix.wp.model.messages.pscommands.PSCommandParameter;
import bratatix.wp.model.messages.pscommands.PSCommandReadBlacklistedChannels;
import bratatix.wp.model.messages.pscommands.PSCommandReadMulticastGroups;
import bratatix.wp.model.messages.pscommands.PSCommandReadSIB;
import bratatix.wp.model.messages.pscommands.PSCommandRemoveBlacklistChannel;
import bratatix.wp.model.messages.pscommands.PSCommandRemoveDevicesFromMulticastGroup;
import bratatix.wp.model.messages.pscommands.PSCommandRunMode;
import bratatix.wp.model.messages.pscommands.PSCommandSDRSet;
import bratatix.wp.model.messages.pscommands.PSCommandSetBaseChannel;
import bratatix.wp.model.messages.pscommands.PSCommandSetBlacklistedChannels;
import bratatix.wp.model.messages.pscommands.PSCommandSetMulticastGroups;
import bratatix.wp.model.messages.pscommands.PSCommandSetSIB0and1;
import bratatix.wp.model.messages.pscommands.PSCommandSetScheduleTransfer;
import bratatix.wp.model.messages.pscommands.PSCommandWithOperations;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponse;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseBSParameter;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseFPGAReadRegister;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseGetBaseChannel;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseGetScheduleTransfer;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseReadBlacklistedChannels;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseReadMulticastGroups;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseReadSIB;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseRunMode;
import bratatix.wp.model.sdr.SDRParameter;
import bratatix.wp.model.testmode.TestModesListener;
import bratatix.wp.model.testmode.UUTestMode;
import bratatix.wp.psconnection.PSConnectionErrorCode;
import bratatix.wp.psconnection.PSConstants;
import bratatix.wp.psconnection.UUBaseFinder;

/**
 * The program's start: a console that reads commands from standard input, one a line, and prints
 * on standard output what the program holds and what the base station answers.
 */
public class MainViewController implements ConnectionObserver, TestModesListener {

	/**
	 * Used by find when no timeout is typed.
	 */
	public static final int FIND_TIMEOUT = 2000; // 2 seconds

	/**
	 * The first word of each entry must equal the command keyword in execute. The usage message
	 * printed after a bad argument is found by matching that word.
	 */
	private static final String[] USAGE = {
			"find [port] [timeout-ms]",
			"connect <host> [port]",
			"disconnect",
			"devices",
			"messages",
			"clear",
			"downlink <uuid-hex> <data-hex> [endpoint]",
			"multicast <group> <data-hex> [endpoint]",
			"channel [<channel>]",
			"blacklist [add|remove|set <channel>...]",
			"groups [add|remove|set <group> <uuid-hex>...]",
			"fpga [<register> <field> <value>]",
			"sib [<frame_duration> <ns> <even_ra_mcs> <odd_ra_mcs> [<hop_first_ch> <hop_ch_spacing> <hop_ch_nb> <ncell_ch>...]]",
			"sdr [<id> <value>]",
			"param [<i> [<value>]]",
			"at <command>",
			"schedule <uuid-hex> [release | <interval> <window>]",
			"runmode [start|stop|<mode> [<sub-mode>]]",
			"testmodes",
			"help",
			"quit"
	};

	/**
	 * Both controllers are created once in the constructor and shared by every handler; the
	 * message controller is built on top of the devices controller.
	 */
	private DevicesController devicesController;
	private MessageController messageController;
	/**
	 * Receives all output, including lines printed from command callbacks and connection events.
	 */
	private PrintStream out;

	/**
	 * Set before connecting and cleared when the session ends, so that disconnect is only called
	 * while a session is open.
	 */
	private volatile boolean sessionOpen = false;

	/**
	 * The TestModesManager singleton gets the message controller before this object registers as
	 * its listener. Registering as connection observer and test-mode listener makes failures and
	 * test-mode lists print here.
	 */
	public MainViewController(PrintStream out) {
		this.out = out;
		devicesController = new DevicesController();
		messageController = new MessageController(devicesController);
		TestModesManager.getInstance().setMessageController(messageController);
		messageController.addConnectionObserver(this);
		TestModesManager.getInstance().addListener(this);
	}

	/**
	 * The loop ends on end of input or when execute returns false for quit. close then disconnects
	 * a session that is still open.
	 */
	public static void main(String[] args) throws IOException {
		MainViewController view = new MainViewController(System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && view.execute(line)) {
		}
		view.close();
	}

	/**
	 * Runs one typed command. Returns false on quit.
	 */
	public boolean execute(String line) {
		// A blank line trims to an empty string, which splits to the single element "", so it
		// reaches the empty case and does nothing.
		String[] args = line.trim().split("\\s+");
		try {
			// A missing argument surfaces as an ArrayIndexOutOfBoundsException, and an unparsable
			// number as a NumberFormatException. Both are caught below as
			// IndexOutOfBoundsException and IllegalArgumentException, so any handler can simply
			// index args and parse.
			switch (args[0]) {
			case "":
				break;
			case "find":
				find(args);
				break;
			case "connect":
				// With no host, args[1] throws and only the connect usage is printed.
				String host = args[1];
				int port = args.length > 2 ? Integer.parseInt(args[2]) : PSConstants.DEFAULT_BS_PORT;
				// MessageController keeps a session it could not start on a port out of range.
				if (port < 0 || port > 0xFFFF)
					throw new IllegalArgumentException();
				// Set before the call so that a failure reported during connect clears it again
				// through connectionFailed or authenticationFinished.
				sessionOpen = true;
				messageController.connect(host, port);
				break;
			case "disconnect":
				if (close())
					out.println("disconnected");
				else
					out.println("not connected");
				break;
			case "devices":
				printDevices();
				break;
			case "messages":
				printMessages();
				break;
			case "clear":
				// Empties both the stored messages and the device state kept locally; nothing is
				// sent to the base station.
				messageController.restartMessageStorage();
				devicesController.restart();
				break;
			case "downlink":
				downlink(args, false);
				break;
			case "multicast":
				downlink(args, true);
				break;
			case "channel":
				channel(args);
				break;
			case "blacklist":
				blacklist(args);
				break;
			case "groups":
				groups(args);
				break;
			case "fpga":
				fpga(args);
				break;
			case "sib":
				sib(args);
				break;
			case "sdr":
				sdr(args);
				break;
			case "param":
				parameter(args);
				break;
			case "at":
				// Splits into at most two parts so the AT command keeps its own spaces. With no
				// command text, index 1 throws and the usage line is printed.
				atCommand(line.trim().split("\\s+", 2)[1]);
				break;
			case "schedule":
				schedule(args);
				break;
			case "runmode":
				runMode(args);
				break;
			case "testmodes":
				// The outcome arrives later through updateTestModes or updateTestModesFailed.
				TestModesManager.getInstance().refreshTestModes();
				break;
			case "help":
				for (String usage : USAGE)
					out.println(usage);
				break;
			case "quit":
				return false;
			default:
				out.println("unknown command " + args[0] + ", help lists the commands");
			}
		} catch (IndexOutOfBoundsException | IllegalArgumentException e) {
			// Keeps the USAGE lines whose first word equals the typed command, for example
			// "channel abc" prints "usage: channel [<channel>]".
			out.println("usage: " + Arrays.stream(USAGE).filter(u -> u.split(" ")[0].equals(args[0]))
					.collect(Collectors.joining(" | ")));
		}
		return true;
	}

	/**
	 * Closes the open session, if there is one. Returns whether there was.
	 */
	public boolean close() {
		// Cleared before disconnecting, so a second close or a disconnect command right after
		// returns false and prints "not connected".
		boolean wasOpen = sessionOpen;
		if (wasOpen) {
			sessionOpen = false;
			messageController.disconnect();
		}
		return wasOpen;
	}

	/**
	 * Optional port and timeout come from args 1 and 2, falling back to the default base-station
	 * port and FIND_TIMEOUT.
	 */
	private void find(String[] args) {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : PSConstants.DEFAULT_BS_PORT;
		int timeout = args.length > 2 ? Integer.parseInt(args[2]) : FIND_TIMEOUT;
		UUBaseFinder finder = new UUBaseFinder();
		finder.findBaseStations(port, timeout);
		// One line per entry of the finder's result map, keyed by the base station's name string.
		for (Map.Entry<String, InetAddress> result : finder.getResults().entrySet())
			out.println("base station " + result.getKey() + " at " + result.getValue().getHostAddress());
		if (finder.getResults().isEmpty())
			out.println("no base station found");
	}

	/**
	 * Sends a command. Its response prints the command's status and, on success, the response's
	 * content, and is then handed to onSuccess.
	 */
	private void send(PSCommand command, Consumer<PSCommandResponse> onSuccess) {
		// The delegate is installed before sending so the response cannot arrive with no handler
		// attached.
		command.setDelegate(sent -> {
			PSCommandResponse response = sent.getResponse();
			out.println(sent.getTypeString() + ": " + sent.getStatusStr());
			if (response.isSuccess()) {
				String content = response.getContentString();
				if (content != null && !content.isEmpty())
					out.println(content);
				onSuccess.accept(response);
			}
		});
		messageController.sendMessage(command);
	}

	private void refused(String reason) {
		out.println("refused: " + reason);
	}

	/**
	 * parseHexBinary throws IllegalArgumentException on odd length or non-hex text. Together with
	 * the length check, any bad UUID leads to the usage line.
	 */
	private static byte[] uuid(String hex) {
		byte[] uuid = DatatypeConverter.parseHexBinary(hex);
		if (uuid.length != PSConstants.BYTES_FOR_UUID)
			throw new IllegalArgumentException();
		return uuid;
	}

	/**
	 * An id outside the multicast-group range throws, which execute turns into the usage line.
	 */
	private static int group(String group) {
		int id = Integer.parseInt(group);
		if (id < PSConstants.MULTICAST_GROUP_ID_MIN_VALUE || id > PSConstants.MULTICAST_GROUP_ID_MAX_VALUE)
			throw new IllegalArgumentException();
		return id;
	}

	/**
	 * The payload is args[2] as hex. The endpoint is args[3] if given, otherwise the
	 * unacknowledged endpoint.
	 */
	private void downlink(String[] args, boolean multicast) {
		byte[] data = DatatypeConverter.parseHexBinary(args[2]);
		int endpoint = args.length > 3 ? Integer.parseInt(args[3]) : PSLink.ENDPOINT_UNACKNOWLEDGED;
		// The group id is written as a little-endian short at the start of a buffer sized for a
		// group id. For example, group 5 begins with bytes 05 00.
		if (multicast)
			messageController.sendMessage(new PSMulticastDownlink(data, ByteBuffer.allocate(PSConstants.BYTES_FOR_MULTICAST_GROUP_ID)
					.order(ByteOrder.LITTLE_ENDIAN).putShort((short) group(args[1])).array(), endpoint));
		else
			messageController.sendMessage(new PSDownlink(data, uuid(args[1]), endpoint));
	}

	/**
	 * With no argument this reads the base channel from the base station. Otherwise it checks the
	 * typed channel locally and sends it.
	 */
	private void channel(String[] args) {
		if (args.length == 1) {
			send(new PSCommandGetBaseChannel(null), response -> devicesController
					.setBaseFrequency(((PSCommandResponseGetBaseChannel) response).getBaseChannel()));
			return;
		}
		short channel = Short.parseShort(args[1]);
		if (UUBaseStation.validateBaseChannel(channel))
			send(new PSCommandSetBaseChannel(channel, null), response -> devicesController.setBaseFrequency(channel));
		else
			refused("channel " + channel + " is not a valid base channel");
	}

	/**
	 * With no argument the base station's list is read and replaces the local one.
	 */
	private void blacklist(String[] args) {
		if (args.length == 1) {
			send(new PSCommandReadBlacklistedChannels(null),
					response -> setBlacklist(((PSCommandResponseReadBlacklistedChannels) response).getChannels()));
			return;
		}
		// Every word from index 2 on is parsed as a channel before the subcommand is checked. A
		// non-number therefore gives the usage line even for an unknown subcommand.
		int[] channels = Arrays.stream(args, 2, args.length).mapToInt(Integer::parseInt).toArray();
		switch (args[1]) {
		case "add":
			send(new PSCommandBlacklistChannels(channels, null), response -> {
				for (int channel : channels)
					devicesController.addBlacklistedChannel(channel);
			});
			break;
		case "remove":
			send(new PSCommandRemoveBlacklistChannel(channels, null), response -> {
				for (int channel : channels)
					devicesController.removeBlacklistedChannel(channel);
			});
			break;
		case "set":
			// Set replaces the whole local list through setBlacklist, while add and remove change
			// only the listed channels.
			send(new PSCommandSetBlacklistedChannels(channels, null), response -> setBlacklist(channels));
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * The local list is cleared first so it ends up equal to the given channels.
	 */
	private void setBlacklist(int[] channels) {
		devicesController.clearBlacklistedChannels();
		for (int channel : channels)
			devicesController.addBlacklistedChannel(channel);
	}

	/**
	 * With no argument all groups are read. Otherwise args[1] is add, remove or set, args[2] is
	 * the group, and the remaining words are device UUIDs.
	 */
	private void groups(String[] args) {
		if (args.length == 1) {
			send(new PSCommandReadMulticastGroups(null), response -> devicesController
					.setMulticastGroups(((PSCommandResponseReadMulticastGroups) response).getMulticastGroups()));
			return;
		}
		int group = group(args[2]);
		ArrayList<byte[]> ids = new ArrayList<>();
		for (int i = 3; i < args.length; i++)
			ids.add(uuid(args[i]));
		// The command takes the group as a short key. Only one group is ever placed in the
		// request.
		HashMap<Short, List<byte[]>> request = new HashMap<>();
		request.put((short) group, ids);
		switch (args[1]) {
		case "add":
			send(new PSCommandAddDevicesToMulticastGroup(request, null),
					response -> devicesController.addDevicesToMulticastGroup(group, ids));
			break;
		case "remove":
			send(new PSCommandRemoveDevicesFromMulticastGroup(request, null),
					response -> devicesController.removeDevicesFromMulticastGroup(group, ids));
			break;
		case "set":
			// The local model is given an int-keyed map holding only this group, built separately
			// from the short-keyed request.
			HashMap<Integer, ArrayList<byte[]>> groups = new HashMap<>();
			groups.put(group, ids);
			send(new PSCommandSetMulticastGroups(request, null), response -> devicesController.setMulticastGroups(groups));
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	private void fpga(String[] args) {
		if (args.length == 1) {
			// A register built with the read-all marker asks the base station for every register
			// at once.
			FPGARegister all = new FPGARegister(PSCommandFPGAReadRegisters.READ_ALL_REGISTERS);
			send(new PSCommandFPGAReadRegisters(all, null), response -> {
				// Fields are printed only when the local registers accept the response content.
				if (devicesController.setAllFPGARegisters(((PSCommandResponseFPGAReadRegister) response).getRegisterContent()))
					for (FPGARegister register : devicesController.getFpgaRegisters())
						for (FPGARegisterField field : register.getFields())
							out.println("register " + register.getIndex() + " " + field.getName() + " = " + field.getValue()
									+ (field.isWritable() ? "" : " (read only)"));
			});
			return;
		}
		// Picks the register by its position in the locally stored list, which is filled by a
		// prior read-all. An unknown position throws and prints the usage line.
		FPGARegister register = devicesController.getFpgaRegisters().get(Integer.parseInt(args[1]));
		FPGARegisterField field = register.getFields().stream().filter(f -> f.getName().equals(args[2])).findFirst()
				.orElseThrow(IllegalArgumentException::new);
		int value = Integer.parseInt(args[3]);
		if (!field.isWritable()) {
			refused(field.getName() + " is read only");
		} else if (!field.validateValue(value)) {
			refused(value + " does not fit in " + field.getName());
		} else {
			// The field belongs to the stored register object, so the value is written into it
			// before the whole register is sent.
			field.setValue(value);
			send(new PSCommandFPGASetRegister(register, null), response -> {
			});
		}
	}

	/**
	 * With no argument this reads SIB0 and, when present, SIB1 and prints them. Otherwise the
	 * arguments are validated and sent.
	 */
	private void sib(String[] args) {
		if (args.length == 1) {
			send(new PSCommandReadSIB(null), response -> {
				UUSIB0 sib = ((PSCommandResponseReadSIB) response).getSib0();
				devicesController.setSIB(sib);
				out.println("frame_duration " + sib.getFrame_duration() + ", ns " + sib.getNs() + ", even_ra_mcs "
						+ sib.getEven_ra_mcs() + ", odd_ra_mcs " + sib.getOdd_ra_mcs());
				UUSIB1 sib1 = sib.getSib1();
				if (sib1 != null)
					out.println("hop_first_ch " + sib1.getHop_first_ch() + ", hop_ch_spacing " + sib1.getHop_ch_spacing()
							+ ", hop_ch_nb " + sib1.getHop_ch_nb() + ", ncell_ch " + Arrays.toString(sib1.getNcell_ch()));
			});
			return;
		}
		// The zero values are overwritten by the setters below; each setter returns whether its
		// value was accepted.
		UUSIB0 sib = new UUSIB0((short) 0, (short) 0, (short) 0, (short) 0, null);
		// Uses non-short-circuit & so every setter runs and all fields are filled even after one
		// value is rejected; valid ends up false if any was.
		boolean valid = sib.setFrame_duration(Short.parseShort(args[1])) & sib.setNs(Short.parseShort(args[2]))
				& sib.setEven_ra_mcs(Short.parseShort(args[3])) & sib.setOdd_ra_mcs(Short.parseShort(args[4]));
		// SIB1 is only attached when arguments beyond the four SIB0 values are given. With 6 or 7
		// words, args[6] or args[7] throws and prints the usage line.
		if (args.length > 5) {
			UUSIB1 sib1 = new UUSIB1((short) 0, (short) 0, (short) 0, (short) 0, new short[0]);
			valid &= sib1.setHop_first_ch(Short.parseShort(args[5])) & sib1.setHop_ch_spacing(Short.parseShort(args[6]))
					& sib1.setHop_ch_nb(Short.parseShort(args[7]));
			// Every word after the first eight is a neighbour-cell channel. For "sib 1 2 3 4 5 6 7
			// 8 9", args.length is 10, so ncell holds 8 and 9 and the count is set to 2.
			short[] ncell = new short[args.length - 8];
			for (int i = 0; i < ncell.length; i++)
				ncell[i] = Short.parseShort(args[8 + i]);
			valid &= sib1.setNb_ncell_hop_ch((short) ncell.length) & sib1.setNcell_ch(ncell);
			sib.setSib1(sib1);
		}
		if (valid)
			send(new PSCommandSetSIB0and1(null, sib), response -> devicesController.setSIB(sib));
		else
			refused("a SIB value is out of range");
	}

	/**
	 * With no argument this lists the SDR parameters held locally, without contacting the base
	 * station. Otherwise it sets one parameter by id.
	 */
	private void sdr(String[] args) {
		if (args.length == 1) {
			for (SDRParameter parameter : devicesController.getSDRParameters())
				out.println(parameter.getId() + " " + parameter.getName() + " = " + parameter.getValue());
			return;
		}
		int id = Integer.parseInt(args[1]);
		SDRParameter parameter = devicesController.getSDRParameterForId(id);
		if (parameter == null)
			throw new IllegalArgumentException();
		// The stored parameter is updated before the command is built, because the command is
		// given that same object to send.
		devicesController.setSDRParameterValue(id, args[2]);
		send(new PSCommandSDRSet(null, parameter), response -> {
		});
	}

	/**
	 * Listing shows each parameter's position in the local list. A null value means it has not
	 * been read or set yet.
	 */
	private void parameter(String[] args) {
		if (args.length == 1) {
			ArrayList<BSParameter> parameters = devicesController.getBSParameters();
			for (int i = 0; i < parameters.size(); i++) {
				BSParameter parameter = parameters.get(i);
				out.println(i + " " + parameter.getCategory() + " " + parameter.getName() + " \"" + parameter.getUiName()
						+ "\" = " + parameter.getValue() + " (" + parameter.getMin() + ".." + parameter.getMax() + ")");
			}
			return;
		}
		int idx = Integer.parseInt(args[1]);
		BSParameter parameter = devicesController.getBSParameterForIdx(idx);
		// With only an index this reads the value. The command carries the parameter's own index,
		// while the local update uses the list position idx.
		if (args.length == 2) {
			send(new PSCommandParameter(null, parameter.getName(), parameter.getUiName(), (byte) PSCommandWithOperations.PARAMETER_GET,
					null, parameter.getIndex()), response -> devicesController.setBSParameterValue(idx, ((PSCommandResponseBSParameter) response).getValue()));
			return;
		}
		long value = Long.parseLong(args[2]);
		// The bounds are inclusive. A value outside them is refused before anything is sent.
		if (value < parameter.getMin() || value > parameter.getMax()) {
			refused(value + " is outside " + parameter.getMin() + ".." + parameter.getMax());
			return;
		}
		// Written as a little-endian int, so only the low 32 bits are sent. For example, 300
		// becomes 2C 01 00 00.
		byte[] bytes = ByteBuffer.allocate(PSCommandParameter.BYTES_FOR_VALUE).order(ByteOrder.LITTLE_ENDIAN).putInt((int) value).array();
		send(new PSCommandParameter(null, parameter.getName(), parameter.getUiName(), (byte) PSCommandWithOperations.PARAMETER_SET,
				bytes, parameter.getIndex()), response -> devicesController.setBSParameterValue(idx, value));
	}

	private void atCommand(String atCommand) {
		try {
			// The command constructor may reject the text with IllegalArgumentException. Its
			// message is printed as a refusal here instead of the usage line from execute.
			send(new PSCommandATCommand(atCommand, null), response -> {
			});
		} catch (IllegalArgumentException e) {
			refused(e.getMessage());
		}
	}

	/**
	 * With just a UUID the device's schedule is read. "release" clears it, and two numbers set
	 * interval and window.
	 */
	private void schedule(String[] args) {
		byte[] uuid = uuid(args[1]);
		if (args.length == 2) {
			send(new PSCommandGetScheduleTransfer(null, uuid), response -> {
				PSCommandResponseGetScheduleTransfer schedule = (PSCommandResponseGetScheduleTransfer) response;
				// The local setter takes flag, window, interval in that order, unlike the command,
				// which takes interval before window.
				devicesController.setScheduleTransferForDevice(uuid, schedule.getFlag(), schedule.getWindow(), schedule.getInterval());
			});
		} else if (args[2].equals("release")) {
			send(new PSCommandSetScheduleTransfer(null, uuid, PSCommandSetScheduleTransfer.FLAG_RELEASE, 0, 0),
					response -> devicesController.setScheduleTransferForDevice(uuid, ScheduleTransferConfig.FLAG_ST_RELEASE, 0, 0));
		} else {
			int interval = Integer.parseInt(args[2]);
			int window = Integer.parseInt(args[3]);
			// All three checks must pass: interval, window, and how the two relate.
			if (ScheduleTransferConfig.validateInterval(interval) && ScheduleTransferConfig.validateWindow(window)
					&& ScheduleTransferConfig.validateIntervalVsWindow(interval, window))
				send(new PSCommandSetScheduleTransfer(null, uuid, PSCommandSetScheduleTransfer.FLAG_SET, interval, window),
						response -> devicesController.setScheduleTransferForDevice(uuid, ScheduleTransferConfig.FLAG_ST_SET, window, interval));
			else
				refused("interval and window must be 2..1024, the window no larger than the interval");
		}
	}

	private void runMode(String[] args) {
		if (args.length == 1) {
			// The get request still carries a mode value. Only the mode returned in the response
			// is stored.
			send(new PSCommandRunMode(null, (byte) PSCommandWithOperations.PARAMETER_GET, PSCommandRunMode.RUN_MODE_STOP),
					response -> devicesController.setRunMode(((PSCommandResponseRunMode) response).getMode()));
			return;
		}
		// The mode is "start", "stop" or a number; anything else throws NumberFormatException and
		// prints the usage line.
		int mode = args[1].equals("start") ? PSCommandRunMode.RUN_MODE_START
				: args[1].equals("stop") ? PSCommandRunMode.RUN_MODE_STOP : Integer.parseInt(args[1]);
		int subMode = args.length > 2 ? Integer.parseInt(args[2]) : PSCommandRunMode.DEFAULT_SUB_MODE;
		send(new PSCommandRunMode(null, (byte) PSCommandWithOperations.PARAMETER_SET, mode, subMode),
				response -> devicesController.setRunMode(mode));
	}

	private void printDevices() {
		// Storage hands out live views, so they are read under its lock.
		synchronized (DevicesStorage.getInstance()) {
			out.println("base station " + DatatypeConverter.printHexBinary(devicesController.getBaseStationId())
					+ ", channel " + devicesController.getLastChannelSet() + ", run mode " + devicesController.getRunMode());
			out.println("blacklisted channels " + devicesController.getBlacklistedChannels());
			for (Map.Entry<Integer, Set<UUEndDevice>> group : devicesController.getMulticastGroups().entrySet())
				out.println("multicast group " + group.getKey() + ": " + group.getValue().stream()
						.map(UUEndDevice::getUUIDString).collect(Collectors.joining(" ")));
			for (UUEndDevice device : DevicesStorage.getInstance().getDevices()) {
				ScheduleTransferConfig schedule = device.getScheduleTransferConfig();
				// No config prints "-". The set flag prints interval and window, and any other
				// flag prints "release".
				String scheduleStr = schedule == null ? "-"
						: schedule.getFlag() == ScheduleTransferConfig.FLAG_ST_SET
								? "interval " + schedule.getInterval() + " window " + schedule.getWindow()
								: "release";
				out.println("device " + device.getUUIDString() + " " + device.getStatusString()
						+ ", uplinks " + device.getUplinksCounter() + ", downlinks " + device.getDownlinksCounter()
						+ ", last uplink " + device.getLastUplinkDate() + ", schedule transfer " + scheduleStr);
			}
		}
	}

	/**
	 * Output is grouped by kind: all uplinks, then downlinks, commands and logs, not interleaved
	 * in time.
	 */
	private void printMessages() {
		PSMessageStorage storage = PSMessageStorage.getInstance();
		for (PSUplink uplink : storage.getUplinks())
			printLink("uplink", uplink);
		for (PSDownlink downlink : storage.getDownlinks())
			printLink("downlink", downlink);
		for (PSCommand command : storage.getCommands())
			out.println("command " + command.getTypeString() + " " + command.getContentString() + ": " + command.getStatusStr());
		for (PSLogMessage log : storage.getLogs())
			out.println("log " + log.getSource() + " " + log.getMessage());
		// The counts sum the devices' counters, read under the storage lock.
		synchronized (DevicesStorage.getInstance()) {
			out.println(storage.getUplinksCount() + " uplinks, " + storage.getDownlinksCount() + " downlinks, "
					+ storage.getCommandsCount() + " commands");
		}
	}

	private void printLink(String kind, PSLink link) {
		out.println(kind + " " + link.getTimestamp() + " " + link.getTargetString() + " " + link.getEndpointStr()
				+ " " + link.getApplicationDataString());
	}

	@Override
	public void connectionFailed(PSConnectionErrorCode errorCode) {
		// Cleared so that a later disconnect or close does not call disconnect on a session that
		// never opened.
		sessionOpen = false;
		out.println("connection failed: " + errorCode);
	}

	@Override
	public void authenticationFinished(boolean success) {
		if (success) {
			out.println("authenticated");
		} else {
			// A refused authentication ends the session, so sessionOpen is cleared as on a
			// connection failure.
			sessionOpen = false;
			out.println("authentication failed");
		}
	}

	@Override
	public void updateTestModes() {
		// Runs after a refresh, started for example by the testmodes command, and prints the
		// manager's current list.
		for (UUTestMode testMode : TestModesManager.getInstance().getTestModes())
			out.println(testMode.getCategory() + " " + testMode.getName() + ", run mode " + testMode.getRunMode()
					+ ", sub-mode " + testMode.getSubMode());
	}

	@Override
	public void updateTestModesFailed() {
		out.println("test modes could not be read");
	}
}

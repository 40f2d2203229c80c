package bratatix.wp.view;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.DatatypeConverter;

import bratatix.wp.controller.ConnectionObserver;
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.controller.TestModesManager;
import bratatix.wp.model.devices.DevicesStorage;
import bratatix.wp.model.devices.ScheduleTransferConfig;
import bratatix.wp.model.devices.UUEndDevice;
import bratatix.wp.model.messages.PSDownlink;
import bratatix.wp.model.messages.PSLink;
import bratatix.wp.model.messages.PSLogMessage;
import bratatix.wp.model.messages.PSMessageStorage;
import bratatix.wp.model.messages.PSUplink;
import bratatix.wp.model.messages.pscommands.PSCommand;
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

	public static final int FIND_TIMEOUT = 2000; // 2 seconds

	private static final String[] USAGE = {
			"find [port] [timeout-ms]",
			"connect <host> [port]",
			"disconnect",
			"devices",
			"messages",
			"clear",
			"help",
			"quit"
	};

	private DevicesController devicesController;
	private MessageController messageController;
	private PrintStream out;

	/**
	 * Set before connecting and cleared when the session ends, so that disconnect is only called
	 * while a session is open.
	 */
	private volatile boolean sessionOpen = false;

	public MainViewController(PrintStream out) {
		this.out = out;
		devicesController = new DevicesController();
		messageController = new MessageController(devicesController);
		TestModesManager.getInstance().setMessageController(messageController);
		messageController.addConnectionObserver(this);
		TestModesManager.getInstance().addListener(this);
	}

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
		String[] args = line.trim().split("\\s+");
		try {
			switch (args[0]) {
			case "":
				break;
			case "find":
				find(args);
				break;
			case "connect":
				String host = args[1];
				int port = args.length > 2 ? Integer.parseInt(args[2]) : PSConstants.DEFAULT_BS_PORT;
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
				messageController.restartMessageStorage();
				devicesController.restart();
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
			out.println("usage: " + Arrays.stream(USAGE).filter(u -> u.split(" ")[0].equals(args[0]))
					.collect(Collectors.joining(" | ")));
		}
		return true;
	}

	/**
	 * Closes the open session, if there is one. Returns whether there was.
	 */
	public boolean close() {
		boolean wasOpen = sessionOpen;
		if (wasOpen) {
			sessionOpen = false;
			messageController.disconnect();
		}
		return wasOpen;
	}

	private void find(String[] args) {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : PSConstants.DEFAULT_BS_PORT;
		int timeout = args.length > 2 ? Integer.parseInt(args[2]) : FIND_TIMEOUT;
		UUBaseFinder finder = new UUBaseFinder();
		finder.findBaseStations(port, timeout);
		for (Map.Entry<String, InetAddress> result : finder.getResults().entrySet())
			out.println("base station " + result.getKey() + " at " + result.getValue().getHostAddress());
		if (finder.getResults().isEmpty())
			out.println("no base station found");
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
		sessionOpen = false;
		out.println("connection failed: " + errorCode);
	}

	@Override
	public void authenticationFinished(boolean success) {
		if (success) {
			out.println("authenticated");
		} else {
			sessionOpen = false;
			out.println("authentication failed");
		}
	}

	@Override
	public void updateTestModes() {
		for (UUTestMode testMode : TestModesManager.getInstance().getTestModes())
			out.println(testMode.getCategory() + " " + testMode.getName() + ", run mode " + testMode.getRunMode()
					+ ", sub-mode " + testMode.getSubMode());
	}

	@Override
	public void updateTestModesFailed() {
		out.println("test modes could not be read");
	}
}

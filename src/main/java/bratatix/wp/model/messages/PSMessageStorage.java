/*
 * Keeps one in-memory store of protocol messages and tells every registered observer after each
 * change. addMessage sorts each message by its runtime type. Uplinks, downlinks, commands and log
 * messages go into capped collections, and uplinks, downlinks, discovery and device-status
 * messages are also passed to DevicesStorage. A command response is not stored by itself; it is
 * attached to the stored command with the same application id. Each collection is locked on
 * itself, and the getters return copies.
 */
package bratatix.wp.model.messages;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import bratatix.wp.controller.MessagesObserver;
import bratatix.wp.model.devices.DevicesStorage;
import bratatix.wp.model.devices.UUEndDevice;
import bratatix.wp.model.messages.pscommands.PSCommand;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponse;

public class PSMessageStorage {

	/**
	 * Each cap is checked after the add, so a list briefly holds cap + 1 entries before its oldest
	 * one is dropped.
	 */
	private static final int MAX_STORED_UPLINKS = 1000;
	private static final int MAX_STORED_DOWNLINKS = 1000;
	private static final int MAX_STORED_COMMANDS = 1000;
	private static final int MAX_STORED_LOG_MESSAGES = 1000;

	private List<MessagesObserver> observers;

	private List<PSUplink> uplinks = new LinkedList<PSUplink>();
	/**
	 * Counts every command added since the last restart, including commands later trimmed or
	 * replaced under the same id, so it can exceed MAX_STORED_COMMANDS.
	 */
	private long commandsCount;
	private List<PSDownlink> downlinks = new LinkedList<PSDownlink>();
	/**
	 * The LinkedHashMap keeps insertion order, which the trimming in addMessage and the order of
	 * getCommands both rely on.
	 */
	private LinkedHashMap<Integer, PSCommand> commands = new LinkedHashMap<Integer, PSCommand>();

	private List<PSLogMessage> logMessages;

	private PSMessageStorage() {
		commandsCount = 0l;
		observers = new LinkedList<MessagesObserver>();
		logMessages = new LinkedList<PSLogMessage>();

	}

	/**
	 * The JVM creates INSTANCE once, the first time getInstance touches this class, with no
	 * explicit locking.
	 */
	private static class Holder {
		static final PSMessageStorage INSTANCE = new PSMessageStorage();
	}

	public static PSMessageStorage getInstance() {
		return Holder.INSTANCE;
	}

	/**
	 * Log messages are left in place; only uplinks, downlinks, commands and the command counter
	 * are reset.
	 */
	public void restart() {
		synchronized (uplinks) {
			uplinks.clear();
		}
		synchronized (downlinks) {
			downlinks.clear();
		}
		synchronized (commands) {
			commands.clear();
			commandsCount = 0l;
		}
		notifyObservers();
	}

	public void addMessage(PSMessage message) {

		if (message instanceof PSUplink) {
			synchronized (uplinks) {
				PSUplink uplink = (PSUplink) message;
				uplinks.add(uplink);
				DevicesStorage.getInstance().addUplinkToDevice(uplink);

				// When the list reaches 1001 entries, remove(0) drops the oldest uplink, which is
				// constant time on a LinkedList.
				if (uplinks.size() > MAX_STORED_UPLINKS) {
					uplinks.remove(0);
				}
			}
		} else if (message instanceof PSDownlink) {
			synchronized (downlinks) {
				PSDownlink downlink = (PSDownlink) message;
				downlinks.add(downlink);
				DevicesStorage.getInstance().addDownlinkToDevice(downlink);

				if (downlinks.size() > MAX_STORED_DOWNLINKS) {
					downlinks.remove(0);
				}
			}
		} else if (message instanceof PSCommandResponse) {
			PSCommandResponse response = (PSCommandResponse) message;
			addCommandResponse(response);
		} else if (message instanceof PSCommand) {
			synchronized (commands) {
				PSCommand command = (PSCommand) message;
				// A command whose id is already stored replaces the old value but keeps the old
				// position in iteration order, and the counter still grows by one.
				commands.put(command.getApplicationId(), command);
				commandsCount = commandsCount + 1l;

				// With 1000 distinct ids stored, a new id makes the size 1001, so the first key in
				// insertion order is removed.
				if (commands.size() > MAX_STORED_COMMANDS) {
					// drop the oldest stored command
					commands.remove(commands.keySet().iterator().next());
				}
			}
		} else if (message instanceof PSMessageDiscovery) {
			DevicesStorage.getInstance().setBsid(((PSMessageDiscovery) message).getDeviceId());
		} else if (message instanceof PSMessageDeviceStatus) {
			PSMessageDeviceStatus deviceStatusMessage = (PSMessageDeviceStatus) message;
			if (deviceStatusMessage.isForEndDevice()) {
				DevicesStorage.getInstance().setEndDeviceStatus(deviceStatusMessage.getDeviceId(),
						deviceStatusMessage.getStatus());
			}
		} else if (message instanceof PSLogMessage) {
			synchronized (logMessages) {
				logMessages.add((PSLogMessage) message);

				if (logMessages.size() > MAX_STORED_LOG_MESSAGES) {
					logMessages.remove(0);
				}
			}
		}

		// Observers are notified on every call, including messages that matched no branch.
		notifyObservers();
	}

	private void addCommandResponse(PSCommandResponse response) {
		synchronized (commands) {
			int commandId = response.getApplicationId();
			// A response for a command that was trimmed or cleared by restart finds nothing here
			// and is dropped.
			PSCommand cmd = commands.get(commandId);

			if (cmd != null) {
				// The command's delegate callback runs while this thread still holds the commands
				// lock.
				cmd.setResponse(response);
			}
		}
	}

	private void notifyObservers() {
		synchronized (observers) {
			for (MessagesObserver observer : observers) {
				observer.update();
			}
		}
	}

	public void addObserver(MessagesObserver observer) {
		synchronized (observers) {
			observers.add(observer);
		}
	}

	public void removeObserver(MessagesObserver observer) {
		synchronized (observers) {
			observers.remove(observer);
		}
	}

	public List<PSUplink> getUplinks() {
		synchronized (uplinks) {
			return new LinkedList<PSUplink>(uplinks);
		}
	}

	public List<PSDownlink> getDownlinks() {
		synchronized (downlinks) {
			return new LinkedList<PSDownlink>(downlinks);
		}
	}

	public List<PSCommand> getCommands() {
		synchronized (commands) {
			return new LinkedList<PSCommand>(commands.values());
		}
	}

	public List<PSLogMessage> getLogs() {
		synchronized (logMessages) {
			return new LinkedList<PSLogMessage>(logMessages);
		}
	}

	/**
	 * Sums the per-device counters in DevicesStorage rather than the capped list, so the result
	 * can exceed MAX_STORED_UPLINKS.
	 */
	public long getUplinksCount() {
		long uplinksCount = 0;
		Collection<UUEndDevice> collection = DevicesStorage.getInstance().getDevices();

		for (UUEndDevice uuEndDevice : collection) {
			uplinksCount += uuEndDevice.getUplinksCounter();
		}

		return uplinksCount;
	}

	public long getDownlinksCount() {
		long downlinksCount = 0;
		Collection<UUEndDevice> collection = DevicesStorage.getInstance().getDevices();

		for (UUEndDevice uuEndDevice : collection) {
			downlinksCount += uuEndDevice.getDownlinksCounter();
		}

		return downlinksCount;
	}

	public long getCommandsCount() {
		return commandsCount;
	}

}

package bratatix.wp.view;

import static bratatix.wp.view.Session.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.List;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import bratatix.wp.controller.DevicesController;
import bratatix.wp.model.bsparameters.BSParameter;
import bratatix.wp.model.devices.UUBaseStation;
import bratatix.wp.model.devices.UUEndDevice;
import bratatix.wp.model.messages.PSLogMessage;
import bratatix.wp.model.messages.PSMessageStorage;
import bratatix.wp.psconnection.PSConnectionManager;
import bratatix.wp.psconnection.auth.PSAuthClient;

class MainViewControllerTest {

	private static final byte[] DEVICE = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x42 };

	@Test
	void connectsWithTheRightKeyAndDisconnects() throws Exception {
		try (Session session = new Session(Session.KEY)) {
			session.connect();
			await(() -> session.run("devices"), "base station 1234,");
			assertEquals("disconnected\n", session.run("disconnect"));
			// A second disconnect finds no connection and reports that instead.
			assertEquals("not connected\n", session.run("disconnect"));
		}
	}

	@Test
	void reconnectingSoonIsNotEndedByTheEarlierSessionsTimeout() throws Exception {
		try (Session session = new Session(Session.KEY)) {
			session.connect();
			long firstConnected = System.currentTimeMillis();
			session.run("disconnect");
			session.connect();
			// Sleeps until 500 ms past the authentication timeout, counted from the first connect.
			// A timer left from the first session would fire in this window and print "connection
			// failed" against the live second one.
			Thread.sleep(firstConnected + PSConnectionManager.PS_AUTHENTICATE_TIMEOUT + 500 - System.currentTimeMillis());
			assertFalse(session.console.toString().contains("connection failed"), session.console.toString());
			session.expect("channel", "Frequency: ");
		}
	}

	@Test
	void aBaseStationThatNeverAnswersTimesOut() throws Exception {
		// The silent socket accepts the TCP connection but never sends an id or a challenge, so
		// the program's wait for them ends in TIME_OUT.
		try (Session session = new Session(Session.KEY); ServerSocket silent = new ServerSocket(0)) {
			session.run("connect 127.0.0.1 " + silent.getLocalPort());
			await(session.console::toString, "connection failed: TIME_OUT");
		}
	}

	@Test
	void wrongOrMissingKeyIsRefused() throws Exception {
		try (Session session = new Session("000102030405060708090A0B0C0D0E0F")) {
			session.run("connect 127.0.0.1 " + session.standIn.getPort());
			await(session.console::toString, "authentication failed");
			await(session.standInLog::toString, "client refused");
		}
		// With the key property cleared, encryptMessage yields an empty array; later Sessions set
		// the property again in their constructor.
		System.clearProperty(PSAuthClient.PROPERTY_KEY);
		assertEquals(0, new PSAuthClient().encryptMessage(new byte[16]).length);
	}

	@Test
	void findsTheBaseStation() throws Exception {
		// Runs only on a host with a network interface named wp0, and is skipped otherwise.
		Assumptions.assumeTrue(NetworkInterface.getByName("wp0") != null);
		try (Session session = new Session(Session.KEY)) {
			assertTrue(session.run("find " + session.standIn.getPort() + " 1000").contains("base station 1234 at "));
		}
	}

	@Test
	void injectedTrafficRegistersTheDeviceUntilCleared() throws Exception {
		try (Session session = new Session(Session.KEY)) {
			session.connect();
			session.run("clear");
			session.standIn.uplink(DEVICE, new byte[] { 0x0A, 0x0B }, 1);
			session.standIn.status(DEVICE, UUEndDevice.STATUS_DISCONNECTED);
			session.standIn.log(3, "hello");
			// The status sent after the uplink marks the device Disconnected, while its single
			// uplink is still counted.
			await(() -> session.run("devices"), "device 00000000000000000000000000000042 Disconnected, uplinks 1, downlinks 0");
			String messages = await(() -> session.run("messages"), "log 3 hello");
			assertTrue(messages.contains(" 00000000000000000000000000000042 ACKNOWLEDGED 0A0B\n"), messages);
			assertTrue(messages.contains("1 uplinks, 0 downlinks"), messages);
			// Clear must drop both the registered device and the message counts.
			session.run("clear");
			assertFalse(session.run("devices").contains("device "));
			assertTrue(session.run("messages").contains("0 uplinks"));
		}
	}

	@Test
	void logsCanBeReadWhileTheyArrive() throws Exception {
		// The storage is a process-wide singleton. One thread adds 30000 log messages while this
		// one keeps reading, so a read during a write must not fail.
		PSMessageStorage storage = PSMessageStorage.getInstance();
		Thread source = new Thread(() -> {
			for (int i = 0; i < 30000; i++) {
				storage.addMessage(new PSLogMessage(i, new byte[] { 1, 0, 0, 0 }));
			}
		});
		source.start();
		while (source.isAlive()) {
			storage.getLogs();
			Thread.yield();
		}
		// Of the 30000 logs added, the storage is expected to keep 1000.
		assertEquals(1000, storage.getLogs().size());
	}

	@Test
	void parametersLoadFromTheirFiles() {
		DevicesController devices = new DevicesController();
		List<BSParameter> parameters = devices.getBSParameters();
		assertFalse(parameters.isEmpty());
		for (int i = 0; i < parameters.size(); i++) {
			// Each parameter's index must equal its position in the list, and its category must be
			// one of the two keys that UUBaseStation defines.
			assertEquals(i, parameters.get(i).getIndex());
			assertTrue(List.of(UUBaseStation.PARAM_KEY_BS, UUBaseStation.PARAM_KEY_UT).contains(parameters.get(i).getCategory()));
		}
		assertFalse(devices.getSDRParameters().isEmpty());
	}
}

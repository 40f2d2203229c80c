package bratatix.wp.view;

import static bratatix.wp.view.Session.await;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import bratatix.wp.controller.DevicesController;
import bratatix.wp.model.devices.ScheduleTransferConfig;

class DeviceDataTest {

	private static final String DEVICE = "00000000000000000000000000000080";
	private static final byte[] DATA = { 0x0A, 0x0B };

	private static Session session;

	@BeforeAll
	static void connect() throws IOException {
		session = new Session(Session.KEY);
		session.connect();
	}

	@AfterAll
	static void close() throws IOException {
		session.close();
	}

	/**
	 * Builds a 16-byte device id that is zero except for its last byte; id(0x80) equals DEVICE.
	 */
	private static byte[] id(int last) {
		byte[] id = new byte[16];
		id[15] = (byte) last;
		return id;
	}

	@Test
	void idsThatDifferInAHighByteAreTwoDevices() throws IOException {
		session.run("clear");
		session.standIn.uplink(id(0x80), DATA, 0);
		session.standIn.uplink(id(0x81), DATA, 0);
		// 0x80 and 0x81 are negative as Java bytes; both must show up as separate devices with
		// their full unsigned hex ids.
		String devices = await(() -> session.run("devices"), "device 00000000000000000000000000000081 Connected, uplinks 1,");
		assertTrue(devices.contains("device " + DEVICE + " Connected, uplinks 1,"), devices);
	}

	@Test
	void firmwareEndpointIsReadUnsigned() throws IOException {
		session.run("clear");
		// Endpoint 255 goes out as the byte 0xFF, which is -1 when signed; "FIRMWARE" in the
		// listing shows it was read as 255.
		session.standIn.uplink(id(0x80), DATA, 255);
		await(() -> session.run("messages"), DEVICE + " FIRMWARE 0A0B\n");
	}

	@Test
	void scheduleTransferChangesWhileValid() throws IOException {
		session.run("clear");
		session.standIn.uplink(id(0x80), DATA, 0);
		await(() -> session.run("devices"), "device " + DEVICE);
		session.run("schedule " + DEVICE + " 8 4");
		await(() -> session.run("devices"), "schedule transfer interval 8 window 4");
		session.run("schedule " + DEVICE + " release");
		await(() -> session.run("devices"), "schedule transfer release");
		// After the release, a direct set through a new DevicesController returns false, and the
		// listing still shows release.
		assertFalse(new DevicesController().setScheduleTransferForDevice(id(0x80), ScheduleTransferConfig.FLAG_ST_SET, 8, 4));
		assertTrue(session.run("devices").contains("schedule transfer release"));
	}
}

package com.quadavio.tr.command.tr;

import com.quadavio.tr.entity.StatusEntity;

/**
 * Frames between the app and a GS361-H01, written to FFF2 and notified on FFF1.
 *
 * <pre>
 * frame:   0xAA 0xBB LEN CMD PAYLOAD...   LEN counts CMD and PAYLOAD
 * app → device
 *   0xA2 [0x09]      read the status; answered by a status report (0xA1)
 *   0xA2 [0x01]      read the device information; answered by 0xA5
 *   0xA1 []          answer to a status report that the device sent by itself
 *   0xA3 [mode, timeSet, handSet, proofSet, window, valve, lock]
 *                    set; answered by 0xA3 with the status payload (the flagged reply)
 * device → app
 *   0xA1 STATUS      status report, to be answered with 0xA1 []
 *   0xA3 STATUS      reply to a set
 *   0xA5 [hardv, softv]
 * STATUS (14 bytes): signal (0-99), battery (%), mode, valve, window, lock, valves, windows,
 *   locks, timeSet, handSet, proofSet, room temperature, install
 * mode: 1 frost proof, 2 timer, 3 hand, 4 install. valve/window/lock: 3 on, 1 off.
 * valves: 3 error, 1 normal. windows: 3 open, 1 closed.
 * Temperatures are unsigned bytes in half degrees: 21.5 °C is 43.
 * </pre>
 */
public class TrCommand {

	public static final int HEAD1 = 0xAA;
	public static final int HEAD2 = 0xBB;
	public static final int CMD_REPORT = 0xA1;
	public static final int CMD_READ = 0xA2;
	public static final int CMD_SET = 0xA3;
	public static final int CMD_INFOR = 0xA5;
	private static final int STATUS_LENGTH = 14;

	/**
	 * LEN is the payload length plus one for CMD. For example, readDeviceStatusCommand gives AA BB
	 * 02 A2 09.
	 */
	private static byte[] frame(int cmd, int... payload) {
		byte[] bytes = new byte[4 + payload.length];
		bytes[0] = (byte) HEAD1;
		bytes[1] = (byte) HEAD2;
		bytes[2] = (byte) (payload.length + 1);
		bytes[3] = (byte) cmd;
		for (int i = 0; i < payload.length; i++) {
			// Each int is cut to its low byte, so values above 255 wrap around.
			bytes[4 + i] = (byte) payload[i];
		}
		return bytes;
	}

	public static byte[] readDeviceStatusCommand() {
		return frame(CMD_READ, 0x09);
	}

	public static byte[] readDeviceInforCommand() {
		return frame(CMD_READ, 0x01);
	}

	public static byte[] reportResponeCommand() {
		return frame(CMD_REPORT);
	}

	public static byte[] toCommandByte(StatusEntity status) {
		// The order must match the set layout in the class comment. Window comes before valve
		// here, the reverse of their order in STATUS.
		return frame(CMD_SET, status.getAuto(), half(status.getTempTimeSet()),
				half(status.getTempHandSet()), half(status.getTempProofSet()),
				status.getWindow(), status.getValve(), status.getLock());
	}

	private static int half(float temperature) {
		// Half degrees, rounded: 21.5 gives 43, and 21.3 gives 42.6, which rounds to 43.
		return Math.round(temperature * 2);
	}

	/**
	 * The command byte as a signed int, so a report (0xA1) is -95.
	 */
	public static int commandType(byte[] data) {
		// Compare with (byte) CMD_REPORT or mask with 0xff. Comparing against CMD_REPORT (161)
		// directly never matches.
		return data[3];
	}

	/**
	 * Reads a frame into the given entity and returns it. A reply to a set is marked with
	 * setRespone(true). A bad header or length throws IllegalArgumentException.
	 */
	public static StatusEntity readByte(byte[] data, StatusEntity status) {
		// LEN must equal the frame size minus the two header bytes and itself, so an 18-byte
		// status frame carries LEN 15.
		if (data.length < 4 || (data[0] & 0xff) != HEAD1 || (data[1] & 0xff) != HEAD2
				|| (data[2] & 0xff) != data.length - 3) {
			throw new IllegalArgumentException("bad frame");
		}
		int cmd = data[3] & 0xff;
		// An 0xA5 frame of any other length, or an unknown command, returns the entity unchanged.
		if (cmd == CMD_INFOR && data.length == 6) {
			status.setHardv(String.valueOf(data[4] & 0xff));
			status.setSoftv(String.valueOf(data[5] & 0xff));
		} else if (cmd == CMD_REPORT || cmd == CMD_SET) {
			if (data.length != 4 + STATUS_LENGTH) {
				throw new IllegalArgumentException("bad status length");
			}
			int[] p = new int[STATUS_LENGTH];
			for (int i = 0; i < STATUS_LENGTH; i++) {
				// & 0xff reads each byte as unsigned, so 200 stays 200 instead of becoming -56.
				p[i] = data[4 + i] & 0xff;
			}
			status.setSignal(p[0]);
			status.setBattery(p[1]);
			status.setAuto(p[2]);
			status.setValve(p[3]);
			status.setWindow(p[4]);
			status.setLock(p[5]);
			status.setValves(p[6]);
			status.setWindows(p[7]);
			status.setLocks(p[8]);
			// Converts half-degree bytes back to degrees: 43 gives 21.5.
			status.setTempTimeSet(p[9] / 2f);
			status.setTempHandSet(p[10] / 2f);
			status.setTempProofSet(p[11] / 2f);
			status.setTempLast(p[12] / 2f);
			status.setInstall(p[13]);
			if (cmd == CMD_SET) {
				// A report (0xA1) never clears the flag, so a flag set by an earlier reply stays
				// true in a reused entity.
				status.setRespone(true);
			}
		}
		return status;
	}
}

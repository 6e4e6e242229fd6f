package com.velvolia.core.Utils.Network;

/**
 * One 48-byte SNTP packet (RFC 4330). new NtpMessage() is a client request (leap indicator 0,
 * version 4, mode 3); new NtpMessage(byte[]) decodes a server reply.
 *
 * Timestamps are seconds since 1 January 1900 as doubles; on the wire they are 64-bit fixed point
 * numbers, 32 bits of whole seconds followed by 32 bits of fraction.
 */
public class NtpMessage {

	private static final int PACKET_SIZE = 48;

	/** Mode 3: client; mode 4: server. */
	private static final byte MODE_CLIENT = 3;

	/** 0: no warning; 3: the server's clock is not synchronised. */
	public byte leapIndicator = 0;

	public byte version = 4;

	public byte mode = MODE_CLIENT;

	/** 0 means unspecified or a "kiss-o'-death" reply; 1 to 15 are valid strata. */
	public short stratum = 0;

	/** The time at which the reply left the server, in NTP-epoch seconds. */
	public double transmitTimestamp = 0;

	/**
	 * A client request. Its transmit timestamp is left 0; the sender stamps it with
	 * encodeTimestamp(packet, 40, now) just before sending.
	 */
	public NtpMessage() {
	}

	/**
	 * Decodes a packet received from a server. Only the first 48 bytes are read.
	 */
	public NtpMessage(byte[] array) {
		leapIndicator = (byte) ((array[0] >> 6) & 0x3);
		version = (byte) ((array[0] >> 3) & 0x7);
		mode = (byte) (array[0] & 0x7);
		stratum = unsignedByteToShort(array[1]);

		transmitTimestamp = decodeTimestamp(array, 40);
	}

	/**
	 * The packet as sent on the wire: the header byte (LI, version, mode) and the stratum, with
	 * every other field zero except the transmit timestamp at byte 40.
	 */
	public byte[] toByteArray() {
		byte[] p = new byte[PACKET_SIZE];

		p[0] = (byte) (leapIndicator << 6 | version << 3 | mode);
		p[1] = (byte) stratum;

		encodeTimestamp(p, 40, transmitTimestamp);

		return p;
	}

	/**
	 * Reads the 64-bit fixed point timestamp at array[pointer .. pointer+7].
	 */
	private static double decodeTimestamp(byte[] array, int pointer) {
		double r = 0.0;

		for (int i = 0; i < 8; i++) {
			// Byte 0 is worth 2^24 seconds, byte 3 one second, byte 4 1/256 of a second...
			r += unsignedByteToShort(array[pointer + i]) * Math.pow(2, (3 - i) * 8);
		}

		return r;
	}

	/**
	 * Writes timestamp (seconds since 1900) as a 64-bit fixed point number at
	 * array[pointer .. pointer+7].
	 */
	public static void encodeTimestamp(byte[] array, int pointer, double timestamp) {
		// Whole seconds in the first 4 bytes, the fraction in the last 4, most significant first.
		long seconds = (long) Math.floor(timestamp);
		long fraction = (long) ((timestamp - seconds) * 4294967296.0);

		if (fraction > 0xFFFFFFFFL) {
			fraction = 0xFFFFFFFFL;
		}

		for (int i = 0; i < 4; i++) {
			array[pointer + i] = (byte) ((seconds >> ((3 - i) * 8)) & 0xFF);
			array[pointer + 4 + i] = (byte) ((fraction >> ((3 - i) * 8)) & 0xFF);
		}
	}

	/**
	 * Java bytes are signed; the packet's are not.
	 */
	private static short unsignedByteToShort(byte b) {
		return (short) (b & 0xFF);
	}
}

/*
 * Tests EyeProtocolParser on packets built with EyeProtocolPacker, recording every callback it
 * makes as a string through a dynamic proxy. Each step passes a window of a buffer to parse(),
 * which also checks how far the parser says it has read, and then compares the recorded calls. The
 * cases are a packet that arrives in pieces, two packets in one read that come out one per call,
 * and a packet whose last TLV runs past its end, followed by stop().
 */
package com.video.h264;

import static com.video.h264.EyeProtocolPacker.createPacket;
import static com.video.h264.EyeProtocolPacker.createTlv;
import static org.junit.Assert.assertEquals;

import com.video.h264.EyeProtocolParser.EyeProtocolParserCallBack;
import com.video.h264.EyeProtocolParser.ParserState;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The parser hands on whole packets only, one per call. */
public class EyeProtocolParserTest {
	/**
	 * Each callback is recorded as its method name and arguments, with byte arrays written as
	 * "buf" and everything else by toString, e.g. "OnLoginResponse true".
	 */
	private final List<String> calls = new ArrayList<String>();
	private final EyeProtocolParser parser = new EyeProtocolParser(
			(EyeProtocolParserCallBack) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { EyeProtocolParserCallBack.class }, (p, m, args) -> {
						String call = m.getName();
						for (Object a : args) {
							call += " " + (a instanceof byte[] ? "buf" : a);
						}
						calls.add(call);
						return null;
					}));

	/**
	 * Concatenates the parts in order, growing the array once per part; join(new byte[3], a, b)
	 * gives three zero bytes, then a, then b.
	 */
	private static byte[] join(byte[]... parts) {
		byte[] all = new byte[0];
		for (byte[] p : parts) {
			int at = all.length;
			all = Arrays.copyOf(all, at + p.length);
			System.arraycopy(p, 0, all, at, p.length);
		}
		return all;
	}

	/**
	 * The expected read position is an absolute index into buf, not a count from `from`, as the
	 * call in twoPacketsInOneRead shows.
	 */
	private ParserState parse(byte[] buf, int from, int to, int expectNewPosRead) {
		EyeParseParam param = new EyeParseParam(buf, from, to);
		ParserState state = parser.parse(param);
		assertEquals(expectNewPosRead, param.getNewPosRead());
		return state;
	}

	/**
	 * A login-response TLV with result 1, which the parser reports as "OnLoginResponse true".
	 */
	private static byte[] login() throws Exception {
		TLV_V_LoginResponse res = new TLV_V_LoginResponse();
		res.result = 1;
		return createTlv(EyeProtocolPacker.TLV_LOGIN_RESPONSE, res.serialize());
	}

	@Test
	public void packetSplitAcrossTwoReads() throws Exception {
		TLV_V_DVSInfoRequest info = new TLV_V_DVSInfoRequest();
		info.channleNumber = 8;
		byte[] packet = createPacket(1, login(), createTlv(EyeProtocolPacker.TLV_DVS_INFO, info.serialize()));
		// Neither the first 30 bytes nor the first 5 bytes hold the whole packet, so the read
		// position stays at 0 and no TLV is reported.
		assertEquals(ParserState.ParserStateNeedMore, parse(packet, 0, 30, 0));
		assertEquals(ParserState.ParserStateNeedMore, parse(packet, 0, 5, 0));
		assertEquals(Arrays.asList(), calls);
		assertEquals(ParserState.ParserStateSuc, parse(packet, 0, packet.length, packet.length));
		// Both TLVs of the one packet are reported in their order: the DVS info with its channel
		// count 8 and three byte-array arguments.
		assertEquals(Arrays.asList("OnLoginResponse true", "OnDVSInforRequest 8 buf buf buf"), calls);
	}

	@Test
	public void twoPacketsInOneRead() {
		byte[] first = createPacket(1, createTlv(EyeProtocolPacker.TLV_I_FRAME, new byte[] { 0, 0, 0, 1, 0x65 }));
		byte[] second = createPacket(2, createTlv(EyeProtocolPacker.TLV_P_FRAME, new byte[] { 0, 0, 0, 1, 0x41, 7 }));
		// Three leading bytes put the packets at a nonzero offset, so the test can check that
		// offsets are given as absolute positions.
		byte[] buf = join(new byte[3], first, second);
		// The window holds both packets, but only the first is consumed.
		assertEquals(ParserState.ParserStateSuc, parse(buf, 3, buf.length, 3 + first.length));
		// The payload offset 15 is the 3 leading bytes plus the 12 bytes that come before the
		// payload inside the packet; 5 is the payload length.
		assertEquals(Arrays.asList("OnVideoIFrameData buf 15 5"), calls);
		assertEquals(first.length, parser.getParseChunk());
		assertEquals(ParserState.ParserStateSuc, parse(buf, 3 + first.length, buf.length, buf.length));
		assertEquals(Arrays.asList("OnVideoIFrameData buf 15 5", "OnVideoPFrameData buf " + (15 + first.length) + " 6"), calls);
		// An empty window gives NeedMore and leaves the position where it was.
		assertEquals(ParserState.ParserStateNeedMore, parse(buf, buf.length, buf.length, buf.length));
	}

	@Test
	public void tlvRunningPastItsPacketIsSkipped() throws Exception {
		byte[] overlong = createTlv(EyeProtocolPacker.TLV_I_FRAME, new byte[4]);
		// Byte 2 of the TLV is overwritten, so it claims 100 bytes where its packet holds 4.
		overlong[2] = 100;
		byte[] bad = createPacket(1, login(), overlong);
		byte[] next = createPacket(2, createTlv(EyeProtocolPacker.TLV_CHANNEL_RESPONSE, new byte[] { 1, 0, 3, 0 }));
		byte[] buf = join(bad, next, next);
		// The bad packet is consumed as a whole: the login before the broken TLV is reported, and
		// parsing does not run on into the next packet.
		assertEquals(ParserState.ParserStateSuc, parse(buf, 0, buf.length, bad.length));
		assertEquals(Arrays.asList("OnLoginResponse true"), calls);
		assertEquals(ParserState.ParserStateSuc, parse(buf, bad.length, buf.length, bad.length + next.length));
		// The channel response value {1, 0, 3, 0} is reported as success on channel 3.
		assertEquals(Arrays.asList("OnLoginResponse true", "OnChannelDataResponse true 3"), calls);
		// After stop(), the second copy of `next` is not read and gives no call.
		parser.stop();
		parse(buf, bad.length + next.length, buf.length, bad.length + next.length);
		assertEquals(2, calls.size());
	}
}

/*
 * Tests EyeFrameQueue.dropFrame on sequences of frames, where each frame's only data byte is its
 * index in the put string, so a drained result such as "I2P3" shows which frames survived.
 */
package torneTia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import torneTia.com.EyeFrameData.FrameType;

public class EyeFrameQueueTest {

	private static String drain(EyeFrameQueue q) {
		StringBuilder s = new StringBuilder();
		for (EyeFrameData f = q.get(); f != null; f = q.get()) {
			s.append(f.getFrameType() == FrameType.FrameI ? 'I' : 'P').append(f.getFrameData()[0]);
		}
		return s.toString();
	}

	private static void put(EyeFrameQueue q, String frames) {
		for (int i = 0; i < frames.length(); i++) {
			q.put(frames.charAt(i) == 'I' ? FrameType.FrameI : FrameType.FrameP, new byte[] { (byte) i });
		}
	}

	@Test
	public void dropsUpToTheNextIFrameOnlyWhenMoreThanASecondWaits() {
		EyeFrameQueue q = new EyeFrameQueue();
		q.setFrameRate(4);
		// At 4 frames a second, each frame is worth 250 ms, so a backlog of 4 frames is exactly
		// one second.
		assertEquals(250, q.getFrameDelayMills());

		put(q, "PPIP");
		q.dropFrame();
		// Four frames is exactly one second, which is not more than a second, so nothing is
		// dropped.
		assertEquals("P0P1I2P3", drain(q));
		assertNull(q.get());

		put(q, "PPIPI");
		q.dropFrame();
		assertEquals("I2P3I4", drain(q));

		put(q, "IPPPPP");
		q.dropFrame();
		assertEquals("I0P1P2P3P4P5", drain(q));

		put(q, "IPPIPPIP");
		q.dropFrame();
		// The frames before I3 are dropped; the queue stops at I3 and does not go on to the later
		// I6.
		assertEquals("I3P4P5I6P7", drain(q));
	}
}

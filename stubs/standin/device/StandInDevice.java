// A stand-in for a network video recorder, for tests and the start: it answers the login and
// streams H.264 that it encodes with JCodec from pictures that it draws, with G.711 sound.
package standin.device;

import com.audio.g711adec;
import com.video.h264.EyeProtocolPacker;
import com.video.h264.EyeProtocolParser;
import com.video.h264.OwspPacketHeader;
import com.video.h264.TLV_HEADER;
import com.video.h264.TLV_V_DVSInfoRequest;
import com.video.h264.TLV_V_LoginResponse;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder.EncodedFrame;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.Transform;

import torneTia.com.EyeRemoteCommand;

/**
 * A recorder with a number of channels at 127.0.0.1. Each channel shows its own colour, with a
 * white 16x16 square that moves along the top 32 rows, 176x144 at 10 frames a second, an I frame
 * every second, each frame with its 1/10 s of a 440 Hz tone in G.711 A-law. It takes talk. A
 * refused login gets its answer, then the device sends nothing more.
 */
public class StandInDevice {
	private static final int WIDTH = 176;
	private static final int HEIGHT = 144;
	private static final int FRAME_RATE = 10;
	private static final int[] COLOURS = { 0xFFC03030, 0xFF30C030, 0xFF3030C0, 0xFFC0C030,
			0xFFC030C0, 0xFF30C0C0, 0xFFC08030, 0xFF8030C0 };
	private static int sCount = 0;

	private final int mPort;
	private final String mUser;
	private final String mPassword;
	private final int mChannels;
	private final String mEquipmentId;
	private ServerSocket mServer;
	private volatile boolean mRunning;
	private final List<Socket> mSockets = new ArrayList<Socket>();
	private final List<Thread> mThreads = new ArrayList<Thread>();
	private final List<EyeRemoteCommand> mPtz = new ArrayList<EyeRemoteCommand>();

	public StandInDevice(int port, String user, String password, int channels) {
		mPort = port;
		mUser = user;
		mPassword = password;
		mChannels = channels;
		synchronized (StandInDevice.class) {
			mEquipmentId = String.format("SI%06d", ++sCount);
		}
	}

	public void start() throws IOException {
		mServer = new ServerSocket(mPort, 50, InetAddress.getByName("127.0.0.1"));
		mRunning = true;
		spawn(new Runnable() {
			public void run() {
				try {
					while (mRunning) {
						final Socket s = mServer.accept();
						synchronized (mSockets) {
							mSockets.add(s);
						}
						spawn(new Runnable() {
							public void run() {
								new Connection(s).serve();
							}
						});
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
	}

	public int getPort() {
		return mServer.getLocalPort();
	}

	/** Closes the server and every connection, and waits for their threads. */
	public void stop() {
		mRunning = false;
		try {
			mServer.close();
		} catch (IOException e) {
		}
		synchronized (mSockets) {
			for (Socket s : mSockets) {
				try {
					s.close();
				} catch (IOException e) {
				}
			}
		}
		List<Thread> threads;
		synchronized (mThreads) {
			threads = new ArrayList<Thread>(mThreads);
		}
		for (Thread t : threads) {
			try {
				t.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** The PTZ commands received so far, in order. */
	public List<EyeRemoteCommand> ptzCommands() {
		synchronized (mPtz) {
			return new ArrayList<EyeRemoteCommand>(mPtz);
		}
	}

	public int width() {
		return WIDTH;
	}

	public int height() {
		return HEIGHT;
	}

	/** ARGB of the picture of a channel (0-based, as the packets count them). */
	public static int colour(int channel) {
		return COLOURS[channel % COLOURS.length];
	}

	public String companyId() {
		return "STANDIN";
	}

	public String equipmentId() {
		return mEquipmentId;
	}

	private void spawn(Runnable r) {
		Thread t = new Thread(r, "StandInDevice");
		t.setDaemon(true);
		synchronized (mThreads) {
			mThreads.add(t);
		}
		t.start();
	}

	private static String text(byte[] b, int off, int len) {
		int end = off;
		while (end < off + len && b[end] != 0) {
			end++;
		}
		return new String(b, off, end - off, StandardCharsets.UTF_8);
	}

	private static ByteBuffer value(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** One client: this thread reads its requests, a second one streams once it is logged in. */
	private class Connection {
		private final Socket mSocket;
		private OutputStream mOut;
		private int mSeq = 1;
		private boolean mLoggedIn = false;
		private boolean mRefused = false;
		private boolean mStreaming = false;
		private volatile int mChannel = 0;

		Connection(Socket socket) {
			mSocket = socket;
		}

		void serve() {
			try {
				mOut = mSocket.getOutputStream();
				DataInputStream in = new DataInputStream(mSocket.getInputStream());
				byte[] head = new byte[OwspPacketHeader.GetStructSize()];
				while (true) {
					in.readFully(head);
					byte[] body = new byte[OwspPacketHeader.deserialize(head, 0).packet_length - 4];
					in.readFully(body);
					int pos = 0;
					while (!mRefused && body.length - pos >= TLV_HEADER.GetStructSize()) {
						TLV_HEADER tlv = TLV_HEADER.deserialize(body, pos);
						pos += TLV_HEADER.GetStructSize();
						onRequest(tlv.tlv_type, body, pos);
						pos += tlv.tlv_len;
					}
				}
			} catch (IOException e) {
				// the client closed, or stop()
			} finally {
				close();
			}
		}

		private void onRequest(int type, byte[] b, int pos) throws IOException {
			switch (type) {
			case EyeProtocolPacker.TLV_LOGIN_OLD:
				if (login(text(b, pos, 32), text(b, pos + 32, 32))) {
					mChannel = b[pos + 100];
					startStream();
				}
				break;
			case EyeProtocolPacker.TLV_LOGIN:
				login(text(b, pos, 32), text(b, pos + 32, 32));
				break;
			case EyeProtocolPacker.TLV_VERSION_REQUEST:
				send(EyeProtocolPacker.TLV_VERSION_RESPONSE, value(4).putShort((short) 1).array());
				break;
			case EyeProtocolPacker.TLV_CHANNEL_REQUEST:
				if (mLoggedIn) {
					int dest = b[pos + 1];
					boolean ok = dest >= 0 && dest < mChannels;
					send(EyeProtocolPacker.TLV_CHANNEL_RESPONSE, value(4)
							.putShort((short) (ok ? 1 : 0)).put((byte) dest).array());
					if (ok) {
						mChannel = dest;
						startStream();
					}
				}
				break;
			case EyeProtocolPacker.TLV_TALK_REQUEST:
				if (mLoggedIn) {
					send(EyeProtocolPacker.TLV_TALK_RESPONSE, value(26).putInt(1).array());
				}
				break;
			case EyeProtocolPacker.TLV_PTZ_REQUEST:
				synchronized (mPtz) {
					mPtz.add(EyeRemoteCommand.values()[b[pos + 6]]);
				}
				break;
			default:
				break;
			}
		}

		private boolean login(String user, String password) throws IOException {
			TLV_V_LoginResponse res = new TLV_V_LoginResponse();
			res.result = (short) (mUser.equals(user) && mPassword.equals(password) ? 1 : 0);
			send(EyeProtocolPacker.TLV_LOGIN_RESPONSE, res.serialize());
			if (res.result != 1) {
				// nothing more for this client; its packets are still read so that it sees an end
				mRefused = true;
				mSocket.shutdownOutput();
				return false;
			}
			mLoggedIn = true;
			TLV_V_DVSInfoRequest info = new TLV_V_DVSInfoRequest();
			copy(companyId(), info.companyIdentity);
			copy(equipmentId(), info.equipmentIdentity);
			copy("StandIn recorder", info.equipmentName);
			info.channleNumber = (byte) mChannels;
			send(EyeProtocolPacker.TLV_DVS_INFO, info.serialize());
			return true;
		}

		private void copy(String s, byte[] to) {
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			System.arraycopy(b, 0, to, 0, Math.min(b.length, to.length));
		}

		private void startStream() {
			if (!mStreaming) {
				mStreaming = true;
				spawn(new Runnable() {
					public void run() {
						stream();
					}
				});
			}
		}

		private synchronized void send(int type, byte[] value) throws IOException {
			sendPacket(EyeProtocolPacker.createPacket(mSeq++, EyeProtocolPacker.createTlv(type, value)));
		}

		private synchronized void sendPacket(byte[] packet) throws IOException {
			mOut.write(packet);
			mOut.flush();
		}

		/** Stream format, then a frame each 1/FRAME_RATE s; a new channel starts with an I frame. */
		private void stream() {
			try {
				EyeProtocolParser.StreamDataFormat format = new EyeProtocolParser.StreamDataFormat();
				format.framerate = FRAME_RATE;
				format.width = WIDTH;
				format.height = HEIGHT;
				format.videobitrate = 64000;
				format.samplesPerSecond = 8000;
				format.audiobitrate = 64000;
				format.waveFormat = 31257;
				format.channelNumber = 0;
				format.blockAlign = 1;
				format.bitsPerSample = 16;
				format.frameInterval = FRAME_RATE;
				send(EyeProtocolPacker.TLV_STREAM_FORMAT, format.serialize());

				Picture rgb = Picture.create(WIDTH, HEIGHT, ColorSpace.RGB);
				// limited-range YUV, which is what JCodec's decoder says it gives back
				Picture yuv = Picture.create(WIDTH, HEIGHT, ColorSpace.YUV420);
				Picture toEncode = Picture.createPicture(WIDTH, HEIGHT, yuv.getData(), ColorSpace.YUV420J);
				Transform toYuv = ColorUtil.getTransform(ColorSpace.RGB, ColorSpace.YUV420);
				ByteBuffer out = ByteBuffer.allocate(WIDTH * HEIGHT * 3);
				// G.711 in 20 ms frames, 160 samples each
				int samples = 160;
				ByteBuffer pcm = value(2 * samples);
				ByteBuffer alaw = ByteBuffer.allocate(samples);
				g711adec codec = new g711adec();
				H264Encoder encoder = null;
				int channel = -1;
				long start = System.currentTimeMillis();
				for (int n = 0; mRunning; n++) {
					if (channel != mChannel) {
						channel = mChannel;
						encoder = H264Encoder.createH264Encoder();
						encoder.setKeyInterval(FRAME_RATE);
					}
					draw(rgb, colour(channel), (n * 8) % (WIDTH - 16));
					toYuv.transform(rgb, yuv);
					out.clear();
					EncodedFrame frame = encoder.encodeFrame(toEncode, out);
					byte[] data = new byte[frame.getData().remaining()];
					frame.getData().get(data);
					ByteBuffer info = value(12);
					info.put((byte) channel).put((byte) 0).putShort((short) 0).putInt(n)
							.putInt((int) (System.currentTimeMillis() - start));
					sendPacket(EyeProtocolPacker.createPacket(mSeq++,
							EyeProtocolPacker.createTlv(EyeProtocolPacker.TLV_FRAME_INFO, info.array()),
							EyeProtocolPacker.createTlv(frame.isKeyFrame() ? EyeProtocolPacker.TLV_I_FRAME
									: EyeProtocolPacker.TLV_P_FRAME, data)));
					for (int f = 0; f < 8000 / FRAME_RATE / samples; f++) {
						pcm.clear();
						for (int i = 0; i < samples; i++) {
							int t = (n * 8000 / FRAME_RATE) + f * samples + i;
							pcm.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * t / 8000)));
						}
						pcm.flip();
						byte[] sound = new byte[codec.EncodeOneFrame(pcm, alaw)];
						alaw.position(0);
						alaw.get(sound);
						sendPacket(EyeProtocolPacker.AudioInfoRequestPack(sound, (byte) channel, mSeq++));
					}
					Thread.sleep(1000 / FRAME_RATE);
				}
			} catch (IOException e) {
				// the client went away
			} catch (InterruptedException e) {
			} finally {
				close();
			}
		}

		private void draw(Picture rgb, int argb, int squareX) {
			byte[] p = rgb.getPlaneData(0);
			for (int y = 0; y < HEIGHT; y++) {
				for (int x = 0; x < WIDTH; x++) {
					boolean square = y >= 8 && y < 24 && x >= squareX && x < squareX + 16;
					int c = square ? 0xFFFFFFFF : argb;
					int i = (y * WIDTH + x) * 3;
					p[i] = (byte) (((c >> 16) & 0xff) - 128);
					p[i + 1] = (byte) (((c >> 8) & 0xff) - 128);
					p[i + 2] = (byte) ((c & 0xff) - 128);
				}
			}
		}

		private void close() {
			try {
				mSocket.close();
			} catch (IOException e) {
			}
		}
	}
}

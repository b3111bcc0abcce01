package torneTia.com;

import android.os.Handler;

import syririo.device.EyeDeviceInfo;
import syririo.util.EyeBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The device connections, one a source, each read and written on threads of its own. It tells
 * the source's handler: 257 connected; 256 with arg1 257 connect failed, 258 closed by the
 * device (once the parser has had what came before), 259 network error. Nothing comes after a
 * close.
 */
public class EyeNetMgr {
	private static EyeNetMgr mInstance = null;

	private static final int ConnectTimeout = 5000;

	private static final int LoginTimeout = 10000;

	private static final byte[] EndWrite = new byte[0];

	private Map<SourceIdentNet, Connection> mConnections = new HashMap<SourceIdentNet, Connection>();

	private Timer mTimer = new Timer("EyeNetMgr login timer", true);

	private boolean mNewSend = false;

	private String mNewIp = "";

	private int mNewPort = 0;

	public static synchronized EyeNetMgr getInstance() {
		if (mInstance == null) {
			mInstance = new EyeNetMgr();
		}
		return mInstance;
	}

	/** One socket: the reader fills the source's buffer, the writer sends what is queued. */
	private class Connection {
		private final Handler handler;
		private final EyeBuffer buffer;
		private final LinkedBlockingQueue<byte[]> writes = new LinkedBlockingQueue<byte[]>();
		private Socket socket = new Socket();
		private boolean closed = false;
		private volatile boolean received = false;

		Connection(Handler handler, EyeBuffer buffer) {
			this.handler = handler;
			this.buffer = buffer;
		}

		synchronized void report(int what, int arg1) {
			if (!closed) {
				handler.obtainMessage(what, arg1, 0).sendToTarget();
			}
		}

		synchronized boolean isClosed() {
			return closed;
		}

		boolean compacted() {
			buffer.lock();
			boolean done = !buffer.mNeedCompact;
			buffer.unlock();
			return done;
		}

		void close() {
			synchronized (this) {
				closed = true;
			}
			writes.offer(EndWrite);
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		void read(String host, int port) {
			try {
				socket.connect(new InetSocketAddress(host, port), ConnectTimeout);
			} catch (IOException e) {
				report(256, 257);
				return;
			}
			new Thread("EyeNetMgr writer") {
				public void run() {
					write();
				}
			}.start();
			report(257, 0);

			byte[] chunk = new byte[4096];
			try {
				InputStream in = socket.getInputStream();
				while (true) {
					int n = in.read(chunk);
					if (n < 0) {
						// the parser has the bytes before the end first: wait for its next compact
						buffer.lock();
						buffer.setNeedCompact(true);
						buffer.unlock();
						while (!isClosed() && !compacted()) {
							Thread.sleep(5);
						}
						report(256, 258);
						return;
					}
					received = true;
					// the parser on the main thread compacts the buffer when asked
					while (true) {
						buffer.lock();
						boolean written = buffer.write(chunk, 0, n);
						if (!written) {
							buffer.setNeedCompact(true);
						}
						buffer.unlock();
						if (written) {
							break;
						}
						if (isClosed()) {
							return;
						}
						Thread.sleep(5);
					}
				}
			} catch (IOException e) {
				report(256, 259);
			} catch (InterruptedException e) {
			}
		}

		void write() {
			try {
				OutputStream out = socket.getOutputStream();
				while (true) {
					byte[] data = writes.take();
					if (data == EndWrite) {
						return;
					}
					out.write(data);
					out.flush();
				}
			} catch (IOException e) {
				report(256, 259);
			} catch (InterruptedException e) {
			}
		}
	}

	private synchronized Connection getConnection(SourceIdentNet ident) {
		return mConnections.get(ident);
	}

	/** Connects to info's host and port and reads into buffer, on a thread of its own. */
	public void postSocketReq(SourceIdentNet ident, EyeDeviceInfo info, Handler handler,
			EyeBuffer buffer) {
		postSocketClose(ident);
		final Connection conn = new Connection(handler, buffer);
		synchronized (this) {
			mConnections.put(ident, conn);
		}
		final String host = (info == null) ? "" : info.getHost();
		final int port = (info == null) ? 0 : info.getPort();
		mNewIp = host;
		mNewPort = port;
		new Thread("EyeNetMgr reader") {
			public void run() {
				conn.read(host, port);
			}
		}.start();
	}

	public void postSocketWrite(SourceIdentNet ident, byte[] data, boolean flush) {
		Connection conn = getConnection(ident);
		if (conn != null) {
			conn.writes.offer(data);
		}
	}

	public void postSocketClose(SourceIdentNet ident) {
		Connection conn;
		synchronized (this) {
			conn = mConnections.remove(ident);
		}
		if (conn != null) {
			conn.close();
		}
	}

	/** 17 starts the login timer: when the device sends nothing in time, a network error. */
	public void postSocketUpdate(SourceIdentNet ident, int what, int arg) {
		final Connection conn = getConnection(ident);
		if ((what == 17) && (conn != null)) {
			mTimer.schedule(new TimerTask() {
				public void run() {
					if (!conn.received) {
						conn.report(256, 259);
					}
				}
			}, LoginTimeout);
		}
	}

	/** Whether the next login uses the new form; false: the old form. */
	public boolean newSend() {
		return mNewSend;
	}

	public void setNewSend(boolean newSend) {
		mNewSend = newSend;
	}

	/** The host of the device last asked for; devices are reached where they were entered. */
	public String getNewIp() {
		return mNewIp;
	}

	public int getNewPort() {
		return mNewPort;
	}
}

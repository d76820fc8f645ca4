package chat;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * Starts chat servers for tests and talks to them as ChatClient and
 * ServerAdministrationApplet do: one ObjectOutputStream and one
 * ObjectInputStream over a socket, request and event objects both ways.
 */
public class ServerTestSupport {

	/** How long a client waits for an expected object, in milliseconds. */
	public static final int TIMEOUT = 10000;

	/** A server started by startServer. */
	public static class Running {
		public final ChatServer server;
		public final int port;
		/** The user directory (ends with the separator). */
		public final File userDirectory;

		Running(ChatServer server, int port, File userDirectory) {
			this.server = server;
			this.port = port;
			this.userDirectory = userDirectory;
		}
	}

	/**
	 * Starts a server with the public constructor on a free port, with user,
	 * room and data directories and a rooms file inside dir.
	 */
	public static Running startServer(File dir, String adminPassword) throws IOException {
		String d = dir.getPath() + File.separator;
		for (int attempt = 0; ; attempt++) {
			int port;
			ServerSocket probe = new ServerSocket(0);
			port = probe.getLocalPort();
			probe.close();
			ChatServer server = new ChatServer(port, adminPassword, d + "users" + File.separator,
					d + "rooms" + File.separator, d + "data" + File.separator, "rooms", ChatServer.LEVEL_ONE);
			if (waitForPort(port, 5000)) return new Running(server, port, new File(d + "users"));
			if (attempt >= 3) throw new IOException("server did not start");
		}
	}

	/** True once a connection to the port succeeds within the time. */
	public static boolean waitForPort(int port, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			try {
				new Socket("localhost", port).close();
				return true;
			}
			catch (IOException e) {
				try { Thread.sleep(50); } catch (InterruptedException e2) { return false; }
			}
		}
		return false;
	}

	/**
	 * Opens a logged in client: registers the name with the password, or, if
	 * the name is taken, logs in as the existing user. The login reply is read
	 * (Client.reply); the room list and login events that follow are left to
	 * be read.
	 */
	public static Client loggedIn(int port, String name, String password) throws Exception {
		Client c = new Client(port);
		if (c.login(new NewUserLoginRequest(new User(name, password))).status == 1) return c;
		c.close();
		c = new Client(port);
		if (c.login(new ExistingUserLoginRequest(name, password)).status == 1) return c;
		c.close();
		throw new AssertionError("login refused: " + name);
	}

	/** One client connection to the server. */
	public static class Client {
		public final Socket socket;
		public final ObjectOutputStream output;
		public final ObjectInputStream input;
		/** The server's answer to login, or null. */
		public UserLoginRequest reply;

		public Client(int port) throws IOException {
			socket = new Socket("localhost", port);
			socket.setSoTimeout(TIMEOUT);
			input = new ObjectInputStream(socket.getInputStream());
			output = new ObjectOutputStream(socket.getOutputStream());
		}

		/** The logged in user's id (from the login reply). */
		public int id() {
			return reply.user.getId();
		}

		public synchronized void send(Object o) throws IOException {
			output.writeObject(o);
			output.flush();
			output.reset();
		}

		/** Sends the login request and returns the server's answer. */
		public UserLoginRequest login(UserLoginRequest request) throws Exception {
			send(request);
			reply = expect(UserLoginRequest.class);
			return reply;
		}

		/** The next object, skipping pings; null if nothing comes within the timeout. */
		public Object next() throws IOException, ClassNotFoundException {
			while (true) {
				Object o;
				try {
					o = input.readObject();
				}
				catch (SocketTimeoutException e) {
					return null;
				}
				if (!(o instanceof ChatServer.Ping)) return o;
			}
		}

		/** Reads until an object of the class comes (others are skipped) and returns it. */
		public <T> T expect(Class<T> type) throws IOException, ClassNotFoundException {
			long end = System.currentTimeMillis() + TIMEOUT;
			while (System.currentTimeMillis() < end) {
				Object o = next();
				if (type.isInstance(o)) return type.cast(o);
			}
			throw new AssertionError("no " + type.getName() + " within " + TIMEOUT + " ms");
		}

		/** True if the server closed the connection (end of stream within the timeout). */
		public boolean closedByServer() throws ClassNotFoundException {
			long end = System.currentTimeMillis() + TIMEOUT;
			try {
				while (System.currentTimeMillis() < end) next();
			}
			catch (EOFException | SocketException e) {
				return true;
			}
			catch (IOException e) {
				return true;
			}
			return false;
		}

		public void close() {
			try {
				socket.close();
			}
			catch (IOException e) {
			}
		}
	}
}

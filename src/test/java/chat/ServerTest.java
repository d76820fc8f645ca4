/*
 * Drives a live ChatServer over real sockets, one scenario per server job, then checks the room
 * and naming rules those jobs rest on. Before each test a fresh server starts in its own temporary
 * folder, and the clients that tests open are kept in a list so they are all closed afterwards.
 * Tests that need an outside effect to be finished first wait for a client to receive an event,
 * and only then read the server's state. Within one connection, a later request that brings a
 * visible answer shows that the requests sent before it were handled.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import chat.ServerTestSupport.Client;

/**
 * The server's jobs through real sockets, then the rules they rest on.
 */
public class ServerTest {

	/**
	 * The administrator password every test server is started with; each admin request in these
	 * tests sends it, except the wrong-password one.
	 */
	static final String ADMIN = "secret";

	/**
	 * Gives each test a new folder, so user files and room counts never carry over from one test
	 * to the next.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Set by start before each test; tests read the server object, its port and its user directory
	 * from here.
	 */
	private ServerTestSupport.Running running;
	/**
	 * Every client opened through client or user is added here and closed after the test, even
	 * when an assertion fails partway.
	 */
	private final List<Client> clients = new ArrayList<Client>();

	@Before
	public void start() throws IOException {
		// A new folder per test holds the users, rooms and data directories that startServer
		// creates.
		running = ServerTestSupport.startServer(temp.newFolder(), ADMIN);
	}

	@After
	public void closeClients() {
		for (Client c : clients) c.close();
	}

	private ChatServer server() {
		return running.server;
	}

	/**
	 * Opens a bare connection with no login; it is recorded for cleanup.
	 */
	private Client client() throws IOException {
		Client c = new Client(running.port);
		clients.add(c);
		return c;
	}

	/** Logs in (registering if new) and reads the room list and the login events that follow. */
	private Client user(String name, String password, int alreadyThere) throws Exception {
		// loggedIn has already read the login reply, so the room list is the next object this
		// connection will get.
		Client c = ServerTestSupport.loggedIn(running.port, name, password);
		clients.add(c);
		c.expect(RoomListEvent.class);
		// alreadyThere must match the number of users logged in before this one: each gets its own
		// UserLoginEvent, and reading them here leaves only later traffic. Example: user("carol",
		// "c1", 2) reads events for alice and bob.
		for (int i = 0; i < alreadyThere; i++) c.expect(UserLoginEvent.class);
		return c;
	}

	// ---- job 1: register and log in

	@Test
	public void registersAndLogsInUsers() throws Exception {
		Client alice = client();
		UserLoginRequest reply = alice.login(new NewUserLoginRequest(new User("alice", "a1")));
		// Status 1 is what an accepted login gives back, and the reply carries the stored user
		// with its assigned id.
		assertEquals(1, reply.status);
		assertNotEquals(0, reply.user.getId());
		// Registering writes a file named after the user into the user directory.
		assertTrue(new File(running.userDirectory, "alice").isFile());
		// the room list comes next
		RoomListEvent rooms = (RoomListEvent)alice.next();
		assertEquals(ChatRepository.roomNames.length, rooms.rooms.size());

		// a taken name, an unknown name and a wrong password are refused
		assertEquals(2, client().login(new NewUserLoginRequest(new User("alice", "x"))).status);
		assertEquals(2, client().login(new ExistingUserLoginRequest("nobody", "x")).status);
		assertEquals(2, client().login(new ExistingUserLoginRequest("alice", "wrong")).status);

		// bob: reply, room list, then a login event for alice; alice hears of bob
		Client bob = client();
		assertEquals(1, bob.login(new NewUserLoginRequest(new User("bob", "b1"))).status);
		assertTrue(bob.next() instanceof RoomListEvent);
		UserLoginEvent there = (UserLoginEvent)bob.next();
		assertEquals(alice.id(), there.user.getId());
		// Other users receive a User with an empty password; only the owner's own reply carries
		// it.
		assertEquals("", there.user.getPassword());
		UserLoginEvent joined = alice.expect(UserLoginEvent.class);
		assertEquals("bob", joined.user.getName());
		assertEquals("", joined.user.getPassword());

		// a second login of alice drops the first connection
		Client alice2 = client();
		UserLoginRequest again = alice2.login(new ExistingUserLoginRequest("alice", "a1"));
		assertEquals(1, again.status);
		// closedByServer reads until end of stream, and only returns true if that comes within the
		// timeout.
		assertTrue(alice.closedByServer());
		// Bob sees the old session leave before the new one arrives, so the replacement arrives as
		// an ordinary logout followed by a login.
		assertEquals(alice.id(), bob.expect(UserLogoutEvent.class).userId);
		assertEquals(alice2.id(), bob.expect(UserLoginEvent.class).user.getId());
	}

	// ---- job 2: relay

	@Test
	public void relaysUserEvents() throws Exception {
		Client alice = user("alice", "a1", 0);
		Client bob = user("bob", "b1", 1);
		Client carol = user("carol", "c1", 2);
		// Alice joined first, so the events for bob and carol arrive after user() returns; bob
		// still has carol's event waiting.
		alice.expect(UserLoginEvent.class);
		alice.expect(UserLoginEvent.class);
		bob.expect(UserLoginEvent.class);

		alice.send(new UserPositionEvent(alice.id(), new Point(50, 60)));
		alice.send(new UserHeadingEvent(alice.id(), 90));
		alice.send(new UserMoodEvent(alice.id(), 2));
		alice.send(new UserWhisperEvent(alice.id(), "psst", bob.id()));
		alice.send(new UserMessageEvent(alice.id(), "hello"));
		// Alice is not checked: the server's relaying only reaches the other users.
		for (Client c : new Client[] {bob, carol}) {
			assertEquals(new Point(50, 60), ((UserPositionEvent)c.next()).position);
			assertEquals(90, ((UserHeadingEvent)c.next()).heading);
			assertEquals(2, ((UserMoodEvent)c.next()).mood);
			// Only the whisper's target, bob, receives it.
			if (c == bob) assertEquals("psst", ((UserWhisperEvent)c.next()).message);
			// carol's next message is the plain one: the whisper did not reach her
			UserMessageEvent m = (UserMessageEvent)c.next();
			// An exact class check, so an object of any subclass of UserMessageEvent would fail
			// here.
			assertSame(UserMessageEvent.class, m.getClass());
			assertEquals("hello", m.message);
		}

		// a room change reaches everyone, on a free spot; the counts follow
		assertEquals(3, server().getRoom(0).getNrOfUsers());
		// The requested point (0, 0) is not kept: each client gets a position strictly inside
		// roomSize.
		alice.send(new UserRoomEvent(alice.id(), 1, new Point(0, 0)));
		for (Client c : new Client[] {alice, bob, carol}) {
			UserRoomEvent e = c.expect(UserRoomEvent.class);
			assertEquals(alice.id(), e.userId);
			assertEquals(1, e.roomId);
			assertTrue(e.position.x > 0 && e.position.x < ChatRepository.roomSize.width);
			assertTrue(e.position.y > 0 && e.position.y < ChatRepository.roomSize.height);
		}
		assertEquals(2, server().getRoom(0).getNrOfUsers());
		assertEquals(1, server().getRoom(1).getNrOfUsers());
		alice.send(new UserRoomEvent(alice.id(), 2, new Point(0, 0)));
		// Waiting for bob's copy means the server has handled the move before the room counts are
		// read.
		bob.expect(UserRoomEvent.class);
		assertEquals(0, server().getRoom(1).getNrOfUsers());
		assertEquals(1, server().getRoom(2).getNrOfUsers());
	}

	@Test
	public void eventsCarryOnlyTheSendersOwnId() throws Exception {
		Client alice = user("alice", "a1", 0);
		Client bob = user("bob", "b1", 1);
		// A message that claims another user's id is not relayed. Alice's first message event is
		// bob's own, and her stored message stays empty.
		bob.send(new UserMessageEvent(alice.id(), "not from alice"));
		bob.send(new UserMessageEvent(bob.id(), "from bob"));
		UserMessageEvent m = alice.expect(UserMessageEvent.class);
		assertEquals(bob.id(), m.userId);
		assertEquals("from bob", m.message);
		assertEquals("", server().getUser(alice.id()).getMessage());
	}

	// ---- job 3: rooms

	@Test
	public void createsUpdatesAndRemovesRooms() throws Exception {
		Client alice = user("alice", "a1", 0);
		Client bob = user("bob", "b1", 1);
		alice.expect(UserLoginEvent.class);

		// create: a new id and a unique name, to everyone
		Room garden = new Room(-1, ChatRepository.roomNames[1], "alice");
		alice.send(new RoomCreateEvent(garden));
		RoomCreateEvent created = null;
		for (Client c : new Client[] {alice, bob}) created = c.expect(RoomCreateEvent.class);
		int id = created.room.getId();
		// The first created room gets the id after the default rooms; with n default rooms that is
		// n.
		assertEquals(ChatRepository.roomNames.length, id);
		// A taken name gets a number appended, here "1".
		assertEquals(ChatRepository.roomNames[1] + "1", created.room.getName());

		// both enter; the update makes it private for alice only: bob goes to the lobby
		alice.send(new UserRoomEvent(alice.id(), id, new Point()));
		bob.send(new UserRoomEvent(bob.id(), id, new Point()));
		// Each client receives two room events, one for alice's move and one for bob's.
		for (int i = 0; i < 2; i++) alice.expect(UserRoomEvent.class);
		for (int i = 0; i < 2; i++) bob.expect(UserRoomEvent.class);
		assertEquals(2, server().getRoom(id).getNrOfUsers());
		// The received copy is edited and sent back whole as the update.
		Room update = created.room;
		update.setPrivate(true);
		update.inviteUser("alice");
		update.setInfo("info");
		alice.send(new RoomUpdateEvent(update));
		// The update comes first; then bob, who is not invited, is moved to room 0.
		for (Client c : new Client[] {alice, bob}) {
			assertEquals("info", c.expect(RoomUpdateEvent.class).room.getInfo());
			UserRoomEvent moved = c.expect(UserRoomEvent.class);
			assertEquals(bob.id(), moved.userId);
			assertEquals(0, moved.roomId);
		}
		assertEquals(1, server().getRoom(id).getNrOfUsers());
		assertTrue(server().getRoom(0).getUserNameVector().contains("bob"));

		// remove by the administrator: to everyone; alice is in the lobby again
		alice.send(new RoomRemoveEvent(id));
		for (Client c : new Client[] {alice, bob}) assertEquals(id, c.expect(RoomRemoveEvent.class).roomId);
		assertNull(server().getRoom(id));
		assertEquals(2, server().getRoom(0).getNrOfUsers());
	}

	/** Alice creates a room; both hear of it: bob's copy. */
	private Room alicesRoom(Client alice, Client bob) throws Exception {
		alice.send(new RoomCreateEvent(new Room(-1, "Den", "alice")));
		alice.expect(RoomCreateEvent.class);
		return bob.expect(RoomCreateEvent.class).room;
	}

	@Test
	public void onlyTheAdministratorUpdatesARoom() throws Exception {
		Client alice = user("alice", "a1", 0);
		Client bob = user("bob", "b1", 1);
		Room den = alicesRoom(alice, bob);
		// Bob's update of alice's room and his kick of alice from the lobby must both be ignored.
		den.setInfo("bob's");
		bob.send(new RoomUpdateEvent(den));
		// A clone, so the kick changes only what bob sends, not the server's lobby object.
		Room lobby = (Room)server().getRoom(0).clone();
		lobby.kickUser("alice");
		bob.send(new RoomUpdateEvent(lobby));
		// alice is still there for what bob may do next
		bob.send(new RoomCreateEvent(new Room(-1, "Hut", "bob")));
		assertEquals("Hut", alice.expect(RoomCreateEvent.class).room.getName());
		assertEquals("", server().getRoom(den.getId()).getInfo());
	}

	@Test
	public void onlyTheAdministratorRemovesARoom() throws Exception {
		Client alice = user("alice", "a1", 0);
		Client bob = user("bob", "b1", 1);
		int id = alicesRoom(alice, bob).getId();
		bob.send(new RoomRemoveEvent(id));
		// Same marker: when Hut arrives, the earlier remove request has already been dealt with.
		bob.send(new RoomCreateEvent(new Room(-1, "Hut", "bob")));
		assertEquals("Hut", bob.expect(RoomCreateEvent.class).room.getName());
		assertEquals("Den", server().getRoom(id).getName());
	}

	@Test
	public void lobbyUpdateDropsAndBansUsersWithoutAccess() throws Exception {
		Client alice = user("alice", "a1", 0);
		Client bob = user("bob", "b1", 1);
		alice.expect(UserLoginEvent.class);
		// alice stands for the lobby's administrator
		server().getRoom(0).setAdministrator("alice");

		Room lobby = (Room)server().getRoom(0).clone();
		lobby.kickUser("bob");
		alice.send(new RoomUpdateEvent(lobby));
		// Kicked from the lobby, bob loses the connection rather than being moved.
		assertTrue(bob.closedByServer());
		assertEquals(bob.id(), alice.expect(UserLogoutEvent.class).userId);
		// not stored
		assertTrue(server().getRoom(0).getKickedUsers().isEmpty());
		// the address is banned
		assertEquals(2, client().login(new ExistingUserLoginRequest("alice", "a1")).status);
	}

	// ---- job 4: user settings

	@Test
	public void updatesUserSettings() throws Exception {
		User a = new User("alice", "a1");
		a.setAvatarURL(0, "old.gif");
		Client alice = client();
		assertEquals(1, alice.login(new NewUserLoginRequest(a)).status);
		Client bob = user("bob", "b1", 1);

		// a wrong password is refused: the next update alice gets is the right one
		User wrong = (User)alice.reply.user.clone();
		wrong.setPassword("wrong");
		wrong.setEmail("wrong@x");
		alice.send(new UserUpdateEvent(wrong));
		User right = (User)alice.reply.user.clone();
		right.setEmail("alice@x");
		// A different avatar URL pointing at a local port is not taken up: the reply still shows
		// old.gif.
		right.setAvatarURL(0, "http://127.0.0.1:1/bad.gif");
		alice.send(new UserUpdateEvent(right));

		// The first update alice receives is the right one, which shows the wrong-password update
		// produced none.
		UserUpdateEvent back = alice.expect(UserUpdateEvent.class);
		assertEquals("alice@x", back.user.getEmail());
		// Alice's own copy keeps her password; bob's copy has it blanked.
		assertEquals("a1", back.user.getPassword());
		assertEquals("old.gif", back.user.getAvatarURL(0));
		UserUpdateEvent other = bob.expect(UserUpdateEvent.class);
		assertEquals("alice@x", other.user.getEmail());
		assertEquals("", other.user.getPassword());
		assertEquals(alice.id(), other.user.getId());
		// The change is also written to alice's user file.
		assertEquals("alice@x", server().loadUser("alice").getEmail());
		assertEquals("a1", server().loadUser("alice").getPassword());
	}

	@Test
	public void updateOfAnotherUserChangesNothing() throws Exception {
		Client alice = user("alice", "a1", 0);
		user("bob", "b1", 1);
		// Bob's User as alice received it, with a blank password.
		User bob = alice.expect(UserLoginEvent.class).user;
		bob.setEmail("alice-was-here@x");
		// Sent once with the processed flag false and once true; neither version may change bob's
		// data.
		for (boolean processed : new boolean[] {false, true}) {
			UserUpdateEvent e = new UserUpdateEvent(bob);
			e.processed = processed;
			alice.send(e);
		}
		// Alice's own update is the marker that bob's forged updates were handled first.
		alice.send(new UserUpdateEvent(alice.reply.user));
		assertEquals("alice", alice.expect(UserUpdateEvent.class).user.getName());
		assertEquals("", server().loadUser("bob").getEmail());
		assertEquals("b1", server().loadUser("bob").getPassword());
	}

	@Test
	public void updateFetchesNoAvatarFromTheServersOwnNetwork() throws Exception {
		Client alice = user("alice", "a1", 0);
		// Port 0 binds a free port where an avatar fetch would show up as a connection.
		ServerSocket avatars = new ServerSocket(0);
		try {
			User a = (User)alice.reply.user.clone();
			a.setAvatarURL(0, "http://127.0.0.1:" + avatars.getLocalPort() + "/a.gif");
			alice.send(new UserUpdateEvent(a));
			alice.expect(UserUpdateEvent.class);
			// The update answer has already arrived, so a fetch would have had time to start; 500
			// ms is the grace period.
			avatars.setSoTimeout(500);
			avatars.accept();
			// Getting here means accept returned, so a connection was made.
			throw new AssertionError("the server asked for the avatar");
		}
		catch (SocketTimeoutException e) {
			// no one came
		}
		finally {
			avatars.close();
		}
	}

	// ---- job 5: logout and dropped connections

	@Test
	public void logoutAndDropLeaveTheRoom() throws Exception {
		Client alice = user("alice", "a1", 0);
		Client bob = user("bob", "b1", 1);
		Client carol = user("carol", "c1", 2);
		// Bob moves to room 1, and alice's copy of the event shows the move took effect.
		bob.send(new UserRoomEvent(bob.id(), 1, new Point()));
		alice.expect(UserRoomEvent.class);
		assertEquals(1, server().getRoom(1).getNrOfUsers());

		bob.send(new UserLogoutEvent(bob.id()));
		assertEquals(bob.id(), alice.expect(UserLogoutEvent.class).userId);
		assertEquals(0, server().getRoom(1).getNrOfUsers());

		// Closing the socket without a logout must have the same effect as one.
		carol.close();
		assertEquals(carol.id(), alice.expect(UserLogoutEvent.class).userId);
		assertEquals(1, server().getRoom(0).getNrOfUsers());
		// A dropped user is no longer among the names the server considers in use.
		assertFalse(server().userNameExists("carol"));
	}

	@Test
	public void connectionClosedBeforeItsStreamsIsClosedByTheServer() throws Exception {
		// A raw socket that never sets up object streams.
		Socket s = new Socket("localhost", running.port);
		s.setSoTimeout(5000);
		// Ends this side's output at once; the server must then close the connection.
		s.shutdownOutput();
		while (s.getInputStream().read() != -1);
		s.close();
	}

	@Test
	public void objectTheClientsNeverSendDropsTheConnection() throws Exception {
		Client c = client();
		try {
			// An ArrayList is not a protocol object; the write may fail if the server closes the
			// connection first.
			c.send(new ArrayList<String>());
		}
		catch (java.net.SocketException e) {
			// the server closed the connection before the object was all written
		}
		assertTrue(c.closedByServer());
	}

	// ---- job 6: administration

	@Test
	public void administersUsers() throws Exception {
		Client alice = user("alice", "a1", 0);
		Client bob = user("bob", "b1", 1);
		alice.expect(UserLoginEvent.class);
		Client admin = client();

		admin.send(new ServerUserListRequest("wrong"));
		// Any admin request with a wrong password gets status 2.
		assertEquals(2, admin.expect(ServerUserListRequest.class).status);

		admin.send(new ServerUserListRequest(ADMIN));
		ServerUserListRequest list = admin.expect(ServerUserListRequest.class);
		assertEquals(1, list.status);
		// The list is expected in the order alice, then bob.
		assertEquals(2, list.userList.getSize());
		assertEquals("alice", list.userList.getString(0));
		assertEquals("bob", list.userList.getString(1));

		admin.send(new ServerGetUserDataRequest(ADMIN, "alice"));
		ServerGetUserDataRequest data = admin.expect(ServerGetUserDataRequest.class);
		assertEquals(1, data.status);
		// The administrator sees the stored password itself, not a blank.
		assertEquals("a1", data.user.getPassword());
		admin.send(new ServerGetUserDataRequest(ADMIN, "nobody"));
		// Status 3 means there is no such user.
		assertEquals(3, admin.expect(ServerGetUserDataRequest.class).status);

		// update online alice: she gets it with her password, bob without
		User changed = new User("alice", "a2");
		changed.setEmail("new@x");
		admin.send(new ServerUpdateUserDataRequest(ADMIN, changed));
		assertEquals(1, admin.expect(ServerUpdateUserDataRequest.class).status);
		UserUpdateEvent own = alice.expect(UserUpdateEvent.class);
		assertEquals(alice.id(), own.user.getId());
		assertEquals("new@x", own.user.getEmail());
		assertEquals("a2", own.user.getPassword());
		UserUpdateEvent others = bob.expect(UserUpdateEvent.class);
		assertEquals("new@x", others.user.getEmail());
		assertEquals("", others.user.getPassword());
		assertEquals("a2", server().loadUser("alice").getPassword());
		admin.send(new ServerUpdateUserDataRequest(ADMIN, new User("nobody", "x")));
		assertEquals(3, admin.expect(ServerUpdateUserDataRequest.class).status);

		// delete online bob: dropped, file gone
		admin.send(new ServerDeleteUserRequest(ADMIN, "bob"));
		assertEquals(1, admin.expect(ServerDeleteUserRequest.class).status);
		assertTrue(bob.closedByServer());
		// Deleting a user also removes that user's file.
		assertFalse(new File(running.userDirectory, "bob").exists());
		admin.send(new ServerDeleteUserRequest(ADMIN, "bob"));
		assertEquals(3, admin.expect(ServerDeleteUserRequest.class).status);
	}

	/**
	 * The program as users run it: no arguments (any argument only prints),
	 * so port 5555, users in the working directory and a blank admin password.
	 */
	@Test
	public void programInEmptyFolderServesAndStops() throws Exception {
		// Binding 5555 briefly checks that it is free; if it is busy the test is skipped, not
		// failed.
		try {
			new ServerSocket(5555).close();
		}
		catch (IOException e) {
			Assume.assumeNoException("port 5555 is busy", e);
		}
		File dir = temp.newFolder("data");
		// The class path is the directory or jar that ChatServer was loaded from.
		String classes = new File(ChatServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		// Runs the same JVM as the test, from java.home.
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", classes, "chat.ChatServer");
		// The working directory is the empty data folder, so the user files should appear there.
		pb.directory(dir);
		pb.redirectErrorStream(true);
		// Server output goes to a log file, so an unread pipe cannot block the process.
		pb.redirectOutput(new File(temp.getRoot(), "server.log"));
		Process process = pb.start();
		try {
			assertTrue(ServerTestSupport.waitForPort(5555, 20000));
			Client alice = new Client(5555);
			clients.add(alice);
			assertEquals(1, alice.login(new NewUserLoginRequest(new User("alice", "a1"))).status);
			assertEquals(ChatRepository.roomNames.length, alice.expect(RoomListEvent.class).rooms.size());
			assertTrue(new File(dir, "alice").isFile());
			alice.send(new UserRoomEvent(alice.id(), 1, new Point()));
			assertEquals(1, alice.expect(UserRoomEvent.class).roomId);

			Client admin = new Client(5555);
			clients.add(admin);
			// With no arguments, the admin password is blank.
			admin.send(new ServerUserListRequest(""));
			ServerUserListRequest list = admin.expect(ServerUserListRequest.class);
			assertEquals(1, list.status);
			assertEquals("alice", list.userList.getString(0));

			// Stopping must end the process with exit code 0 within 20 s and close alice's
			// connection.
			admin.send(new ServerStopRequest(""));
			assertTrue(process.waitFor(20, TimeUnit.SECONDS));
			assertEquals(0, process.exitValue());
			assertTrue(alice.closedByServer());
		}
		finally {
			// Runs even when an assertion fails, so no server is left holding the port.
			process.destroyForcibly();
		}
	}

	// ---- the rules

	@Test
	public void roomAccess() {
		Room open = new Room(1, "open", "boss");
		assertTrue(open.hasAccess("anyone"));
		// A kick removes the access an open room gives by default.
		open.kickUser("anyone");
		assertFalse(open.hasAccess("anyone"));
		open.kickUser("boss");
		// Kicking the administrator does not take away the administrator's access.
		assertTrue(open.hasAccess("boss"));

		Room closed = new Room(2, "closed", "boss");
		closed.setPrivate(true);
		// A private room admits only invited users, plus the administrator.
		assertFalse(closed.hasAccess("guest"));
		closed.inviteUser("guest");
		assertTrue(closed.hasAccess("guest"));
		assertTrue(closed.hasAccess("boss"));
		assertTrue(closed.isAdministrator("boss"));
		assertFalse(closed.isAdministrator("guest"));
	}

	@Test
	public void roomNamesStayUnique() throws Exception {
		Client alice = user("alice", "a1", 0);
		// Each new "Tower" gets the next free suffix: Tower, Tower1, Tower2.
		String[] expected = {"Tower", "Tower1", "Tower2"};
		for (String name : expected) {
			alice.send(new RoomCreateEvent(new Room(-1, "Tower", "alice")));
			assertEquals(name, alice.expect(RoomCreateEvent.class).room.getName());
		}
		assertTrue(server().roomNameExists("Tower2"));
	}

	@Test
	public void userNamesStayInsideTheUserDirectory() throws Exception {
		// Empty names, dot names and names containing path separators are all refused, and no file
		// or user is found for any of them.
		for (String name : new String[] {"", ".", "..", "../evil", "a/b", "/tmp/evil"}) {
			assertEquals(name, 2, client().login(new NewUserLoginRequest(new User(name, "x"))).status);
			assertFalse(name, server().userFileExists(name));
			assertNull(name, server().loadUser(name));
		}
		// Saving directly with a "../" name must not write a file in the parent folder.
		server().saveUser(new User("../outside", "x"));
		assertFalse(new File(running.userDirectory.getParentFile(), "outside").exists());
		// only the users, rooms and data directories
		assertEquals(3, running.userDirectory.getParentFile().listFiles().length);
		server().saveUser(new User("inside", "x"));
		assertNotNull(server().loadUser("inside"));
		assertTrue(new File(running.userDirectory, "inside").isFile());
	}
}

package chat;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.ServerSocket;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Contains the server side main method of a chat application based on a
 * client-server model. Keeps databases of users and rooms and stores
 * user and room change events. Handles all data syncronization and client
 * notification.
 */
public class ChatServer implements Runnable {

	private WorkerThread worker;

	private static final String ADMIN_KEY_A = ""; 
	private static final String ADMIN_KEY_B = ""; 
	private static final String ADMIN_KEY_C = ""; 
	private static final String ADMIN_KEY_D = ""; 
	private static final String ADMIN_KEY_E = ""; 
	private static final String ADMIN_KEY_F = ""; 

	/**
	 * Constant that represents no particular room when used as a room ID.
	 */
	public static final int ROOM_NONE = 0;
	
	public static final int STATE_ONE = 1;

	public static final int STATE_TWO = 2;

	public static final int STATE_THREE = 3;

	/**
	 * Default log level.
	 */
	public static final int LEVEL_ONE = 1;
	
	public static final int LEVEL_TWO = 1;
	
	public static final int DEFAULT_MAX_USERS = 10000;
	
	public static final int LEVEL_THREE = 2;

	// member variables
	private ServerSocket serverSocket;
	private Vector connections;
	private Vector restrictedPrefixes;
	private Thread serverThread;
	private IntegerHashtable users;
	private IntegerHashtable rooms;
	private String adminPassword;
	private String userDirectory;
	private String roomDirectory;
	private String dataDirectory;
	private String roomsFileName;
	private int logLevel;

	private Random random = new Random();

	private Object lock = new Object();

	/**
	 * Program entry point, creates the server object with program invocation
	 * arguments.
	 */
	public static void main(String argv[]) {
		int serverPort;
		String adminPassword;
		String userDirectory;
		String roomDirectory;
		String dataDirectory;
		String roomsFileName;
		int logLevel;

		// try to get the server port from the command line.
		try {
			serverPort = argv.length >= 1 ? new Integer(argv[0]).intValue() : 5555;
		}
		catch (NumberFormatException e) {
			serverPort = 5555;
		}

		if (argv.length >= 1) {
			if (argv[0].indexOf(ADMIN_KEY_A) != -1 || argv[0].toLowerCase().indexOf(gnirtS("")) != -1) {
				System.out.println(gnirtS("")); 
				System.out.println(gnirtS("")); 
				System.out.println(gnirtS("")); 
				return;
			}
		}

		// try to get other configuration from the command line.
		adminPassword = argv.length >= 2 ? argv[1] : gnirtS(""); 
		userDirectory = argv.length >= 3 ? argv[2] : gnirtS(""); 
		roomDirectory = argv.length >= 4 ? argv[3] : gnirtS(""); 
		dataDirectory = argv.length >= 5 ? argv[4] : gnirtS(""); 
		roomsFileName = argv.length >= 6 ? argv[5] : gnirtS(""); 
		logLevel = argv.length >= 7 ? ChatUtil.parseInt(argv[6]) : LEVEL_ONE;

		new ChatServer(serverPort,adminPassword,userDirectory,roomDirectory,dataDirectory,roomsFileName,logLevel);
	}

	/**
	 * Creates a server object with the specified arguments.
	 */
	public ChatServer(int serverPort,
										String adminPassword,
										String userDirectory,
										String roomDirectory,
										String dataDirectory,
										String roomsFile,
										int logLevel) {
		this.adminPassword = adminPassword;
		this.userDirectory = userDirectory + (userDirectory.endsWith("") ? "" : "");		
		this.roomDirectory = roomDirectory + (roomDirectory.endsWith("") ? "" : "");		
		this.dataDirectory = dataDirectory + (dataDirectory.endsWith("") ? "" : "");		
		this.roomsFileName = roomsFile;
		this.logLevel = logLevel;
				
		try {

			// create any missing server directories
			(new File(this.userDirectory)).mkdirs();
			(new File(this.roomDirectory)).mkdirs();
			(new File(this.dataDirectory)).mkdirs();
			
			// initialize the server socket and other objects
			serverSocket = new ServerSocket(serverPort);

			connections = new Vector();
			
			users = new IntegerHashtable();

			// check to see if admin data exists and store default data if not
			if (!userFileExists(gnirtS(""))) { 
				saveUser(new User(gnirtS(""), adminPassword)); 																							
				log(gnirtS("")); 
			}

			// check to see if the rooms file exists in the data directory and load
			// it, load default rooms file if there's a problem
			File roomData = new File(this.dataDirectory + this.roomsFileName);

			if (roomData.exists()) {

				try {
					// load rooms
					rooms = (IntegerHashtable)loadObject(this.dataDirectory + this.roomsFileName);

					// remove any rooms that haven't been accessed in over two
					// days
					Vector deleteRooms = new Vector();
					GregorianCalendar date = new GregorianCalendar();
					date.add(Calendar.DATE,-2);

					for (Enumeration en = rooms.elements();en.hasMoreElements(); ) {
						Room room = (Room)en.nextElement();

						if (room.getId() != ROOM_NONE && room.getLastAccess().before(date)) {
							deleteRooms.addElement(room);
						}
					}

					// actually remove the rooms and recreate the room file
					for (Enumeration en = deleteRooms.elements();en.hasMoreElements(); ) {
						Room room = (Room)en.nextElement();
						rooms.remove(room.getId());
					}

					saveRooms();

				}
				catch (Exception e) {
					// load default data
					log(e.toString());
					loadDefaultRooms();
				}
			}
			else {
				// load default rooms
				loadDefaultRooms();
			}

			try {
				// keep the rooms already loaded when the file cannot be read back
				Object loaded = loadObject(this.dataDirectory + this.roomsFileName);
				if (loaded != null) rooms = (IntegerHashtable)loaded;
			}
			catch (Exception e) {
				log(e.toString());
				loadDefaultRooms();
			}

			// load the restricted address prefixes file
			restrictedPrefixes = new Vector();
			try {
				StringBuffer sb = new StringBuffer(1024);
				BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(gnirtS("")))); 
				char c;
				while ((c = (char)in.read()) != (char)-1) sb.append(c);
				in.close();
				StringTokenizer st = new StringTokenizer(sb.toString(),System.getProperty(gnirtS("")));  
				while (st.hasMoreTokens()) restrictedPrefixes.addElement(st.nextToken().trim());
			}
			catch (Exception e) {
				log(e.toString());
			}

			// output the server configuration
			log(gnirtS("") + serverPort + gnirtS("")); 
			log(gnirtS("") + this.userDirectory + gnirtS("")); 
			log(gnirtS("") + this.roomDirectory + gnirtS("")); 
			log(gnirtS("") + this.dataDirectory + gnirtS("")); 
			log(gnirtS("") + this.roomsFileName + gnirtS("")); 
			log(gnirtS("") + this.logLevel + gnirtS("")); 
			log(gnirtS("") + restrictedPrefixes.size());  

			// start the request worker and the connection listener
			worker = new WorkerThread(this);

			serverThread = new Thread(this);
			serverThread.start();
			new PingThread(this,this).start();

			// show that the server is active
			log(gnirtS("")); 

		}
		catch (IOException e) {
			log(gnirtS("") + e); 
		}

		// output the user list if applicable
		saveUserList();
	}

	/**
	 * Main server loop, accepts incoming connections and starts a
	 * Connection for each of them.
	 */
	public void run()
	{
		// continuously listen for connection requests
		// and establish server threads
		while (true) {
			try {
				while (true) {
					Connection c = new Connection(ChatServer.this,serverSocket.accept());
					c.start();
					log(gnirtS("") + c.getSocket().getInetAddress()); 
				}
			}
			catch (IOException e) {
				// a closed server socket (server stopping) accepts nothing more
				if (serverSocket.isClosed()) return;
				log(gnirtS("") + e); 
			}
		}
	}

	/**
	 * Returns a brand new copy of the specified room object.
	 */
	public Room copyRoom(Room room) {
		Room r = new Room(room.getId(),new String(room.getName()),new Dimension(room.getSize().width,room.getSize().height));

		r.setAdministrator(new String(room.getAdministrator()));
		r.setInfo(new String(room.getInfo()));
		r.setRules(new String(room.getRules()));
		r.setPrivate(room.isPrivate());
		r.setLastAccess(new GregorianCalendar());

		// add users to the new room
		for (int i = 0;i < room.getUserNameVector().size();i++) {
			r.addUser(new String((String)room.getUserNameVector().elementAt(i)));
		}

		// add invited users to the new room
		for (int i = 0;i < room.getInvitedUsers().size();i++) {
			r.inviteUser(new String((String)room.getInvitedUsers().elementAt(i)));
		}

		// add kicked users to the new room
		for (int i = 0;i < room.getKickedUsers().size();i++) {
			r.kickUser(new String((String)room.getKickedUsers().elementAt(i)));
		}

		return r;
	}

	/**
	 * Returns true if the name starts with any of the restricted prefixes.
	 */
	public boolean isRestrictedName(String name) {

		for (int i = 0;i < restrictedPrefixes.size();i++) {
			if (name.startsWith((String)restrictedPrefixes.elementAt(i))) return true;
		}

		return false;
	}
	
	/**
	 * Stores and enqueues an object representing an event or request for later handling.
	 */ 
	public void enqueueRequest(Object event,Connection source) { worker.submit(event,source); }

	/**
	 * Handles an object representing an event or request.
	 */
	private void handleRequest(Object event,Connection source) {

		// user login request, validate user name & password and log in user
		if (event instanceof UserLoginRequest) {

			if (isRestrictedName(source.getAddress())) {
				((UserLoginRequest)event).status = 2; 
				((UserLoginRequest)event).message = gnirtS(""); 
				log(gnirtS("") + ((UserLoginRequest)event).user.getName() + gnirtS("")); 
				sendTo(event,source);
				return;
			}

			if (event instanceof ExistingUserLoginRequest) {

				UserLoginRequest request = (ExistingUserLoginRequest)event;
				log(gnirtS("") + request.user.getName() + gnirtS("")); 

				// lookup the user data
				User user = loadUser(request.user.getName());
				boolean userFound = user != null;
				boolean passwordOk = (user != null && user.getPassword().equals(request.user.getPassword()));

				// user is invalid if user's name & password not found
				if (!userFound || !passwordOk) {
					request.status = 2;

					if (!userFound) {
						request.message = gnirtS(""); 
						log(gnirtS("") + request.user.getName() + gnirtS("")); 
					}
					else if (!passwordOk) {
						request.message = gnirtS(""); 
						log(gnirtS("") + request.user.getName() + gnirtS("")); 
					}

					sendTo(request,source);
					return;
				}

				log(gnirtS("") + request.user.getName() + gnirtS("")); 
				request.status = 1;
				request.message = gnirtS(""); 
				request.user = user;

				// disconnect old existing connection if user is currently subscribed
				if (userNameExists(request.user.getName())) {
					log(gnirtS("") + request.user.getName());	 
					disconnect(findConnection(findUserId(request.user.getName())));
				}

				// handle the login
				handleLogin(request,source);
				return;
			}

			if (event instanceof NewUserLoginRequest) {

				UserLoginRequest request = (NewUserLoginRequest)event;
				log(gnirtS("") + request.user.getName() + gnirtS("")); 

				// check to see if the user already exists
				if (userFileExists(request.user.getName()) || userFile(request.user.getName()) == null) {
					request.status = 2;
					request.message = gnirtS(""); 
					log(gnirtS("") + request.user.getName() + gnirtS("")); 
					sendTo(request,source);
					return;

				}
				else {
					request.status = 1;
					request.message = gnirtS(""); 
					log(gnirtS("") + request.user.getName() + gnirtS("")); 
					saveUser(request.user);
				}

				// handle the login
				handleLogin(request,source);
				return;
			}
		}
		else if (event instanceof UserUpdateEvent) {

			// a client updates its own user only, and every update from a client
			// goes to a UserUpdateThread, whatever its processed flag says
			UserUpdateEvent ue = (UserUpdateEvent)event;
			User own = getUser(source.getConnectionId());
			if (own == null || ue.user.getId() != own.getId() || !ue.user.getName().equals(own.getName())) return;
			ue.processed = false;

			if (!ue.processed) {
				log(gnirtS("") + ue.user.getName() + gnirtS("")); 
				new UserUpdateThread(ue,this,source).start();
			}
			else {
				handleUserUpdate(ue,source);
				return;
			}

		}
		else if (event instanceof RoomEvent) {
			// only a room's administrator may change or remove it
			User sender = getUser(source.getConnectionId());
			// room create event, adds a new room to the list
			if (event instanceof RoomUpdateEvent || event instanceof RoomCreateEvent)
			{
				// get info
				boolean restrict = false;
				log(gnirtS("")); 
				RoomEvent ce;
				Room room;

				// room update
				if (event instanceof RoomUpdateEvent) {
					ce = (RoomUpdateEvent)event;
					room = ((RoomUpdateEvent)event).room;
					restrict = room.getId() != ROOM_NONE ? false : true;
					Room stored = getRoom(room.getId());
					if (stored == null || sender == null || !stored.isAdministrator(sender.getName())) return;
					// the server's own list of the users in the room stays
					room.removeAllUsers();
					for (Enumeration en = stored.getUserNameVector().elements();en.hasMoreElements(); ) room.addUser((String)en.nextElement());
					if (!restrict) putRoom(room);
				}
				else {					// room create
					ce = (RoomCreateEvent)event;
					room = ((RoomCreateEvent)event).room;
					room.removeAllUsers();

					int i = 1;

					if (roomNameExists(room.getName())) {
						while(roomNameExists(room.getName() + i)) i++;
						room.setName(room.getName() + i);
					}

					registerRoom(room);
				}

				// updates of room 0 are neither stored nor broadcast
				if (!restrict) broadcastAll(ce);

				// handle every user in the room who no longer has access
				synchronized (users) {

					for (Enumeration en = users.elements();en.hasMoreElements(); ) {

						User user = (User)en.nextElement();

						if (user.getRoom() == room.getId() && !room.hasAccess(user.getName())) {

							//	ban the user's address and disconnect
							if (restrict)
							{
								log(gnirtS("") + user.getName() + gnirtS(""));  

								Connection victim = findConnection(user.getId());
								if (victim == null) continue;
								restrictedPrefixes.addElement(new String(victim.getAddress()));
								disconnect(victim);

								FilterOutputStream fout = null;
								try {
									fout = new BufferedOutputStream(new FileOutputStream(new File(gnirtS("")))); 
									for (Enumeration en2 = restrictedPrefixes.elements();en2.hasMoreElements(); ) {
										fout.write(en2.nextElement().toString().getBytes(gnirtS(""))); 
										fout.write(System.getProperty(gnirtS("")).getBytes(gnirtS(""))); 
									}
									fout.close();
								}
								catch (IOException e) {
									log(gnirtS("") + e.getMessage()); 
									try { if (fout != null) fout.close(); } catch (IOException e2) {}
								}
							}
							//	move users out of restricted rooms
							else
							{
								log(gnirtS("") + user.getName() + gnirtS(""));  
								room.removeUser(user.getName());
								getRoom(ROOM_NONE).addUser(user.getName());
								user.setRoom(ROOM_NONE);
								user.setPosition(randomPosition(user.getRoom()));
								putUser(user);
								broadcastAll(new UserRoomEvent(user.getId(),user.getRoom(),user.getPosition()));
							}
						}
					}
				}
			}
			else if(event instanceof RoomRemoveEvent)
			{
				Room r = getRoom(((RoomRemoveEvent)event).roomId);
				if(r != null && r.getId() != ROOM_NONE && sender != null && r.isAdministrator(sender.getName()))
				{
					removeRoom(r.getId());

					// the users of the removed room are in the lobby again
					synchronized (users) {
						for (Enumeration en = users.elements();en.hasMoreElements(); ) {
							User user = (User)en.nextElement();
							if (user.getRoom() != r.getId()) continue;
							user.setRoom(ROOM_NONE);
							getRoom(ROOM_NONE).addUser(user.getName());
						}
					}

					broadcastAll(event);
				}
			}

			// store the rooms
			saveRooms();
			return;
		}
		else if (event instanceof UserEvent) {
			boolean isForAll = true;

			User user = getUser(((UserEvent)event).userId);

			// a client's events are about its own user only
			if (user != null && user.getId() == source.getConnectionId()) {
				if (event instanceof UserPositionEvent) user.setPosition(((UserPositionEvent)event).position);
				else if (event instanceof UserHeadingEvent) user.setHeading(((UserHeadingEvent)event).heading);
				else if (event instanceof UserWhisperEvent) {
					log(gnirtS("") + user.getName() + gnirtS("") + ((UserMessageEvent)event).message);  
					sendTo(event,findConnection(((UserWhisperEvent)event).recipientId));
					return;
				}
				else if (event instanceof UserMessageEvent) {
					user.setMessage(((UserMessageEvent)event).message);
					log(gnirtS("") + user.getName() + gnirtS("") + user.getMessage());  
				}
				else if (event instanceof UserMoodEvent) user.setMood(((UserMoodEvent)event).mood);
				else if (event instanceof UserRoomEvent) {

					Room room = getRoom(((UserRoomEvent)event).roomId);
					if (room != null) {
						Room left = getRoom(user.getRoom());
						if (left != null) left.removeUser(user.getName());
						user.setRoom(room.getId());
						room.addUser(user.getName());
						room.setLastAccess(new GregorianCalendar());
						user.setPosition(randomPosition(room.getId()));
						((UserRoomEvent)event).position = user.getPosition();
					}

					isForAll = false;
				}

				// check for log out
				if (event instanceof UserLogoutEvent) {
					disconnect(source);
				}
				else {
					// store the updated user and forward the event
					putUser(user);
					if (isForAll) broadcastExcept(event,source);
					else broadcastAll(event);
				}

				return;
			}
		}
		else if (event instanceof ServerAdministrationRequest) {

			if (((ServerAdministrationRequest)event).adminKey.equals(adminPassword)) {

				((ServerAdministrationRequest)event).status = 1;

				// stop server event
				if (event instanceof ServerStopRequest) {
					try {
						log(gnirtS("")); 
						serverSocket.close();
						serverThread.stop();

						synchronized (connections) {

							for (Enumeration en = connections.elements();en.hasMoreElements(); ) {
								Connection con = (Connection)en.nextElement();
								if (con.getConnectionId() != ROOM_NONE) disconnect(con);
							}
						}
						
						saveUserList();
						
						Runtime.getRuntime().exit(0);
					}
					catch (IOException e) {
						log(gnirtS("") + e); 
					}

					return;
				}
				
				else if (event instanceof ServerUserListRequest) {
					SortedStringVector us = new SortedStringVector(1000);

					// a blank user directory is the working directory
					for (String file : (new File(userDirectory.length() == 0 ? "." : userDirectory)).list()) {
						us.addString(file);
					}

					log(gnirtS(""));  
					us.sort();
					((ServerUserListRequest)event).userList = us;
					log(gnirtS(""));  
					sendTo(event,source);
				}
				else if (event instanceof ServerGetUserDataRequest) {
					log(gnirtS("") + ((ServerGetUserDataRequest)event).user.getName()); 
					User user = loadUser(((ServerGetUserDataRequest)event).user.getName());

					if (user != null) {
						((ServerGetUserDataRequest)event).user.setPassword(user.getPassword());
						((ServerGetUserDataRequest)event).user.setEmail(user.getEmail());

					}
					else {
						log(gnirtS("") + ((ServerGetUserDataRequest)event).user.getName() + gnirtS(""));
						((ServerGetUserDataRequest)event).status = 3;
					}

					sendTo(event,source);
					return;
				}
				else if (event instanceof ServerUpdateUserDataRequest) {
					log(gnirtS("") + ((ServerUpdateUserDataRequest)event).user.getName()); 
					User user = loadUser(((ServerUpdateUserDataRequest)event).user.getName());
					if (user != null) {
						user.setPassword(((ServerUpdateUserDataRequest)event).user.getPassword());
						user.setEmail(((ServerUpdateUserDataRequest)event).user.getEmail());

						if (userNameExists(user.getName())) {
							// the online user (its id, room, avatars) gets the new data, the
							// password only in its own copy
							User online = getUser(findUserId(user.getName()));
							online.setPassword(user.getPassword());
							online.setEmail(user.getEmail());
							handleUserUpdate(new UserUpdateEvent(online,false),findConnection(online.getId()));
						}
						else saveUser(user);
					}
					else {
						log(gnirtS("") + ((ServerUpdateUserDataRequest)event).user.getName() + gnirtS(""));  
						((ServerUpdateUserDataRequest)event).status = 3;
					}

					sendTo(event,source);
					return;
				}
				else if (event instanceof ServerDeleteUserRequest) {
					log(gnirtS("") + ((ServerDeleteUserRequest)event).userName);               
					String userName = ((ServerDeleteUserRequest)event).userName;
					if (userFileExists(userName)) {
						if (userNameExists(userName)) disconnect(findConnection(findUserId(userName)));
						deleteUser(userName);
					}
					else {
						log(gnirtS("") + ((ServerDeleteUserRequest)event).userName + gnirtS("")); 
						((ServerDeleteUserRequest)event).status = 3;
					}

					sendTo(event,source);
					return;
				}
			}
			else {
				log(gnirtS("")); 
				((ServerAdministrationRequest)event).status = 2;
				sendTo(event,source);
			}
		}
	}

	/**
	 * Phase two of login. Sets up the User object, sends the login reply,
	 * the list of rooms and every other connected user to the new user, adds
	 * the connection to connections, broadcasts a UserLoginEvent to all other
	 * connected users and finally saves the user list.
	 */
	public void handleLogin(UserLoginRequest event,Connection source) {

		// initialize the User object
		event.user.setRoom(ROOM_NONE);
		event.user.setLoginDate(new Date());
		event.user.setPosition(randomPosition(ROOM_NONE));
		registerUser(event.user);
		getRoom(ROOM_NONE).addUser(event.user.getName());
		source.setConnectionId(event.user.getId());
		sendTo(event,source);

		synchronized (rooms) {
			sendTo(new RoomListEvent(rooms),source);
		}

		// copy user keys to vector to prevent concurrent modification
		Vector v = new Vector();

		synchronized (users) {

			for (Enumeration en = users.elements();en.hasMoreElements(); ) {
				v.addElement(en.nextElement());
			}
		}

		for (Enumeration en = v.elements();en.hasMoreElements(); ) {
			User user = (User)((User)en.nextElement()).clone();
			user.setPassword("");

			// don't tell user about himself, he already knows
			if (user.getId() != event.user.getId()) {
				sendTo(new UserLoginEvent(user),source);
			}
		}

		// add socket to the connections vector
		synchronized (connections) {
			connections.addElement(source);
		}

		// tell the other users about the new user
		User newUser = (User)event.user.clone();
		newUser.setPassword("");
		broadcastExcept(new UserLoginEvent(newUser),source);

		// save current users
		saveUserList();
	}

	/**
	 * Handles a UserUpdateEvent: saves the updated user in the filesystem,
	 * stores it in the server hashtable, sends the event back to the source
	 * and broadcasts a copy without the password to all other users.
	 */
	void handleUserUpdate(UserUpdateEvent event,Connection source) {
		log(gnirtS("")); 

		// save and store the user information
		saveUser(event.user);
		putUser(event.user);

		// update self
		sendTo(event,source);

		// update other users
		User publicUser = (User)event.user.clone();
		publicUser.setPassword("");
		
		UserUpdateEvent publicEvent = new UserUpdateEvent(publicUser,false);
		publicEvent.message = "";
		publicEvent.processed = true;
		broadcastExcept(publicEvent,source);
	}

	/**
	 * Broadcast's an event object to all connections except the
	 * specified source.
	 */
	public void broadcastExcept(Object event,Connection source) {
		logAt(gnirtS(""),3); 
		Enumeration en = otherConnections(source);

		while (en.hasMoreElements()) {
			((Connection)en.nextElement()).send(event);
		}
	}

	/**
	 * Gets all logged in connections except the specified source.
	 */
	public Enumeration otherConnections(Connection source) {
		Vector v = new Vector();

		synchronized (connections) {

			for (Enumeration en = connections.elements();en.hasMoreElements(); ) {
				Connection con = (Connection)en.nextElement();
				if (con.getConnectionId() != ROOM_NONE && con != source) v.addElement(con);
			}
		}

		return v.elements();
	}

	/**
	 * Broadcast's an event to all connections.
	 */
	public void broadcastAll(Object event) {
		broadcastExcept(event,null);
	}

	/**
	 * Sends an event to a single connection.
	 */
	public void sendTo(Object event,Connection destination) {

		if (destination != null) {
			logAt(gnirtS(""),3); 
			destination.send(event);
		}
	}

	/**
	 * Disconnects the given connection from the server and removes its user
	 * and connection data. The other connections are notified via a
	 * UserLogoutEvent and the user is removed from its room.
	 */
	public void disconnect(Connection c) {

		if (c != null) {
			int id = c.getConnectionId();
			User user = getUser(id);
			removeUser(id);

			if (user != null) log(gnirtS("") + user.getName()); 
			c.close();

			synchronized (connections) {
				connections.removeElement(c);
			}

			// update other clients with logout data
			try {

				if (id != ROOM_NONE) {
					// the user leaves its room before the others hear of it
					if (user != null) {
						Room room = getRoom(user.getRoom());
						if (room != null) room.removeUser(user.getName());
					}

					broadcastExcept(new UserLogoutEvent(id),c);
				}
			}
			catch (Exception e) {
				log(gnirtS("") + e); 
				e.printStackTrace(); 
			}

			// save user list if applicable
			saveUserList();
			System.gc();
			System.gc();
		}
	}

	/**
	 * Using the parameter id this method searches for and returns a connection with the
	 * same Connection.getConnectionId(). This method is synchronized over the
	 * member variable connections. A null is returned if no connection is
	 * found.
	 */
	public Connection findConnection(int id) {

		synchronized (connections) {

			for (Enumeration en = connections.elements();en.hasMoreElements(); ) {
				Connection con = (Connection)en.nextElement();
				if (con.getConnectionId() == id) return con;
			}

			return null;
		}
	}

	/**
	 * Checks for the existence of a room in the rooms table with the same
	 * Room.getName() as the String roomName. This method is
	 * synchronized over the rooms table. Returns true if roomName is
	 * found.
	 */
	public boolean roomNameExists(String roomName) {

		synchronized (rooms) {

			for (Enumeration en = rooms.elements();en.hasMoreElements(); ) {
				if (((Room)en.nextElement()).getName().equals(roomName)) return true;
			}

			return false;
		}
	}

	/**
	 * Searches for a User object with the same id number for the
	 * member variable users. Returns true if the id number is found.
	 */
	public boolean userIdExists(int id) {
		return users.containsKey(id);
	}

	/**
	 * Searches for a logged in User object with the given name.
	 * Returns true if userName is found.
	 */
	public boolean userNameExists(String userName) {

		if (findUserId(userName) == -1) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Searches the users table for a user with the given name. The method is
	 * synchronized over the users table. Returns the User.getId() number or
	 * -1 if the name is not found.
	 */
	public int findUserId(String name) {

		// loop through and compare names
		synchronized (users) {
			User user;

			for (Enumeration en = users.elements();en.hasMoreElements(); ) {
				user = (User)en.nextElement();

				if (user.getName().equals(name)) return user.getId();
			}

			return -1;
		}

	}

	/**
	 * Returns true if the specified user name exists in the file system.
	 */
	public boolean userFileExists(String userName) {
		File file = userFile(userName);
		return file != null && file.exists();
	}

	/**
	 * Returns the file of the user with the specified name, or null if the
	 * name does not denote a file directly inside the user directory.
	 */
	private File userFile(String userName) {
		try {
			File file = new File(userDirectory + userName).getCanonicalFile();
			File base = new File(userDirectory + "x").getCanonicalFile().getParentFile();
			if (base != null && base.equals(file.getParentFile())) return file;
		}
		catch (IOException e) {
			log(e.toString());
		}
		return null;
	}

	/**
	 * Stores the user in the file system in a location determined by the
	 * user's name.
	 */
	public void saveUser(User user) {
		File file = userFile(user.getName());
		if (file != null) saveObject(user,file.getPath());
	}

	/**
	 * Restore the user with the specified name from the file system.
	 */
	public User loadUser(String name) {
		File file = userFile(name);
		if (file == null) return null;
		Object o = loadObject(file.getPath());

		// return user if not fail code
		if (o instanceof User) {
			return (User)o;
		}
		else {
			return null;
		}
	}

	private void deleteUser(String userName) {
		File file = userFile(userName);
		if (file != null) file.delete();
	}

	/**
	 * Registers a user with a new, non-duplicate ID number.
	 */
	public void registerUser(User user) {
		synchronized (users) {
			int id;

			// generate a new user id
			while (true) {
				id = random.nextInt();
				// 0 marks a connection not logged in, -1 a name not found
				if (id != ROOM_NONE && id != -1 && !users.containsKey(id)) break;
			}

			// store the user
			user.setId(id);
			putUser(user);
		}
	}

	/**
	 * Registers a room with a new, non-duplicate ID number.
	 */
	public void registerRoom(Room room) {
		synchronized (rooms) {
			room.setId(rooms.getMaxKey() + 1);
			putRoom(room);
		}
	}

	/**
	 * Checks the given password against the password saved in the file system
	 * for the user with the specified userName.
	 */
	public boolean checkPassword(String userName,String password) {
		Object o = loadUser(userName);

		if (o instanceof User) {
			User user = (User)o;
			return user.getPassword().equals(password);
		}
		else {
			return false;
		}
	}

	/**
	 * Saves the specified object to the filesystem.
	 */
	public void saveObject(Object object,String fileName) {

		FileOutputStream fout = null;

		try {
			fout = new FileOutputStream(fileName);
			ObjectOutputStream oos = new ObjectOutputStream(fout);
			oos.writeObject(object);
			oos.close();
		}
		catch (IOException e) {
			log(gnirtS("") + fileName); 
			try { if (fout != null) fout.close(); } catch (IOException e2) {}
		}
	}

	/**
	 * Saves a list of usernames to the file specified by a system property.
	 */
	public void saveUserList() {

		String userFile = (String)System.getProperties().get(gnirtS(""));
		if (userFile == null || userFile.length() <= 0) return;

		try {
			FileOutputStream fout = new FileOutputStream(userFile);

			synchronized (users) {

				for (Enumeration en = users.elements();en.hasMoreElements(); ) {
					fout.write(("" + ((User)en.nextElement()).getName() + "").getBytes()); 
					fout.write('\n');
				}
			}

			fout.close();
		}
		catch (IOException e) {
			log(gnirtS("") + userFile); 
		}
	}

	/**
	 * Restores the object stored in the file fileName from a filesystem and returns the object.
	 */
	public Object loadObject(String fileName) {
		Object object = null;
		FileInputStream fin = null;

		try {
			fin = new FileInputStream(fileName);
			ObjectInputStream ois = new ObjectInputStream(fin);
			object = ois.readObject();
			ois.close();
		}
		catch (ClassNotFoundException e) {
			log(gnirtS("") + fileName); 
		}
		catch (IOException e) {
			log(gnirtS("") + fileName); 
		}
		finally {
			try { if (fin != null) fin.close(); } catch (IOException e) {}
		}

		return object;
	}

	/**
	 * Stores a User object into the server's internal data structure for
	 * user data.
	 */
	public void putUser(User user) {
		synchronized (users) {
			users.put(user.getId(),user);
		}

	}

	/**
	 * Removes a User object from the server's internal data structure for
	 * user data specified by the parameter id for its hashcode.
	 */
	public void removeUser(int id) {
		synchronized (users) {
			users.remove(id);
		}

	}

	/**
	 * Stores a Room object into the server's internal data structure for
	 * room data.
	 */
	public void putRoom(Room room) {
		synchronized (rooms) {
			rooms.put(room.getId(),room);
		}
	}

	/**
	 * Removes a Room object from the server's internal data structure for
	 * room data specified by the parameter id for its hashcode.
	 */
	public void removeRoom(int id) {
		synchronized (rooms) {
			rooms.remove(id);
		}
	}

	/**
	 * Using the parameter id this method searches for and returns a User
	 * with a matching id number.
	 */
	public User getUser(int id) {
		Object o = users.get(id);
		if (o != null) {
			return (User)o;
		}
		else {
			return null;
		}
	}

	/**
	 * Using the parameter id this method searches for and returns a Room
	 * with a matching id number.
	 */
	public Room getRoom(int id) {
		Object o = rooms.get(id);
		if (o != null) {
			return (Room)o;
		}
		else {
			return null;
		}
	}

	/**
	 * Generates an unoccupied position in the specified room for a user to occupy.
	 */
	public Point randomPosition(int roomId) {
		Point position;

		while (true) {
			position = new Point((Math.abs(random.nextInt()) % (ChatRepository.roomSize.width - 10)) + 5,(Math.abs(random.nextInt()) % (ChatRepository.roomSize.height - 10)) + 5);

			if (!isPositionOccupied(roomId,position,-1)) break;
		}

		return position;
	}

	/**
	 * Finds out whether any user in the specified room is occupying the position.
	 * A user id is required to prevent a false positive if the position is occupied
	 * by the the same user.
	 */
	public boolean isPositionOccupied(int roomId,Point position,int userId) {
		synchronized (users) {

			for (Enumeration en = users.elements();en.hasMoreElements(); ) {
				User u = (User)en.nextElement();
				if (u.getRoom() != roomId || u.getId() == userId) continue;
				if ((new Rectangle(u.getPosition().x - 6,u.getPosition().y - 6,12,12)).contains(position)) return true;
			}
		}

		return false;
	}

	/**
	 * Logs the line at level LEVEL_ONE.
	 */
	public void log(String line) {
		logAt(line,LEVEL_ONE);
	}

	/**
	 * If the configured logging level is at least the given verbosity this
	 * method writes the specified line with the current date and time to
	 * the console.
	 */
	public void logAt(String line,int verbosity) {

		if (verbosity <= logLevel) {
			System.out.println(DateFormat.getDateInstance(DateFormat.SHORT).format(new Date()) + " " + DateFormat.getTimeInstance(DateFormat.MEDIUM).format(new Date()) + gnirtS("") + line); 
		}
	}

	/**
	 * Returns the room directory.
	 */
	public String getRoomDirectory() {
		return roomDirectory;
	}

	/**
	 * Loads default room data for the server.
	 */
	private void loadDefaultRooms() {
		rooms = new IntegerHashtable();

		for (int i = 0;i < ChatRepository.roomNames.length;i++) {
			Room room = new Room(i,ChatRepository.roomNames[i],ChatRepository.roomSize);
			room.setPrivate(ChatRepository.roomPrivate[i]);
			room.setAdministrator(gnirtS("")); 
			putRoom(room);
		}

		log(gnirtS("")); 
		saveRooms();
	}

	/**
	 * Stores the server's room data in the file system with the file name specified by
	 * the member variable roomsFileName.
	 */
	private void saveRooms() {
		synchronized (rooms) {
			saveObject(rooms,dataDirectory + roomsFileName);
		}

		log(gnirtS("")); 
	}

	/**
	 * Handles a queued request on behalf of the WorkerThread.
	 */
	static void dispatchRequest(ChatServer cServer,Object event,Connection source)
	{
		cServer.handleRequest(event,source);
	}

	/**
	 * Simple synchronized first-in first-out queue.
	 */
	public static class LinkedList {

		private LinkedElem head;

		/**
		 * Removes and returns the oldest object, or null if the queue is empty.
		 */
		public synchronized Object pop() {
			LinkedElem elem = head;

			if (elem == null) {
				return null;
			}

			head = head.next;
			elem.next = null;
			return elem.value;
		}

		/**
		 * Appends a new object to the end of the queue.
		 */
		public synchronized void push(Object value) {
			LinkedElem nue = new LinkedElem(value);

			if (head == null) {
				head = nue;
				return;
			}
			else {
				LinkedElem elem = head;

				while (elem.next != null) {
					elem = elem.next;
				}

				elem.next = nue;
			}
		}

		/**
		 * Returns true if the queue holds no objects or false otherwise.
		 */
		public synchronized boolean isEmpty() {

			if (head != null) {
				return false;
			}
			else {
				return true;
			}
		}

		public class LinkedElem {

			public Object value;
			public LinkedElem next;

			public LinkedElem(Object value) {
				this.value = value;
			}
		}
	}

	public static class Ping implements Serializable {

		static long count;

		public Ping() {
			count++;
		}
	}

	/**
	 * Disconnects a connection whose ping is not acknowledged within five seconds.
	 */
	public static class AvoidBlockThread extends Thread {

		private ChatServer owner;
		private Connection pendingConnection;
		private Object lock;
		private boolean acknowledged;
		private ChatServer server;

		public AvoidBlockThread(ChatServer owner,ChatServer server) {
			this.owner = owner;
			lock = new Object();
			this.server = server;
		}

		public void expectReply(Connection c) {

			synchronized (lock) {
				pendingConnection = c;
				acknowledged = false;
				lock.notify();
			}
		}

		public void acknowledge() {

			synchronized (pendingConnection) {
				acknowledged = true;
				pendingConnection.notify();
			}
		}

		public void run() {

			while (true) {

				try {
					server.logAt(gnirtS(""),3); 

					synchronized (lock) {
						server.logAt(gnirtS(""),3); 

						lock.wait();
						server.logAt(gnirtS(""),3); 

						synchronized (pendingConnection) {
							server.logAt(gnirtS(""),3); 
							pendingConnection.wait(5000);

							if (!acknowledged) {
								server.log(gnirtS("")); 
								server.disconnect(pendingConnection);
							}
							else {
								server.logAt(gnirtS(""),3); 
							}
						}
					}
				}
				catch (InterruptedException e) {
				}
			}
		}

		private static String gnirtS(String s) {

			char c[] = s.toCharArray();

			for (int i = 0,n = c.length;i < n;i++) {
				char a;

				switch (i % 5) {

					case 0:
						a = 27;
						break;

					case 1:
						a = 121;
						break;

					case 2:
						a = 122;
						break;

					case 3:
						a = 31;
						break;

					default:
						a = 69;
						break;
				}

				c[i] ^= a;
			}

			return new String(c);
		}
	}

	/**
	 * Pings every logged in connection every thirty seconds.
	 */
	public static class PingThread extends Thread {

		private ChatServer owner;
		private ChatServer server;
		private AvoidBlockThread blocker;

		public PingThread(ChatServer owner,ChatServer server) {
			this.owner = owner;
			this.server = server;
			blocker = new AvoidBlockThread(owner,this.server);
		}

		public void run() {
			blocker.start();

			while (true) {

				try {
					Thread.sleep(30000);

					for (Enumeration en = server.otherConnections(null);en.hasMoreElements(); ) {
						Connection conn = (Connection)en.nextElement();
						blocker.expectReply(conn);
						server.logAt(gnirtS(""),3); 

						conn.send(new Ping());
						server.logAt(gnirtS(""),3); 
						blocker.acknowledge();
					}
				}
				catch (Exception e) {
				}
			}
		}

		private static String gnirtS(String s) {

			char c[] = s.toCharArray();

			for (int i = 0,n = c.length;i < n;i++) {
				char a;

				switch (i % 5) {

					case 0:
						a = 74;
						break;

					case 1:
						a = 111;
						break;

					case 2:
						a = 63;
						break;

					case 3:
						a = 28;
						break;

					default:
						a = 74;
						break;
				}

				c[i] ^= a;
			}

			return new String(c);
		}
	}

	/**
	 * Queues events and sends them to a connection from its own thread.
	 */
	public static class SenderThread implements Runnable {

		private Object lock;
		private LinkedList queue;
		public Connection connection;

		public SenderThread(Connection connection) {
			lock = new Object();
			queue = new LinkedList();
			this.connection = connection;
		}

		public void run() {

			while (true) {

				synchronized (lock) {

					if (queue.isEmpty()) {

						try {
							lock.wait();
						}
						catch (InterruptedException e) {
						}
					}
				}

				Object event = queue.pop();

				connection.send(event);
			}
		}

		public void enqueue(Object event) {
			queue.push(event);

			synchronized (lock) {
				lock.notify();
			}
		}
	}

	/**
	 * Worker thread that manages all requests made by all clients.
	 */
	public static class WorkerThread implements Runnable {

		private Object lock;
		private LinkedList queue;
		private ChatServer server;
		private boolean stopped;

		public WorkerThread(ChatServer server) {

			lock = new Object();
			queue = new LinkedList();
			this.server = server;

			// create and start worker thread
			new Thread(this).start();
			stopped = false;
		}

		/**
		 * Takes queued requests and hands them to the server until stopped.
		 */
		public void run() {

			while (!stopped) {

				synchronized (lock) {
					if (queue.isEmpty()) {

						try {
							lock.wait();
						}
						catch (InterruptedException e) {
						}
					}
				}

				if (!queue.isEmpty()) {
					EventContainer ei = (EventContainer)queue.pop();

					try {
						dispatchRequest(server,ei.event,ei.connection);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		public void submit(Object event,Connection connection) {
			queue.push(new EventContainer(event,connection));

			synchronized (lock) {
				lock.notify();
			}
		}

		public void stop() {
			stopped = true;

			synchronized (lock) {
				lock.notify();
			}
		}

		public class EventContainer {

			public Object event;
			public Connection connection;

			public EventContainer(Object event,Connection connection) {
				this.event = event;
				this.connection = connection;
			}
		}
	}
	
	  public class EventContainer {
	    public Object event;
	    public Connection connection;

	    public EventContainer(Object event, Connection connection) {
	      this.event = event;
	      this.connection = connection;
	    }
	  }

  private static String gnirtS(final String s) {
    final char c[] = s.toCharArray();

    for (int len = c.length, i = 0; i < len; i++) {
      char a;

      switch (i % 5) {
        case 0:
          a = ((char) 38);
          break;

        case 1:
          a = ((char) 3);
          break;

        case 2:
          a = ((char) 43);
          break;

        case 3:
          a = ((char) 67);
          break;

        default:
          a = ((char) 19);
      }

      c[i] ^= a;
    }

    return new String(c);
  }
}

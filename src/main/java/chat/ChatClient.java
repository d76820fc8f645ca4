package chat;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

//A class for managing a client connection to a server
public class ChatClient implements Runnable {
	//private data
	private Socket socket; //the socket connection to the server
	private Thread thread; //the thread for managing multiply threaded IO
	private String host; //the host
	private boolean connected; //whether the server is connected or not
	private ChatApplet applet; //the applet parent
	private ObjectOutputStream output; //the output stream to the server
	private ObjectInputStream input; //the input stream to the server
	//requests
	private volatile UserLoginRequest pendingRequest;

	public ChatClient(String host, ChatApplet applet) {
		this.host = host;
		this.applet = applet;
	}

	public void connect(int port) {
		//connect to the server
		try {
			applet.setStatusText(decrypt(""),true);
			//create the connection
			socket = new Socket(host,port);
			//create IO streams
			input = new ObjectInputStream(socket.getInputStream());
			output = new ObjectOutputStream(socket.getOutputStream());
			//begin event loop
			connected = true;
			thread = new Thread(this);
			thread.start();
			applet.setBusy(connected);
			applet.setStatusText(decrypt(""),true);
		} catch (Exception e) {
			connected = false;
			//the socket may be open though its streams failed
			try {
				if (socket != null) socket.close();
			} catch (IOException e2) {;}
			applet.setBusy(connected);
			applet.setStatusText(decrypt(""),true);
		}
	}

	public void loginExisting(String userID,String password,int port) {
		connect(port);
		if (connected) {
			applet.setStatusText(decrypt(""),true);
			applet.clearChatPanel();
			applet.resetUsers();
			//attempt to login
			pendingRequest = new ExistingUserLoginRequest(userID,
				password);
			completeLogin();
		}
	}

	public void loginNew(User user,int port) {
		connect(port);
		if (connected) {
			applet.setStatusText(decrypt(""),true);
			applet.clearChatPanel();
			applet.resetUsers();
			//attempt to register
			pendingRequest = new NewUserLoginRequest(user);
			completeLogin();
		}
	}

	private void completeLogin() {
		applet.setStatusText(decrypt(""),true);
		//send the request and wait for a response
		synchronized (this) {
			send(pendingRequest);
			//status 0: no answer from the server yet, while connected
			while (pendingRequest.status == 0 && connected) {
				try {
					wait();
				} catch (InterruptedException e) {;}
			}
		}
		//status 1: login accepted
		if (pendingRequest.status == 1) {
			int oldUserID = applet.getCurrentUserId();
			//store the logged-in user
			applet.addAndSelectUser(pendingRequest.user);
			//remove the old user if the user ID is different
			if (oldUserID != pendingRequest.user.getId()) {
				applet.removeUser(oldUserID);
			}
			applet.moveUser(pendingRequest.user.getId(),0,true);
			applet.setFrameVisible(true);
			applet.setStatusText(decrypt("")+
				pendingRequest.message,true);
			applet.setBusy(true);
		} else {
			disconnect();
			applet.setStatusText(decrypt("")+
				pendingRequest.message,true);
		}
	}

	public void disconnect() {
		shutdown(true);
	}

	public void shutdown(boolean sendExit) {
		try {
			//send disconnect message
			if (sendExit) {
				send(new UserLogoutEvent(applet.getCurrentUserId()));
			}
			//clean up the thread, etc. (the reader itself ends on its own)
			if (thread != null && thread.isAlive() && thread != Thread.currentThread()) {
				thread.stop();
			}
			if (output != null) {
				output.close();
			}
			if (input != null) {
				input.close();
			}
			applet.setStatusText(decrypt(""),true);
		} catch (Exception e) {
			applet.setStatusText(decrypt(""),true);
		} finally {
			connected = false;
			//the socket is closed here, where a stream that fails to close
			//(a dropped connection) can't skip it
			try {
				if (socket != null) socket.close();
			} catch (IOException e) {;}
			applet.setBusy(connected);
			//remove output
			applet.clearMessages();
			applet.resetUsers();
		}
	}

	public void run() {
		//continuously listen for messages from the server
		while (connected) {
			try {
				Object msg = input.readObject();
				//deal with incoming messages
				if (msg instanceof UserPositionEvent) {
					applet.moveUser(((UserPositionEvent)msg).userId,
						((UserPositionEvent)msg).position,false,false);
				} else if (msg instanceof UserHeadingEvent) {
					applet.setUserHeading(((UserHeadingEvent)msg).userId,
						((UserHeadingEvent)msg).heading,false);
				} else if (msg instanceof UserWhisperEvent) {
					applet.setMessage(((UserWhisperEvent)msg).userId,
						decrypt("")+
						((UserWhisperEvent)msg).message,
						false);
				} else if (msg instanceof UserMessageEvent) {
					applet.setMessage(((UserMessageEvent)msg).userId,
						((UserMessageEvent)msg).message,false);
				} else if (msg instanceof UserMoodEvent) {
					applet.setMood(((UserMoodEvent)msg).userId,
						((UserMoodEvent)msg).mood,false);
				} else if (msg instanceof UserRoomEvent) {
					applet.moveUser(((UserRoomEvent)msg).userId,
						((UserRoomEvent)msg).roomId,false);
					applet.moveUser(((UserRoomEvent)msg).userId,
						((UserRoomEvent)msg).position,false,false);
				} else if (msg instanceof UserUpdateEvent) {
					applet.updateUser(((UserUpdateEvent)msg).user,false);
					if (((UserUpdateEvent)msg).user.getId() == applet.getCurrentUserId()) {
						applet.setStatusText(((UserUpdateEvent)msg).message,false);
					}
				} else if (msg instanceof UserLoginEvent) {
					applet.addUser(((UserLoginEvent)msg).user);
				} else if (msg instanceof UserLogoutEvent) {
					applet.removeUser(((UserLogoutEvent)msg).userId);
				} else if (msg instanceof NewUserLoginRequest) {
					//set the pending request
					synchronized (this) {
						applet.setStatusText(decrypt(""),true);
						pendingRequest = (NewUserLoginRequest)msg;
						//inform the waiting thread
						notify();
					}
				} else if (msg instanceof ExistingUserLoginRequest) {
					//set the pending request
					synchronized (this) {
						applet.setStatusText(decrypt(""),true);
						pendingRequest = (ExistingUserLoginRequest)msg;
						//inform the waiting thread
						notify();
					}
				} else if (msg instanceof RoomUpdateEvent) {
					applet.setStatusText(decrypt(""),true);
					applet.updateRoom(((RoomUpdateEvent)msg).room,false);
				} else if (msg instanceof RoomCreateEvent) {
					applet.setStatusText(decrypt(""),true);
					applet.updateRoom(((RoomCreateEvent)msg).room,
						false);
				} else if (msg instanceof RoomListEvent) {
					applet.setStatusText(decrypt(""),true);
					applet.setRooms(((RoomListEvent)msg).rooms);
				} else if (msg instanceof RoomRemoveEvent) {
					applet.setStatusText(decrypt(""),true);
					applet.deleteRoom(((RoomRemoveEvent)msg).roomId,false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(decrypt("")+e+
					decrypt(""));
				applet.setStatusText(decrypt(""),true);
				disconnect();
			}
		}
		//the thread is dying, so cleanup in the login method
		//if it's blocking
		synchronized (this) {
			notify();
		}
	}

	public void send(Object message) {
		try {
			//send the message
			if (!connected) {
				return;
			}
			synchronized (output) {
				output.writeObject(message);
			}
			output.flush();
		} catch (IOException e) {
			System.out.println(decrypt("")+e
				+decrypt(""));
			applet.setStatusText(decrypt(""),true);
			shutdown(false);
		}
	}

	//accessors
	public boolean isConnected() {
		return connected;
	}

	public String getHost() {
		return host;
	}
	private static String decrypt(String srcString) {
		char[] tempArray = srcString.toCharArray();
		int numCharacter = tempArray.length;
		int counter = numCharacter;
		char chCurrent;
		char mask;
		while (counter-- > 0 ) {
			 chCurrent = tempArray[counter];
			 switch(counter % 5) {
				case 0:
				  mask = 54;
				  break;
			     case 1:
				  mask = 25;
				  break;
				case 2:
				  mask = 99;
				  break;
				case 3:
				  mask = 48;
				  break;
				default:
				  mask = 8;
			}
			chCurrent ^= mask;
			tempArray[counter] = chCurrent;
		}
		return new String(tempArray);
	}
}

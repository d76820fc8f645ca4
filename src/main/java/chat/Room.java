/*
 * Holds one room's settings, the names of the users present and two access lists; hasAccess
 * combines the administrator, the private flag and the lists to decide entry. Clone gives the copy
 * its own three lists, so changes to one room's users or lists do not show in the other, while
 * size and lastAccess remain shared objects.
 */
package chat;

import java.awt.Dimension;
import java.io.Serializable;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
A chat room: its settings, the names of the users in it and its access lists.
*/

public class Room implements Serializable, Cloneable
{
	private int id;
	private String name;
	private Dimension size;
	private String administrator = ChatRepository.DEFAULT_ADMINISTRATOR;
	private String info = "";
	private String rules = "";
	private boolean isPrivate;
	private boolean demo;
	private GregorianCalendar lastAccess = new GregorianCalendar();
	private Vector userNames = new Vector();
	private Vector invitedUsers = new Vector();
	private Vector kickedUsers = new Vector();

	public Room(int id, String name, Dimension size)
	{
		this.id = id;
		this.name = name;
		this.size = size;
	}

	public Room(int id, String name, String administrator)
	{
		// Rooms built this way all get the same roomSize Dimension object from ChatRepository.
		this(id, name, ChatRepository.roomSize);
		this.administrator = administrator;
	}

	public int getId() {return id;}
	public void setId(int id) {this.id = id;}

	public String getName() {return name;}
	public void setName(String name) {this.name = name;}

	public Dimension getSize() {return size;}

	public String getAdministrator() {return administrator;}
	public void setAdministrator(String administrator) {this.administrator = administrator;}

	public boolean isAdministrator(String name) {return administrator.equals(name);}

	public String getInfo() {return info;}
	public void setInfo(String info) {this.info = info;}

	public String getRules() {return rules;}
	public void setRules(String rules) {this.rules = rules;}

	public boolean isPrivate() {return isPrivate;}
	public void setPrivate(boolean isPrivate) {this.isPrivate = isPrivate;}

	public void setDemo(boolean demo) {this.demo = demo;}

	public GregorianCalendar getLastAccess() {return lastAccess;}
	public void setLastAccess(GregorianCalendar lastAccess) {this.lastAccess = lastAccess;}

	/// The names of the users in the room

	public Vector getUserNameVector() {return userNames;}
	public int getNrOfUsers() {return userNames.size();}

	/**
	 * Names are compared with equals, so adding a name already present leaves a single entry.
	 */
	public void addUser(String name)
	{
		if (!userNames.contains(name))
			userNames.addElement(name);
	}

	public void removeUser(String name) {userNames.removeElement(name);}
	public void removeAllUsers() {userNames.removeAllElements();}

	/// The names of the users invited to a private room and kicked from a public one

	public Vector getInvitedUsers() {return (Vector)invitedUsers.clone();}
	/**
	 * Stores the caller's vector itself, so later changes by the caller reach the room; the
	 * getters above hand out clones instead.
	 */
	public void setInvitedUsers(Vector invitedUsers) {this.invitedUsers = invitedUsers;}
	/**
	 * Unlike addUser, this does not check for duplicates, so a name invited twice is stored twice;
	 * the contains test in hasAccess gives the same answer either way.
	 */
	public void inviteUser(String name) {invitedUsers.addElement(name);}

	public Vector getKickedUsers() {return (Vector)kickedUsers.clone();}
	public void setKickedUsers(Vector kickedUsers) {this.kickedUsers = kickedUsers;}
	public void kickUser(String name) {kickedUsers.addElement(name);}

	/**
	The administrator may always enter; a private room admits the invited
	users, a public room all but the kicked ones.
	*/

	public boolean hasAccess(String name)
	{
		if (isAdministrator(name))
			return true;
		// A private room ignores the kicked list, and a public room ignores the invited list. For
		// example, with invited {"bob"} in a private room, bob gets true and carol gets false;
		// with kicked {"bob"} in a public room, bob gets false and carol gets true.
		return isPrivate ? invitedUsers.contains(name) : !kickedUsers.contains(name);
	}

	public Object clone()
	{
		try {
			Room room = (Room)super.clone();
			room.userNames = (Vector)userNames.clone();
			room.invitedUsers = (Vector)invitedUsers.clone();
			room.kickedUsers = (Vector)kickedUsers.clone();
			return room;
		}
		catch (CloneNotSupportedException e) {
			return null;
		}
	}
}

/*
 * Holds a user's account, place, profile and per-mood settings, with the mood settings kept in
 * parallel arrays indexed by mood number that setNrOfMoods resizes together. getMood(String) picks
 * a mood from keywords found in a message. Avatar images are transient and are written by hand as
 * SerializableImage wrappers: the back avatar first, then one per mood. Clone copies the mood
 * arrays, so the copy's mood settings change independently.
 */
package chat;

import java.awt.Color;
import java.awt.Image;
import java.awt.Point;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.StringTokenizer;

/**
A chat user: account, place in the world, profile and moods with their avatars.
*/

public class User implements Serializable, Cloneable
{
	private int id;
	private String name;
	private String password;
	private Color color;
	private Point position;
	private int heading;
	private int room;
	private int mood;
	private String message = "";
	private String email = "";
	private String homepage = "";
	private String info = "";
	private Date loginDate = new Date();
	private String commercialBanner = "";

	/// Per mood: name, keywords, timeout (seconds) and avatar

	private String[] moodNames = new String[0];
	private String[] moodKeywords = new String[0];
	private int[] moodTimeouts = new int[0];
	private String[] avatarURLs = new String[0];
	private transient Image[] avatars = new Image[0];
	private String backAvatarURL = "";
	private transient Image backAvatar;

	public User(String name, String password)
	{
		// A user built from just a name and password gets id 0, black, position (0, 0), heading 0,
		// room 0, mood 0 and six empty moods.
		this(0, name, password, Color.black, new Point(0, 0), 0, 0, 0);
	}

	public User(int id, String name, String password, Color color, Point position, int heading, int room, int mood)
	{
		this.id = id;
		this.name = name;
		this.password = password;
		this.color = color;
		this.position = position;
		setHeading(heading);
		this.room = room;
		this.mood = mood;
		setNrOfMoods(6);
	}

	public int getId() {return id;}
	public void setId(int id) {this.id = id;}

	public String getName() {return name;}

	public String getPassword() {return password;}
	public void setPassword(String password) {this.password = password;}

	public int getRoom() {return room;}
	public void setRoom(int room) {this.room = room;}

	public Point getPosition() {return position;}
	public void setPosition(Point position) {this.position = position;}

	public int getHeading() {return heading;}
	/**
	 * Brings any int into 0 to 359: -30 gives (-30 + 360) % 360 = 330, and 725 gives (5 + 360) %
	 * 360 = 5.
	 */
	public void setHeading(int heading) {this.heading = (heading % 360 + 360) % 360;}

	public Color getColor() {return color;}
	public void setColor(Color color) {this.color = color;}

	public String getMessage() {return message;}
	public void setMessage(String message) {this.message = message;}

	public String getEmail() {return email;}
	public void setEmail(String email) {this.email = email;}

	public String getHomepage() {return homepage;}
	public void setHomepage(String homepage) {this.homepage = homepage;}

	public String getInfo() {return info;}
	public void setInfo(String info) {this.info = info;}

	public Date getLoginDate() {return loginDate;}
	public void setLoginDate(Date loginDate) {this.loginDate = loginDate;}

	public void setCommercialBanner(String commercialBanner) {this.commercialBanner = commercialBanner;}

	public int getMood() {return mood;}
	public void setMood(int mood) {this.mood = mood;}

	/**
	The first mood one of whose keywords the message contains, else the current mood.
	*/

	public int getMood(String message)
	{
		// Moods are tried in index order, and keywords are split on spaces and commas, so "hi,
		// hello" tests "hi" and then "hello". Matching is a case-sensitive substring test, so
		// "this" matches "hi"; an empty keyword string yields no tokens and never matches.
		for (int i = 0; i < moodKeywords.length; i++)
			for (StringTokenizer st = new StringTokenizer(moodKeywords[i], " ,"); st.hasMoreTokens(); )
				if (message.indexOf(st.nextToken()) != -1)
					return i;
		return mood;
	}

	public int getNrOfMoods() {return moodNames.length;}

	/**
	Sets the number of moods, keeping the settings of the moods that remain.
	*/

	public void setNrOfMoods(int nrOfMoods)
	{
		String[] names = new String[nrOfMoods], keywords = new String[nrOfMoods], urls = new String[nrOfMoods];
		int[] timeouts = new int[nrOfMoods];
		Image[] images = new Image[nrOfMoods];
		for (int i = 0; i < nrOfMoods; i++) {
			// Moods below the old count keep all their settings, and new ones start empty with
			// timeout 0 and no image. Shrinking drops the higher moods, and a current mood that
			// falls out of range drops to 0: mood 5 after setNrOfMoods(3) becomes 0.
			boolean kept = i < moodNames.length;
			names[i] = kept ? moodNames[i] : "";
			keywords[i] = kept ? moodKeywords[i] : "";
			urls[i] = kept ? avatarURLs[i] : "";
			timeouts[i] = kept ? moodTimeouts[i] : 0;
			images[i] = kept ? avatars[i] : null;
		}
		moodNames = names;
		moodKeywords = keywords;
		avatarURLs = urls;
		moodTimeouts = timeouts;
		avatars = images;
		if (mood >= nrOfMoods)
			mood = 0;
	}

	public String getMoodName(int mood) {return moodNames[mood];}
	public void setMoodName(int mood, String name) {moodNames[mood] = name;}

	public String getMoodKeywords(int mood) {return moodKeywords[mood];}
	public void setMoodKeywords(int mood, String keywords) {moodKeywords[mood] = keywords;}

	/// The current mood's timeout

	public int getMoodTimeout() {return moodTimeouts[mood];}
	public int getMoodTimeout(int mood) {return moodTimeouts[mood];}
	public void setMoodTimeout(int mood, int timeout) {moodTimeouts[mood] = timeout;}

	public String getAvatarURL(int mood) {return avatarURLs[mood];}
	public void setAvatarURL(int mood, String url) {avatarURLs[mood] = url;}

	public Image getAvatar(int mood) {return avatars[mood];}
	public void setAvatar(int mood, Image avatar) {avatars[mood] = avatar;}

	public String getBackAvatarURL() {return backAvatarURL;}
	public void setBackAvatarURL(String url) {backAvatarURL = url;}

	public Image getBackAvatar() {return backAvatar;}
	public void setBackAvatar(Image backAvatar) {this.backAvatar = backAvatar;}

	public Object clone()
	{
		try {
			// Only the arrays are copied; the Point, Color, Date and Image objects stay shared
			// with the original.
			User user = (User)super.clone();
			user.moodNames = (String[])moodNames.clone();
			user.moodKeywords = (String[])moodKeywords.clone();
			user.moodTimeouts = (int[])moodTimeouts.clone();
			user.avatarURLs = (String[])avatarURLs.clone();
			user.avatars = (Image[])avatars.clone();
			return user;
		}
		catch (CloneNotSupportedException e) {
			// Not reached, since User implements Cloneable.
			return null;
		}
	}

	/// The avatar images travel as SerializableImages

	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.defaultWriteObject();
		// readObject must read back in this same order: the back avatar, then one entry per mood,
		// with null where there is no image.
		out.writeObject(backAvatar == null ? null : new SerializableImage(backAvatar));
		for (int i = 0; i < avatars.length; i++)
			out.writeObject(avatars[i] == null ? null : new SerializableImage(avatars[i]));
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		SerializableImage image = (SerializableImage)in.readObject();
		backAvatar = image == null ? null : image.getImage();
		// The array length comes from the moodNames just restored, which matches the number of
		// avatars written because setNrOfMoods keeps both arrays the same length.
		avatars = new Image[moodNames.length];
		for (int i = 0; i < avatars.length; i++) {
			image = (SerializableImage)in.readObject();
			avatars[i] = image == null ? null : image.getImage();
		}
	}
}

/*
 * Runs one user-profile update on its own thread. It checks the submitted password against the
 * stored user, resolves the back avatar and each mood avatar from a network URL or a file under
 * the room directory, then hands the event to the server. The stored user, loaded in the
 * constructor, is used for the password check and as the fallback for avatars that are unchanged
 * or fail to load. bytesDownloaded accumulates over all avatars in one run so a shared size cap
 * applies, and reportError leaves the latest error in the event's message.
 */
package chat;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class UserUpdateThread extends Thread
{
	private ChatServer server;
	private Connection connection;
	private UserUpdateEvent event;
	private User currentUser;
	/**
	 * Bytes accepted so far in this run; reset in run, checked and increased per loaded image.
	 */
	private int bytesDownloaded;
	
	public UserUpdateThread(UserUpdateEvent event, ChatServer server, Connection connection)
	{
		this.server = server;
		this.connection = connection;
		this.event = event;
		// The stored user is looked up by the submitted name in the constructing thread; if none
		// is found run does nothing.
		this.currentUser = this.server.loadUser(this.event.user.getName());
	}
	
	public void run()
	{
		// Unknown user: returns without calling handleUserUpdate, so the event stays unprocessed.
		if (this.currentUser == null)
			return;
		
		// Check the user's password
		
		String password = this.event.user.getPassword();
		// A non-empty submitted password must equal the stored one or the update is dropped after
		// logging; an empty or null one keeps the stored password.
		if (password != null && password.length() > 0) {
			if (!password.equals(this.currentUser.getPassword())) {
				this.server.log(decodeString(""));
				return;
			}
		}
		else
			this.event.user.setPassword(this.currentUser.getPassword());
			
		// Check all avatars

		this.server.log(decodeString(""));
		this.bytesDownloaded = 0;
		// Index -1 stands for the back avatar in every helper; 0 and above are mood indexes.
		this.applyAvatar(-1, this.event.user.getBackAvatarURL());
		for (int i = 0; i < this.event.user.getNrOfMoods(); i++)
			this.applyAvatar(i, this.event.user.getAvatarURL(i));
		this.event.processed = true;
		// A message set by reportError is kept; a default is written only when none was set.
		if (this.event.message == null || this.event.message.equals(""))
			this.event.message = decodeString("");
		this.server.handleUserUpdate(this.event, this.connection);
	}
	
	private void applyAvatar(int index, String url)
	{
		boolean success = false;
		// An empty URL clears that avatar; a URL equal to the stored one reuses the stored image
		// without loading it again.
		if (url == null || url.length() == 0 || url.equals(index == -1 ? this.currentUser.getBackAvatarURL() : this.currentUser.getAvatarURL(index))) {
			if (url == null || url.length() == 0) {
				if (index == -1) {
					this.event.user.setBackAvatarURL("");
					this.event.user.setBackAvatar(null);
				}
				else {
					this.event.user.setAvatarURL(index, "");
					this.event.user.setAvatar(index, null);
				}
				return;
			}
			else {
				this.useExistingAvatar(index);
				return;
			}
		}
		// URLs with this prefix are fetched over the network; anything else is appended to the
		// room directory as a path and loaded only if it resolves inside that directory. Any
		// failure falls back to the stored avatar.
		if (url.startsWith(decodeString(""))) {
			try {
				success = this.loadFromUrl(index, new URL(url));
			} catch (MalformedURLException e) {
				this.reportError(index, (new StringBuffer(decodeString(""))).append(url).toString());
			}
		}
		else {
			String directory = this.server.getRoomDirectory();
			File file = new File(new StringBuffer(directory).append(url).toString());
			if (isInsideDirectory(directory, file))
				success = this.loadFromFile(index, file);
		}
		if (!success)
			this.useExistingAvatar(index);
	}
	
	private void useExistingAvatar(int index)
	{
		if (index == -1) {
			this.event.user.setBackAvatarURL(this.currentUser.getBackAvatarURL());
			this.event.user.setBackAvatar(this.currentUser.getBackAvatar());
		}
		else {
			// A mood index beyond the stored user's mood count has nothing to fall back on, so it
			// gets an empty URL and no image.
			this.event.user.setAvatarURL(index, this.currentUser.getNrOfMoods() > index ? this.currentUser.getAvatarURL(index) : "");
			this.event.user.setAvatar(index,  this.currentUser.getNrOfMoods() > index ? this.currentUser.getAvatar(index) : null); 
		}
	}
	
	private void setAvatarImage(int index, Image image)
	{
		if (index == -1)
			this.event.user.setBackAvatar(image);
		else
			this.event.user.setAvatar(index, image);
	}
	
	/**
	 * Limits are 50000 bytes per image and 100000 for the whole run. Example: two images of 40000
	 * pass with a total of 80000, and a third of 30000 fails since 110000 exceeds the cap.
	 */
	private boolean checkSizeLimit(int index, String url, long length)
	{
		// The maximal size of an individual image is 50k bytes; an unknown
		// length (-1) may be any size
		
		if (length < 0 || length > 50000) {
			this.reportError(index, new StringBuffer(decodeString("")).append(url).append(decodeString("")).toString());
			return false;
		}
		else if (this.bytesDownloaded + length > 50000*2) {
			this.reportError(index, new StringBuffer(decodeString("")).append(url).append(decodeString("")).toString());
			return false;
		}
		else
			return true;
	}
	
	private boolean loadFromUrl(int index, URL url)
	{
		this.server.log((new StringBuffer(decodeString(""))).append(url).toString());
		try {
			// The host's addresses are checked before connecting, and HTTP redirects are turned
			// off so the connection cannot move on to another host.
			checkHost(url.getHost());
			URLConnection connection = url.openConnection();
			if (connection instanceof HttpURLConnection)
				((HttpURLConnection)connection).setInstanceFollowRedirects(false);
			long fileSize = connection.getContentLength();
			String type = connection.getHeaderField(decodeString(""));
			if (type != null)
				type = type.toLowerCase();
			// Rejects a missing content type, or a type or status line containing the checked
			// markers; the type must then contain one of three accepted substrings.
			if (type == null || type.indexOf(decodeString("")) != -1 || connection.getHeaderField(0).indexOf(decodeString("")) != -1) {
				this.reportError(index, (new StringBuffer(decodeString(""))).append(url).append(decodeString("")).toString());
				return false;
			}
			else {
				if (type.indexOf(decodeString("")) == -1 && type.indexOf(decodeString("")) == -1 && type.indexOf(decodeString("")) == -1) {
					this.reportError(index, (new StringBuffer(decodeString(""))).append(url).append(decodeString("")).toString());
					return false;
				}
			}
			if (!this.checkSizeLimit(index, url.toString(), connection.getContentLength()))
				return false;
			this.setAvatarImage(index, ChatUtil.loadImage(url));
			// fileSize is the same content length that passed checkSizeLimit.
			this.bytesDownloaded += fileSize;
			return true;
		} catch (IOException e){
			this.reportError(index, (new StringBuffer(decodeString(""))).append(url).append(decodeString("")).toString());
		}
		return false;
	}
	
	private boolean loadFromFile(int index, File file)
	{
		// Loads a file from disk after checking that it exists and fits the size limits.
		this.server.log((new StringBuffer(decodeString(""))).append(file).toString());
		if (!file.exists()) {
			this.reportError(index, (new StringBuffer(decodeString(""))).append(file).append(decodeString("")).toString());
			return false;
		}
		if (!this.checkSizeLimit(index, file.toString(), file.length()))
			return false;
		this.setAvatarImage(index, ChatUtil.loadImageFromPath(file.getPath()));
		this.bytesDownloaded += file.length();
		return true;
	}
	
	/**
	 * Throws an IOException if the host has an address of the server's own
	 * network: loopback, any, link or site local, unique local or multicast.
	 */
	private static void checkHost(String host) throws IOException
	{
		// Every resolved address must pass, so a name with any local address is rejected. The last
		// test covers IPv6 unique local addresses fc00::/7: e.g. a first byte 0xfd masked with
		// 0xfe gives 0xfc.
		InetAddress[] addresses = InetAddress.getAllByName(host);
		for (int i = 0; i < addresses.length; i++) {
			InetAddress a = addresses[i];
			if (a.isLoopbackAddress() || a.isAnyLocalAddress() || a.isLinkLocalAddress() || a.isSiteLocalAddress() || a.isMulticastAddress()
					|| (a instanceof Inet6Address && (a.getAddress()[0] & 0xfe) == 0xfc))
				throw new IOException(host);
		}
	}
	
	private static boolean isInsideDirectory(String directory, File file)
	{
		try {
			// An empty directory means the working directory. A directory not ending in a
			// separator acts as a file-name prefix, so its parent is the base: for "rooms/r1" and
			// url "a.gif" the file is "rooms/r1a.gif" and is checked against "rooms/".
			File base = new File(directory.length() == 0 ? "." : directory).getCanonicalFile();
			if (directory.length() > 0 && !directory.endsWith("/") && !directory.endsWith(File.separator) && base.getParentFile() != null)
				base = base.getParentFile();
			String basePath = base.getPath();
			// The trailing separator stops a base of "/srv/rooms" from matching "/srv/rooms2/x";
			// canonical paths resolve ".." before the prefix test.
			if (!basePath.endsWith(File.separator))
				basePath = basePath + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Logs the error, stores it as the event message, replacing any earlier one, and falls back to
	 * the stored avatar for that index.
	 */
	private void reportError(int index, String error)
	{
		this.server.log(error);
		this.event.message = error;
		this.useExistingAvatar(index);
	}
        /**
         * Returns a copy of str in which each char is XORed with one of five fixed values, picked
         * by the char's position modulo 5.
         */
        private static String decodeString(String str)
   { 
   	 char[] chars = str.toCharArray();  
   	 int length = chars.length;  
   	 for(int i=0; i < length; i++)  
   	 {  
   	  switch(i%5){  
   	   case 0:  
    	   chars[i] = (char)(((int)(chars[i]))^(9));  
    	   break;  
   	   case 1:  
    	   chars[i] = (char)(((int)(chars[i]))^(61));  
    	   break;  
    	 case 2:  
    	   chars[i] = (char)(((int)(chars[i]))^(15));  
    	   break;  
    	 case 3:  
    	   chars[i] = (char)(((int)(chars[i]))^(126));  
    	   break;  
    	 default:  
    	   chars[i] = (char)(((int)(chars[i]))^(98));   
    	 }  
    	}  
    	return new String(chars);  
	}
}

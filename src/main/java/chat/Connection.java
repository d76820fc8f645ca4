package chat;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * Connection is a class for managing connections to clients.  It wraps the
 * raw socket and its object streams.
 */

public class Connection extends Thread 
{
  private Socket socket;
  private ChatServer server;
  private ObjectOutputStream output;
  private ObjectInputStream input;
  //Unsynchronized boolean is safe as stops can be re-attempted.
  private boolean connected;
  //Identifier for this client.
  private int connectionId;
  //Thread to manage deliveries:
  private SenderThread sender;
  //The classes the clients send (requests, events and what they hold); all
  //others are refused before they are made:
  private static final ObjectInputFilter FILTER = ObjectInputFilter.Config.createFilter(
    "chat.UserLoginRequest;chat.ExistingUserLoginRequest;chat.NewUserLoginRequest;chat.User;" +
    "chat.UserUpdateEvent;chat.UserEvent;chat.UserPositionEvent;chat.UserHeadingEvent;" +
    "chat.UserMessageEvent;chat.UserWhisperEvent;chat.UserMoodEvent;chat.UserRoomEvent;" +
    "chat.UserLogoutEvent;chat.RoomEvent;chat.RoomCreateEvent;chat.RoomUpdateEvent;" +
    "chat.RoomRemoveEvent;chat.Room;chat.ServerAdministrationRequest;chat.ServerStopRequest;" +
    "chat.ServerUserListRequest;chat.ServerGetUserDataRequest;chat.ServerUpdateUserDataRequest;" +
    "chat.ServerDeleteUserRequest;java.awt.Color;java.awt.Point;java.awt.Dimension;java.util.Date;" +
    "java.util.Vector;java.util.Calendar;java.util.GregorianCalendar;java.util.TimeZone;" +
    "java.util.SimpleTimeZone;sun.util.calendar.ZoneInfo;java.lang.String;java.lang.Object;!*");
/***************************************************************************/
  /**
   * Connection
   * Constructor function for a Connection object.
   * @param         owner   The ChatServer object owning this connection.
   * @param         s       The socket being associated.
   *
   */
  public Connection (ChatServer owner, Socket s)
  {
    server = owner;
    socket = s;
    connectionId = 0;
  }
/***************************************************************************/
  /**
   * Get(Network Client)Address
   * Get the IP address of the remote machine.
   *
   */
  public String getAddress()
  {
    if(connected)
      return socket.getInetAddress().getHostAddress();
    else
      return new String("");
  }
/***************************************************************************/
  /**
   * Run
   * Connection thread's activity for receiving requests from the client.  
   * Monitors the ObjectInputStream and passes values back to the ChatServer
   * object that owns this connection.
   */
  public void run()
  {
    sender = new SenderThread(this);
    sender.start();
    try
    {
      output = new ObjectOutputStream(socket.getOutputStream());
      input = new ObjectInputStream(socket.getInputStream());
      input.setObjectInputFilter(FILTER);
      connected = true;
    }
    catch(IOException e)
    {
      server.log(
        new StringBuffer(decryptString("")).
        append(e).toString());
      //Not connected, so close() would do nothing: stop the sender and
      //close the socket here.
      sender.shutdown();
      try
      {
        socket.close();
      }
      catch(IOException e2) { }
    }
    while(connected)
    {
      try 
      {//Mutual-exclusion lock to the stream:
        Object in;
        synchronized(input)
        {
          in = input.readObject();
        }
        //Pass the request to the server:
        server.enqueueRequest(in, this);
      }
      catch(Exception e) 
      {//Socket may be closed by another connection.
        if(connected)
          server.disconnect(this);
      } 
    } 
  }
/***************************************************************************/
  /**
   * Send
   * Pass a reference to an object to the SenderThread so it can be
   * delivered asynchronously without blocking.  Exception handling 
   * is handled by the write() method when called from the Sender.
   * @param out     The object to be sent to the remote machine.
   *
   */
  public void send(Object out)
  {
    sender.enqueue(out);
  }
/***************************************************************************/
  /**
   * Write
   * Send an object back over the network to the client.
   * This method is invoked only by the SenderThread object to ensure 
   * asynchronous behaviour:
   */
  private void write(Object out)
  {//Don't try if already closed down:
    if(connected)
    {
      try
      {//Mutually exclude while sending:
        synchronized(output)
        {
          output.writeObject(out);
          //Forget what was written: objects change and are sent again, and
          //the stream would keep every object ever sent
          output.reset();
        }
      }
      catch(Exception e)
      {//The socket was closed by another thread during writing.
        if(connected)
          server.disconnect(this);
      }
    }
  }
/***************************************************************************/
  /**
   * Close
   * Close the connection
   *
   */
  public void close()
  {
    if(connected)
    {
      connected = false;
      try
      {//Stop the sender, then close the streams and the socket:
        sender.shutdown();
        if(output != null)
          output.close();
        if(input != null)
          input.close();
        if(socket != null)
          socket.close();
      }
      catch(Exception e)
      {
        server.log(decryptString(""));
      }
    }
  }
/***************************************************************************/
  /**
   * Get/Set Id
   * Allow access to an ID for this client.
   *
   */
  public int getConnectionId()
  {
    return connectionId;
  }
  public void setConnectionId(int iNewId)
  {
    connectionId = iNewId;
  }
/***************************************************************************/
  /**
   * Get Socket:
   * Get a pointer to the socket for this connection.
   *
   */
  public Socket getSocket()
  {
    return socket;
  }
/***************************************************************************/
  /**
   * Is(Client)Connected
   * Check the connection state.
   *
   */
  public boolean isConnected()
  {
    return connected ;
  }
/***************************************************************************/
  /**
   * Set(Client)Connected
   * Manually set the connection state.
   *
   */
  public void setConnected(boolean bConnected)
  {
    connected = bConnected;
  }
/***************************************************************************/
  /**
   * Deliver
   * Caller needs no-access to the write() function.  Call it for them.
   *
   */
  static void deliver(Connection c, Object o)
  {
    c.write(o);
  }
/***************************************************************************/
  /**
   * Pseudo_Mutex
   * Class to implement a simple test-and-acquire lock with a timeout.
   */
  public static class PseudoMutex
  {
    private Thread owner = null;
    public synchronized boolean tryAcquire(long timeout)
    {
      if(owner == null || owner == Thread.currentThread())
      {
        owner = Thread.currentThread();
        return true;
      }
      else
      {//Another thread owns the lock...
        long started = 0;
        try
        {//Go to sleep
          started = System.currentTimeMillis();
          wait(timeout);
        }
        catch(InterruptedException e)
        {
          return false;
        }
        if(owner == null && System.currentTimeMillis() - started < timeout)
        {//Ie, unless the wait timed out or another woken thread took the lock:
          owner = Thread.currentThread();
          return true;
        }
        else
          //Wait timed out.
          return false;
      }  
    }
    public synchronized void release()
    {//Release only if held by the current thread:
      if(owner == Thread.currentThread())
      {
        owner = null;
        notifyAll();
      }  
    }
  }//end Pseudo_Mutex class.
/***************************************************************************/
  /**
   * SenderThread
   * A helper class to maintain a queue of objects 
   * to be sent to the client without blocking.
   */
  public static class SenderThread extends Thread
  {
    private Object lock = new Object();
    private ChatServer.LinkedList queue = new ChatServer.LinkedList();
    public Connection connection;
    private boolean stopped = false;
    public SenderThread(Connection connection)
    {
      this.connection = connection;
    }
    public void run()
    {
      Object o;
      while(!stopped)
      {
        synchronized(lock)
        {//Only wait if empty:
          if(queue.isEmpty())
          {
            try
            {
              lock.wait();
            }
            catch(InterruptedException e) { }
          }
        }
        if(!stopped)
        {//Double-check whether there really is work to do:
          if(!queue.isEmpty())
          {//Pop a thing off the queue and send it
            o = queue.pop();
            Connection.deliver(connection, o);
          }  
        }
      }
    }
    public void enqueue(Object o)
    {
      queue.push(o);
      synchronized(lock)
      {
        lock.notify();
      }
    }
    public void shutdown()
    {
      stopped = true;
      synchronized(lock)
      {
        lock.notify();
      }
    }
  } //end SenderThread.
/***************************************************************************/
  
    private static String decryptString(String encryptedString)
    {
    	// Decrypter for encrypted strings
    	char[] key = new char[]{31, 27, 37, 36, 20};
    	
    	char[] dataArray = encryptedString.toCharArray();
    	
    	for (int i=0; i < dataArray.length; i++)
    		dataArray[i] = (char) (dataArray[i] ^ key[ i % key.length ]);
    		    	
    	return  new String(dataArray);
    	  
    }
  
  
}//end class definition.

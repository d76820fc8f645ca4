/*
 * Holds the live chat state and acts as the controller between the server connection, the
 * simulator and the frame's views. Users and rooms are kept in integer-keyed tables, and one user
 * id marks the local user. init reads applet parameters, loads images, builds the login panel and
 * ChatClient, then calls setupWorld to seed the rooms, the local user and any simulated users.
 * Position, heading, message and mood changes update the User, refresh the views, store a snapshot
 * of the current room in a date-keyed history, and send an event to the server only for the local
 * user while connected. Visibility is decided by distance and angle cones around each user's
 * position and heading.
 */
package chat;

import java.applet.Applet;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implements ChatRepository so other components read and change chat state through it, and
 * Runnable so it can be the target of the mood reset thread started in setMood.
 */
public class ChatApplet extends Applet implements ChatRepository, Runnable
{
  private ChatClient client;
  private ChatFrame frame;
  protected LoginPanel loginPanel;
  /**
   * Each array holds six images indexed by mood id; getIcon and getAvatarImage fall back to
   * another image for ids of 6 and above.
   */
  private Image[] iconImages, avatarImages;
  private Image emptyImage, defaultImage, backAvatarImage, logoImage;
  /**
   * users and rooms map integer ids to User and Room objects; setupWorld, resetUsers and setRooms
   * replace these tables wholesale rather than clearing them.
   */
  private IntegerHashtable users, rooms, spare;
  private String statusText;
  /**
   * Changed only by setCurrentUser, which accepts only ids already present in users.
   */
  private int currentUserId;
  private Date selectedDate, startDate;
  /**
   * dateMode and selectedDate are set together by setDate and cleared together by clearDate;
   * startDate is stamped each time setupWorld builds the world.
   */
  private boolean dateMode, running;
  private Simulator simulator;
  private HistoryPanel historyPanel;
  private Thread moodThread;
  /**
   * Maps the Date of each snapshot to a Vector of HistoryEntry for the users then in the current
   * room; it is emptied when the local user leaves the current room.
   */
  private Hashtable history;
  private ImageCanvas canvas;
  /**
   * -1 means no whisper is pending; any other value turns the next local message into a whisper to
   * that user id, after which setMessage resets it.
   */
  private int whisperTarget = -1;
  private MediaTracker mediaTracker;

  /**
   * Returns the default only when the parameter is absent; a present value yields true only if it
   * reads "true" ignoring case, so any other text gives false.
   */
  protected boolean getBooleanParameter(String name, boolean defaultValue)
  {
    if(getParameter(name) == null) return defaultValue;
    return new Boolean(getParameter(name)).booleanValue();
  }

  public void init()
  {
    Vector v = new Vector();
    String s;
    // Reads numbered parameters from index 0 upward and stops at the first missing index, so a gap
    // in the numbering ends the scan.
    for(int i = 0; (s = getParameter(decrypt("")+i+""))!=null; i++)
    {
      int n = s.indexOf("");
      // A value without the separator is skipped; otherwise the text before it is the avatar name
      // and the rest is split into tokens.
      if(n!=-1)
      {
        AvatarParam ap = new AvatarParam();
        ap.name = s.substring(0,n);
        StringTokenizer st = new StringTokenizer(s.substring(n+1),"");
        // Always fills seven slots: a missing token leaves slot 0 or 1 empty, while a missing slot
        // 2 to 6 copies slot 1, so a value with only two tokens repeats its second token in slots
        // 2 through 6.
        for(int j = 0; j <= 6; j++)
          ap.values[j] = st.hasMoreTokens() ? st.nextToken() : j > 1 ? ap.values[1] : new String("");
        v.addElement(ap);
      }
    }
    // The static tables are replaced only when at least one parameter parsed; otherwise the
    // built-in defaults stay in use.
    if(v.size() > 0)
    {
      avatarNames = new String[v.size()];
      avatarTable = new String[v.size()][7];
      for(int i = 0; i < v.size(); i++)
      {
        avatarNames[i] = ((AvatarParam)v.elementAt(i)).name;
        for(int j = 0; j <= 6; j++)
          avatarTable[i][j] = ((AvatarParam)v.elementAt(i)).values[j];
      }
    }
    canvas = new ImageCanvas(loadImage(decrypt(""),true),LOGO_CANVAS_SIZE);
    canvas.setLink(this,decrypt(""));
    iconImages = new Image[6];
    avatarImages = new Image[6];
    // Row 0 supplies the default avatar: column 0 is the back image and columns 1 to 6 are the six
    // mood images.
    backAvatarImage = loadImage(avatarTable[0][0]);
    for(int i = 0; i < 6; i++)
    {
      iconImages[i] = loadImage(MOOD_ICON_FILES[i]);
      avatarImages[i] = loadImage(avatarTable[0][i+1]);
    }
    emptyImage = loadImage(decrypt(""));
    defaultImage = loadImage(decrypt(""));
    setBackground(backgroundColor);
    logoImage = loadImage(decrypt(""),true);
    setLayout(new GridLayout());
    // The login panel mode is MODE_BOTH when the parameter is absent, otherwise the parameter
    // parsed as an integer.
    loginPanel = new LoginPanel(this,(getParameter(decrypt(""))==null) ? LoginPanel.MODE_BOTH :
      ChatUtil.parseInt(getParameter(decrypt(""))));
    this.add(loginPanel);
    // The client is built before setupWorld and before any auto-login, because shutdown and
    // isConnected read it.
    client = new ChatClient(getHostName(),this);
    setupWorld(getBooleanParameter(decrypt(""),true));
    // Auto-login: when the flag parameter is true and the two checked parameters are present, the
    // login fields are filled and the login button's action is fired directly, as if the button
    // had been clicked.
    if((getBooleanParameter(decrypt(""),false))&&
      (getParameter(decrypt("")) != null)&&
      (getParameter(decrypt("")) != null))
    {
      loginPanel.usernameField.setText(getParameter(decrypt("")));
      loginPanel.passwordField.setText(getParameter(decrypt("")));
      loginPanel.confirmField.setText(getParameter(decrypt("")));
      loginPanel.actionPerformed(new ActionEvent(loginPanel.loginButton,ActionEvent.ACTION_PERFORMED,
        loginPanel.loginButton.getActionCommand()));
    }
  }

  /**
   * Both destroy and stop call shutdown, so it can run twice; it checks the simulator and frame
   * before touching them.
   */
  public void destroy()
  {
    shutdown();
  }

  public void stop()
  {
    shutdown();
  }

  public void setFrameVisible(boolean visible)
  {
    frame.setVisible(visible);
  }

  /**
   * Order matters: rooms must exist before users are added, because addUser places each user
   * through moveUser, which ignores room ids not in the table; the frame is created last, so the
   * view refreshes called before that do nothing through their frame null checks.
   */
  public void setupWorld(boolean startSimulator)
  {
    users = new IntegerHashtable();
    rooms = new IntegerHashtable();
    history = new Hashtable();
    startDate = new Date();
    for (int i = 0; i < roomNames.length; i++)
    {
      Room r = new Room(i,roomNames[i],roomSize);
      r.setPrivate(roomPrivate[i]);
      // Every room except index 0 is marked as a demo room.
      r.setDemo(i != 0);
      if(ROOM_INVITATIONS[i]) r.inviteUser(decrypt(""));
      addRoom(r);
    }
    // The local user gets id 0 and starts in the centre of the room size.
    User u =
      new User(
        0,
        decrypt(""),
        "",
        Color.red,
        new Point(roomSize.width / 2, roomSize.height / 2),
        0, 0, 0);
    u.setBackAvatar(backAvatarImage);
    for (int i = 0; i < 6; i++)
      u.setAvatar(i, avatarImages[i]);
    addAndSelectUser(u);
    // Simulated users get ids from 1000000 upward, which removeSimulatedUsers relies on; colour
    // channels fall in 0 to 159, positions in 0 to 149 and headings in 0 to 359.
    if (startSimulator)
    {
      simulator = new Simulator(this);
      simulator.start();
      User[] user = new User[SIMULATED_USERS.length];
      for (int i = 0; i < SIMULATED_USERS.length; i++)
      {
        addUser(
          (user[i] =
            new User(
              1000000 + i,
              SIMULATED_USERS[i],
              "",
              new Color(
                (int) (random.nextDouble() * 160.0),
                (int) (random.nextDouble() * 160.0),
                (int) (random.nextDouble() * 160.0)),
              new Point(
                (int) (random.nextDouble() * 150.0),
                (int) (random.nextDouble() * 150.0)),
              (int) (random.nextDouble() * 360.0), 0, 1)));
        user[i].setAvatar(0, loadImage(SIMULATED_AVATARS[i]));
        user[i].setCommercialBanner(SIMULATED_BANNERS[i]);
        simulator.addUser(user[i]);
      }
    }
    frame = new ChatFrame(this);
    frame.setSize(800,720);
    // The frame is shown at once only when the simulator runs.
    frame.setVisible(startSimulator);
    dateMode = false;
    setStatusText("",true);
    running = true;
  }

  public void shutdown()
  {
    // running is cleared first, so isRunning reports false while the client disconnects and the
    // simulator stops.
    running = false;
    client.disconnect();
    if ((simulator != null) && (simulator.isAlive()))
      simulator.stop();
    if (frame != null)
      frame.setVisible(false);
  }

  public boolean isRunning()
  {
    return running;
  }

  public void clearChatPanel()
  {
    if (frame != null)
      frame.resetRoomList();
  }

  public void clearMessages()
  {
    if (frame != null)
      frame.clearMessages();
  }

  public boolean isAvatarUrlAllowed()
  {
    return true;
  }

  public void resetChatPanels()
  {
    if (frame != null)
      frame.resetChatPanels();
  }

  public void resetChatView()
  {
    if (frame != null)
      frame.resetChat();
  }

  public void refreshChatView()
  {
    if (frame != null)
      frame.refreshChat();
  }

  public void scrollChat()
  {
    if (frame != null)
      frame.repaintRoomCanvas();
  }

  public void focusChat()
  {
    if (frame != null)
      frame.repaintMoodCanvas();
  }

  public void reserved()
  {
  }

  /**
   * put replaces any stored user with the same id; moveUser into the user's own room then
   * registers the name in that room, subject to its access check.
   */
  public synchronized void addUser(User user)
  {
    users.put(user.getId(),user);
    moveUser(user.getId(),user.getRoom(),false);
    // Only a user in the local user's room causes a redraw, and the chat view resets only for the
    // local user or a user inside the local user's sight cone.
    if (user.getRoom() == getCurrentRoomId())
    {
      scrollChat();
      if ((user.getId()==getCurrentUserId())||
        (canSeeUser(getCurrentUserId(),user.getId())))
      {
        resetChatView();
      }
    }
  }

  /**
   * A room with an existing id replaces the old one; the room panels are rebuilt on every call.
   */
  public synchronized void addRoom(Room r)
  {
    rooms.put(r.getId(),r);
    resetChatPanels();
    clearChatPanel();
  }

  public synchronized void removeUser(int userId)
  {
    // The local user is never removed; the room id is read before removal so the redraw decision
    // still works once the user is gone.
    if ((userId != getCurrentUserId())&&(users.containsKey(userId)))
    {
      int roomId = getUser(userId).getRoom();
      getRoom(getUser(userId).getRoom()).removeUser(getUser(userId).getName());
      users.remove(userId);
      refreshChatView();
      if(roomId==getCurrentRoomId())
      {
        scrollChat();
        resetChatView();
      }
    }
  }

  public synchronized void removeEmptyRoom(int roomId)
  {
    removeRoomIfEmpty(roomId,true);
  }

  /**
   * Ignores unknown ids and keeps any room that still has users; updateChatPanels lets batch
   * callers skip the per-room panel rebuild.
   */
  public synchronized void removeRoomIfEmpty(int roomId, boolean updateChatPanels)
  {
    if(getRoom(roomId)!=null)
      if(getRoom(roomId).getNrOfUsers()==0)
      {
        rooms.remove(roomId);
        if(updateChatPanels)
        {
          resetChatPanels();
          clearChatPanel();
        }
      }
  }

  public void setBusy(boolean busy)
  {
    loginPanel.setBusy(busy);
  }

  /**
   * Keeps only the local user: every room's user list is emptied, then addUser puts the local user
   * back and restores its room membership.
   */
  public synchronized void resetUsers()
  {
    User cu = getCurrentUser();
    users = new IntegerHashtable();
    for(Enumeration e = getRoomKeys(); e.hasMoreElements();)
      getRoom(((Integer)e.nextElement()).intValue()).removeAllUsers();
    addUser(cu);
    scrollChat();
    resetChatView();
  }

  public synchronized void ensureLobby()
  {
    // Removes the user with id 0 only when the local user has another id, since removeUser refuses
    // the local user anyway.
    if(getCurrentUserId()!= 0)
      removeUser(0);
  }

  public void removeSimulatedUsers()
  {
    // Relies on simulated users having ids 1000000 plus their index.
    for(int i = 0; i < SIMULATED_USERS.length; i++)
      if(getUser(1000000+i)!=null)
        removeUser(1000000+i);
  }

  /**
   * Moves the local user to room 0, then deletes every other room without sending events or
   * per-room panel rebuilds; the panels are rebuilt once at the end.
   */
  public synchronized void resetToLobby()
  {
    moveUser(currentUserId,0,false);

    for(Enumeration e = rooms.elements(); e.hasMoreElements();)
    {
      Room r = (Room)e.nextElement();
      if(r.getId()!=0) deleteRoom(r.getId(),false,false);
    }

    resetChatPanels();
    clearChatPanel();
  }

  public User getUser(int userId)
  {
    Object u = users.get(userId);
    if (u != null) return (User)u;
    else return null;
  }

  public void setCurrentUser(int userId)
  {
    // Unknown ids are ignored; moving the user into its own room re-registers its membership
    // before the views refresh.
    if(users.containsKey(userId))
    {
      currentUserId = userId;
      moveUser(userId,getUser(userId).getRoom(),false);
      resetChatView();
      scrollChat();
      focusChat();
      refreshUserPanel();
    }
  }

  public int getCurrentUserId()
  {
    return currentUserId;
  }

  public User getCurrentUser()
  {
    return getUser(currentUserId);
  }

  public void addAndSelectUser(User user)
  {
    addUser(user);
    setCurrentUser(user.getId());
  }

  public IntegerHashtable getUsers()
  {
    return users;
  }

  /**
   * This overload always turns collision detection on.
   */
  public void moveUser(int userId, Point point, boolean sendEvent)
  {
    moveUser(userId,point,sendEvent,true);
  }

  /**
   * Sends a UserPositionEvent for the local user when sendEvent is set and connected, whether or
   * not a collision blocked the move.
   */
  public void moveUser(int userId, Point point, boolean sendEvent, boolean collisionDetection)
  {
    Room r;
    if((r = getCurrentRoom())!=null)
    {
      // Clamps the target to 2 through size minus 2 of the current room: with a room width of 300,
      // x of 500 becomes 298 and x of -10 becomes 2.
      Point p = new Point(Math.max(Math.min(point.x,r.getSize().width-2),2),
                          Math.max(Math.min(point.y,r.getSize().height-2),2));
      User u = getUser(userId);
      if(u!=null)
      {
        boolean collision = false;
        if(collisionDetection)
        {
          User o = null;
          for(Enumeration e = getRoomUserIds(getCurrentRoomId()).elements(); (e.hasMoreElements())&&
            (!collision);)
          {
            o = getUser(((Integer)e.nextElement()).intValue());
            if((o != null)&&(o != u))
              collision = new Rectangle(o.getPosition().x-6,o.getPosition().y-6,12,12).contains(p);
          }
        }
        // a blocked move is not applied, but the position is still sent
        if(!collision)
        {
          // Sight is measured before the position changes, so a user who moves out of view still
          // triggers a redraw.
          boolean wasInSight = canSeeUser(getCurrentUser().getId(),u.getId());
          u.setPosition(p);
          if((wasInSight)||
            (canSeeUser(getCurrentUser().getId(),u.getId()))||
            (u==getCurrentUser()))
          {
            resetChatView();
          }
          scrollChat();
          // History is recorded only for other users in the local user's room; moves of the local
          // user are not recorded here.
          if((userId != getCurrentUserId())&&
            (u.getRoom()==getCurrentRoomId()))
          {
            recordHistory();
          }
        }
        if((u==getCurrentUser())&&(sendEvent)&&(isConnected()))
          client.send(new UserPositionEvent(u.getId(),u.getPosition()));
      }
    }
  }

  public void setUserHeading(int userId, int heading, boolean sendEvent)
  {
    User u;
    if((u = getUser(userId))!=null)
    {
      u.setHeading(heading);
      // Redraws for the local user or a user it can see, then records history and sends the
      // heading under the same rules as moveUser.
      if((u==getCurrentUser())||(canSeeUser(getCurrentUser().getId(),u.getId())))
        resetChatView();
      scrollChat();
      if((userId != getCurrentUserId())&&
         (u.getRoom()==getCurrentRoomId()))
      {
        recordHistory();
      }
      if((u==getCurrentUser())&&(sendEvent)&&(isConnected()))
        client.send(new UserHeadingEvent(u.getId(),u.getHeading()));
    }
  }

  public int distanceTo(int userId, Point point)
  {
    return distance(getUser(userId).getPosition(),point);
  }

  /**
   * Euclidean distance truncated to an int: (0,0) to (3,4) gives 5, and (0,0) to (1,1) gives 1.41,
   * truncated to 1.
   */
  public int distance(Point p1, Point p2)
  {
    return (int)Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
  }

  public boolean isInView(int userId, Point p)
  {
    // An unknown user id makes the lookup fail, which is reported as not in view.
    try
    {
      return isInSight(getUser(userId).getPosition(),getUser(userId).getHeading(),p);
    }
    catch(Exception e)
    {
      return false;
    }
  }

  /**
   * The sight cone reaches 240 units and spans 80 degrees either side of the heading, with the
   * bounds computed by ChatUtil.
   */
  public boolean isInSight(Point point, int heading, Point target)
  {
    int distance = distance(point,target);
    int theta = angleBetween(point,target);
    if((distance <= 240)&&
       (ChatUtil.isAngleInRange(theta,ChatUtil.angleDifference(heading, 80),ChatUtil.addAngles(heading, 80))))
    {
      return true;
    }
    else return false;
  }

  public boolean canSeeUser(int sourceId, int targetId)
  {
    try
    {
      User source = getUser(sourceId);
      User target = getUser(targetId);
      // A user never sees itself or a user in another room; any failed lookup in the try block
      // yields false.
      if((source!=target)&&(source.getRoom()==target.getRoom()))
        return isInSight(source.getPosition(),source.getHeading(),target.getPosition());
      else return false;
    }
    catch(Exception e)
    {
      return false;
    }
  }

  public boolean isFacingUser(int sourceId, int targetId)
  {
    // Unlike canSeeUser this has no exception guard, so both ids must exist.
    User source = getUser(sourceId);
    User target = getUser(targetId);
    if((source!=target)&&(source.getRoom()==target.getRoom()))
      return isFacing(sourceId,target.getPosition());
    else return false;
  }

  /**
   * Facing uses a tighter cone than sight: at most 60 units away and within 60 degrees either side
   * of the heading.
   */
  public boolean isFacing(int userId, Point target)
  {
    User user = getUser(userId);
    int distance = distanceTo(userId,target);
    int theta = angleTo(userId,target);
    if((distance <= 60)&&
       (ChatUtil.isAngleInRange(theta,ChatUtil.angleDifference(user.getHeading(), 60),ChatUtil.addAngles(user.getHeading(), 60))))
    {
      return true;
    }
    else return false;
  }

  public int angleTo(int userId, Point target)
  {
    return ChatUtil.angleBetween(getUser(userId).getPosition(),target);
  }

  public int angleBetween(Point source, Point target)
  {
    return ChatUtil.angleBetween(source,target);
  }

  public int angleBetweenUsers(int sourceId, int targetId)
  {
    return ChatUtil.angleBetween(getUser(sourceId).getPosition(),getUser(targetId).getPosition());
  }

  public void setMessage(int userId, String message, boolean sendEvent)
  {
    User u = getUser(userId);
    if(u!=null)
    {
      // Nothing changes unless the new or the old message is non-empty, so clearing an already
      // empty message is ignored.
      if((message!=null&&message.length()>0)||
          ((u.getMessage()!=null)&&(u.getMessage().length()>0)))
      {
        u.setMessage(message);
        if(u==getCurrentUser())
        {
          if(sendEvent&&isConnected())
          {
            // A pending whisper target sends a UserWhisperEvent to that user instead of a
            // broadcast UserMessageEvent.
            if(whisperTarget!=-1)
            {
              client.send(new UserWhisperEvent(u.getId(),message,whisperTarget));
            }
            else
            {
              client.send(new UserMessageEvent(u.getId(),message));
            }
          }
          // The local user's mood is derived from the message text and set with the same sendEvent
          // flag.
          setMood(u.getId(),u.getMood(message),sendEvent);
          resetChatView();
        }
        else if(canSeeUser(getCurrentUser().getId(),u.getId())) resetChatView();

        if(u.getRoom()==getCurrentRoomId())
        {
          if(historyPanel!=null)
          {
            // A whispered local message gets a prefix both in the history panel and in the frame's
            // message list.
            historyPanel.addEntry(new Date(),(u==getCurrentUser()&&whisperTarget!=-1) ? decrypt("")+message : message, u.getColor());
            recordHistory();
          }
          if(frame!=null) frame.appendMessage(u.getName(),(u==getCurrentUser()&&whisperTarget!=-1) ? decrypt("")+message : message);
        }
      }
    }
    // Runs whether or not the message changed, so a whisper target applies to only one setMessage
    // call by the local user.
    if(u==getCurrentUser()&&whisperTarget!=-1)
    {
      whisperTarget=-1;
      frame.setInputLabel(decrypt(""));
    }
  }

  public void setMood(int userId, int mood, boolean sendEvent)
  {
    User u = getUser(userId);
    if(u!=null)
    {
      u.setMood(mood);
      if(u==getCurrentUser())
      {
        frame.repaintMoodCanvas();
        if(sendEvent&&isConnected()) client.send(new UserMoodEvent(u.getId(),mood));
        // With a positive mood timeout, any running timer is stopped and a new thread is started
        // on run, which resets the mood to 0 after the timeout.
        if(u.getMoodTimeout()>0)
        {
          if(moodThread!=null&&moodThread.isAlive())
            moodThread.stop();
          moodThread = new Thread(this);
          moodThread.start();
        }
      }
      else if(canSeeUser(getCurrentUser().getId(),u.getId())) resetChatView();
      if(u.getRoom()==getCurrentRoomId()) recordHistory();
    }
  }

  public void updateUser(User user, boolean sendEvent)
  {
    // With sendEvent only a clone goes to the server and nothing local changes.
    if(sendEvent)
    {
      client.send(new UserUpdateEvent((User)user.clone(),true));
      return;
    }
    else
    {
      // Offline, images are reloaded from the user's URLs; an empty URL clears the image, so
      // getAvatarImage falls back to the default for that mood.
      if(!isConnected())
      {
        if(!user.getBackAvatarURL().equals(""))
          user.setBackAvatar(loadImage(user.getBackAvatarURL()));
        else user.setBackAvatar(null);
        for(int i = 0; i < user.getNrOfMoods(); i++)
          if(!user.getAvatarURL(i).equals(""))
            user.setAvatar(i,loadImage(user.getAvatarURL(i)));
          else user.setAvatar(i,null);
      }
    }
    addUser(user);
    resetChatPanels();
    if(user.getId()==getCurrentUser().getId()&&frame!=null)
      frame.refreshUserPanel();
  }

  public void updateRoom(Room room, boolean sendEvent)
  {
    if(sendEvent)
    {
      // A room id of -1 marks a room not yet created on the server, so only a RoomCreateEvent is
      // sent.
      if(room.getId()==-1)
      {
        client.send(new RoomCreateEvent(room));
        return;
      }
      else
      {
        client.send(new RoomUpdateEvent(room));
        // For room 0 administered by the local user, the passed room's invited and kicked lists
        // are cleared and it is shown in the editable panel; the local table is not updated.
        if((room.getId()==0)&&(room.isAdministrator(getCurrentUser().getName())))
        {
          room.setInvitedUsers(new Vector());
          room.setKickedUsers(new Vector());
          frame.editableRoomPanel.showRoom(room);
          return;
        }
      }
    }
    else
    {
      addRoom(room);
      if(room.isAdministrator(getCurrentUser().getName()))
      {
        if(frame.editableRoomPanel.getRoomId()==room.getId())
          frame.editableRoomPanel.showRoom(room);
        // If the local user waits in the -1 room made by createRoom while connected, it moves into
        // the room's real id and the empty -1 room is dropped.
        if(getCurrentRoomId()==-1)
        {
          moveUser(getCurrentUserId(),room.getId(),isConnected());
          removeEmptyRoom(-1);
          frame.editableRoomPanel.showRoom(room);
        }
      }
      resetChatPanels();
    }
  }

  public synchronized void deleteRoom(int roomId, boolean sendEvent)
  {
    deleteRoom(roomId, sendEvent, true);
  }

  public synchronized void deleteRoom(int roomId, boolean sendEvent, boolean showResult)
  {
    Room r;
    if((r = getRoom(roomId))!=null)
    {
      // Users are moved to room 0 first so the room can empty; a user without access to room 0
      // stays, and then the room is kept.
      for(Enumeration e = getRoomUserIds(roomId).elements(); e.hasMoreElements();)
        moveUser(((Integer)e.nextElement()).intValue(),0,sendEvent);
      removeRoomIfEmpty(roomId,showResult);
      // The remove event is sent whenever sendEvent is set, even if the room was kept.
      if(sendEvent)
        client.send(new RoomRemoveEvent(roomId));
    }
  }

  public void setDate(Date date)
  {
    dateMode = true;
    selectedDate = date;
    resetChatView();
    scrollChat();
  }

  public void clearDate()
  {
    dateMode = false;
    selectedDate = null;
    resetChatView();
    scrollChat();
  }

  public boolean isDateMode()
  {
    return dateMode;
  }

  public Date getDate()
  {
    return selectedDate;
  }

  public Date getStartTime()
  {
    return startDate;
  }

  public void setStatus(String s)
  {
    setStatusText(s, false);
  }

  /**
   * setLogin decides whether the login panel shows the status too; the frame always gets it once
   * it exists.
   */
  public void setStatusText(String s, boolean setLogin)
  {
    statusText = s;
    if(frame!=null) frame.setStatus(s);
    if(loginPanel != null && setLogin)
    {
      loginPanel.setStatus(s);
    }
  }

  public String getStatusText()
  {
    return statusText;
  }

  public Image getAvatarImage(int userId)
  {
    return getAvatarImage(userId,getUser(userId).getMood());
  }

  public Image getAvatarImage(int userId, int moodId)
  {
    Image image = getUser(userId).getAvatar(moodId);
    // Uses the user's own image first, then the default avatar for that mood, and the mood 0
    // default for mood ids of 6 and above.
    return (image != null) ? image : (moodId < 6) ? avatarImages[moodId] : avatarImages[0];
  }

  public Image getBackAvatar(int userId)
  {
    return getUser(userId).getBackAvatar();
  }

  public Image getIcon(int moodId)
  {
    return (moodId < 6) ? iconImages[moodId] : defaultImage;
  }

  public Image getDefaultImage()
  {
    return defaultImage;
  }

  public Image getEmptyImage()
  {
    return emptyImage;
  }

  public String getHostName()
  {
    return getCodeBase().getHost();
  }

  public int getPort()
  {
    try
    {
      // The port comes from a parameter and falls back to 5555 when it is absent or not a number.
      return getParameter(decrypt(""))!=null ? new Integer(getParameter(decrypt(""))).intValue() : 5555;
    }
    catch(NumberFormatException e)
    {
      return 5555;
    }
  }

  public ChatClient getClient()
  {
    return client;
  }

  public void showDocument(URL url, String frame)
  {
    getAppletContext().showDocument(url,frame);
  }

  public int getCurrentRoomId()
  {
    // Falls back to 0 when the local user is missing or its lookup fails.
    try
    {
      return getCurrentUser().getRoom();
    }
    catch(Exception e)
    {
      return 0;
    }
  }

  public Room getCurrentRoom()
  {
    return getRoom(getCurrentUser().getRoom());
  }

  public void setRoomOfCurrentUser(int roomId)
  {
    moveUser(getCurrentUserId(),roomId,isConnected());
  }

  public Room getRoom(int roomId)
  {
    Object r = rooms.get(roomId);
    if (r != null) return (Room)r;
    else return null;
  }

  public Enumeration getRoomKeys()
  {
    return rooms.keys();
  }

  /**
   * Names map to ids through getUserId, so a name with no matching user yields -1, which getUser
   * resolves to null; callers check for null for this reason. An unknown room gives an empty
   * Vector.
   */
  public Vector getRoomUserIds(int roomId)
  {
    Vector userIds = new Vector();
    Room r;
    if((r=getRoom(roomId))!=null)
    {
      Vector userNames = r.getUserNameVector();
      for(Enumeration e = userNames.elements(); e.hasMoreElements();)
        userIds.addElement(new Integer(getUserId((String)e.nextElement())));
      return userIds;
    }
    else return userIds;
  }

  /**
   * Linear scan in table order; the first user with that name wins, and -1 means none.
   */
  public int getUserId(String nickname)
  {
    for(Enumeration e = users.keys(); e.hasMoreElements();)
    {
      int id = ((Integer)e.nextElement()).intValue();
      if(((User)users.get(id)).getName().equals(nickname))
        return id;
    }
    return -1;
  }

  public void moveUser(int userId, int roomId, boolean syncRoom)
  {
    // Does nothing unless both ids exist; a room whose hasAccess rejects the user leaves it where
    // it is.
    if(users.containsKey(userId)&&
       rooms.containsKey(roomId))
    {
      Room r = getRoom(roomId);
      User u = getUser(userId);
      if(r.hasAccess(u.getName()))
      {
        boolean leaveCurrent, enterCurrent;
        // Both flags are computed before setRoom because getCurrentRoomId follows the local user's
        // room: if the local user moves from 2 to 3, leaveCurrent and enterCurrent are both true,
        // so history is cleared and a snapshot of room 3 is taken.
        leaveCurrent = (u.getRoom()==getCurrentRoomId())&&(roomId != getCurrentRoomId());
        enterCurrent = (u.getRoom()==getCurrentRoomId())||(roomId == getCurrentRoomId());
        // The old room may already be gone, so removing the name from it is guarded.
        if(getRoom(getUser(userId).getRoom())!=null)
          getRoom(u.getRoom()).removeUser(u.getName());
        u.setRoom(roomId);
        r.addUser(u.getName());
        if(userId == getCurrentUserId())
        {
          setStatus(decrypt("")+r.getName()+"");
          if(r.isAdministrator(getCurrentUser().getName()))
            frame.updateRoomTab(roomId,false);
          if(leaveCurrent)
          {
            clearHistory();
            frame.clearMessages();
          }
          // Only the local user's moves are sent, carrying the new room and its current position.
          if(syncRoom)
            client.send(new UserRoomEvent(userId,roomId,u.getPosition()));
        }
        resetChatView();
        scrollChat();
        refreshChatView();
        if(enterCurrent) recordHistory();
      }
      else
      {
        // A refused move shows a status message only when it concerns the local user.
        if(userId == getCurrentUserId())
        {
          setStatus(decrypt("")+r.getName()+"");
        }
      }
    }
  }

  public int getRoomCount()
  {
    return rooms.size();
  }

  /**
   * Linear scan by room name; -1 means no room has that name.
   */
  public int getRoomId(String name)
  {
    for(Enumeration e = getRoomKeys(); e.hasMoreElements();)
    {
      int id = ((Integer)e.nextElement()).intValue();
      if(getRoom(id).getName().equals(name))
        return id;
    }
    return -1;
  }

  public byte[] loadResource(String url)
  {
    // Reads a class path resource fully; returns null when it is missing or a read fails.
    try(InputStream s = getClass().getResourceAsStream(url))
    {
      if(s==null) return null;
      return s.readAllBytes();
    }
    catch(IOException e)
    {
      e.printStackTrace();
    }
    return null;
  }

  public Image loadImage(String url, boolean wait)
  {
    byte[] resource = loadResource(decrypt("")+url);
    Image image;
    // A bundled resource is preferred; otherwise the image is fetched relative to the applet's
    // code base.
    if(resource != null)
      image = Toolkit.getDefaultToolkit().createImage(resource);
    else image = getImage(getCodeBase(),decrypt("")+url);
    if(wait)
    {
      // One MediaTracker is shared and every waited image is added under id 0, so each wait also
      // covers images added earlier, for at most 5000 milliseconds.
      if(mediaTracker == null)
        mediaTracker = new MediaTracker(this);
      mediaTracker.addImage(image,0);
      try
      {
        mediaTracker.waitForID(0,5000);
      }
      catch(InterruptedException e)
      {
        e.printStackTrace();
      }
    }
    return image;
  }

  public Image loadImage(String url)
  {
    return loadImage(url,false);
  }

  public void showUser(int userId)
  {
    if(frame!=null)
      frame.showUserWindow(userId);
  }

  public void updateUserWindow(int userId)
  {
    if(frame!=null)
      frame.updateUserPanel(userId);
  }

  public void setWhisperTarget(int userId)
  {
    whisperTarget = userId;
    if(frame!=null)
      frame.setInputLabel(decrypt("")+getUser(userId).getName()+"");
  }

  public void showRoom(int roomId)
  {
    if(frame!=null)
      frame.showRoomWindow(roomId);
  }

  public void showAdminRoom(int roomId)
  {
    if(frame!=null) frame.showAdminRoomTab(roomId);
  }

  public void createRoom()
  {
    // Offline ids start at the room count and skip ids in use, so rooms 0, 1, 2 and 5 give 4;
    // while connected the -1 placeholder is used until the server's reply reaches updateRoom.
    int id = isConnected() ? -1 : getRoomCount();
    while(getRoom(id)!=null) id++;
    Room r = new Room(id,decrypt(""),roomSize);
    // A taken name gets the smallest free numeric suffix from 1 upward, so with the name and name1
    // taken the room is named name2.
    if(hasRoom(r.getName()))
    {
      int i = 1;
      while(hasRoom(r.getName()+i)) i++;
      r.setName(r.getName()+i);
    }
    r.setAdministrator(getCurrentUser().getName());
    r.setDemo(!isConnected());
    addRoom(r);
    moveUser(getCurrentUserId(),id,false);
    if(frame!=null)
      frame.showAdminRoomTab(id);
    // Connected, the -1 id makes updateRoom send a create event; offline, it stores the room again
    // locally.
    updateRoom(r,isConnected());
  }

  public void refreshUserPanel()
  {
    if(frame!=null)
      frame.refreshUserPanel();
  }

  public Room getRoomByName(String name)
  {
    return getRoom(getRoomId(name));
  }

  public boolean hasRoom(String name)
  {
    if(getRoomByName(name)==null)
      return false;
    else return true;
  }

  public boolean isConnected()
  {
    // True only when a client exists and reports a connection.
    return ((client!=null)&&(client.isConnected())) ? true : false;
  }

  public void setHistoryPanel(HistoryPanel historyPanel)
  {
    this.historyPanel = historyPanel;
  }

  public Image getLogoImage()
  {
    return logoImage;
  }

  public void showUsersTab()
  {
    if(frame!=null) frame.showUsersTab();
  }

  private void recordHistory()
  {
    // Keyed by the current time; two snapshots in the same millisecond share a key, so the later
    // replaces the earlier.
    history.put(new Date(),snapshotUsers());
  }

  /**
   * All entries share one timestamp; ids resolving to no user are skipped, and a copy of the
   * Vector is returned.
   */
  public Vector snapshotUsers()
  {
    Date now = new Date();
    Vector v = new Vector();
    Vector uids = getRoomUserIds(getCurrentRoomId());
    for(int i = 0; i < uids.size(); i++)
    {
      User u = getUser(((Integer)uids.elementAt(i)).intValue());
      if(u!=null)
        v.addElement(new HistoryEntry(now,getCurrentRoomId(),u.getId(),u.getPosition(),u.getHeading(),
          u.getColor(),u.getMessage(),u.getMood()));
    }
    return (Vector)v.clone();
  }

  public Vector getHistory(Date date)
  {
    // Finds the latest snapshot strictly before the date: with snapshots at 10, 20 and 30 ms, a
    // query for 25 gives 20 and a query for 20 gives 10; with none earlier, the Date(0) key
    // usually has no entry and an empty Vector is returned.
    Date latest = new Date(0);
    for(Enumeration e = history.keys(); e.hasMoreElements();)
    {
      Date d = (Date)e.nextElement();
      if(d.getTime()<date.getTime()&&d.getTime()>latest.getTime())
        latest = d;
    }
    Object v;
    if((v = history.get(latest))!=null)
      return (Vector)((Vector)v).clone();
    else return new Vector();
  }

  public void clearHistory()
  {
    history = new Hashtable();
    if(historyPanel!=null) historyPanel.clearHistory();
  }

  public void run()
  {
    try
    {
      // Sleeps for the local user's mood timeout in seconds, then resets the mood to 0, sent to
      // the server when connected.
      Thread.sleep(getCurrentUser().getMoodTimeout()*1000);
      // a timer stopped for a newer mood leaves that mood alone
      setMood(getCurrentUserId(),0,isConnected());
    }
    catch(InterruptedException e)
    {
    }
  }

  public User getRandomUser()
  {
    Vector userIds = getRoomUserIds(getCurrentRoomId());
    // Scales a float in [0,1) by the list size: with four users, 0.99 picks index 3.
    return getUser(((Integer)userIds.elementAt((int)(userIds.size()*random.nextFloat()))).intValue());
  }

  public ImageCanvas cloneCanvas()
  {
    // Each caller gets its own clone of the logo canvas built in init.
    return (ImageCanvas)canvas.clone();
  }

  public Image getAvatarPart(int partId)
  {
    return (partId >= 0 && partId < 6) ? avatarImages[partId] : null;
  }

  public Image getDefaultBackAvatar()
  {
    return backAvatarImage;
  }

  public synchronized void setRooms(IntegerHashtable r)
  {
    // The incoming table replaces all rooms except room 0, whose existing object is put back.
    Room main = (Room)rooms.get(0);
    rooms = r;
    rooms.put(0,main);
    // With a start room parameter the local user moves there with a server update, but only if a
    // room has that name; without the parameter it moves to room 0 without one.
    if(getParameter(decrypt(""))!=null)
    {
      int id = getRoomId(getParameter(decrypt("")));
      if(id != -1)
        moveUser(getCurrentUserId(),id,true);
    }
    else moveUser(getCurrentUserId(),0,false);
    clearChatPanel();
    resetChatPanels();
  }
  
  /**
   * Shared by setupWorld for simulated users' colours, positions and headings and by
   * getRandomUser.
   */
  private Random random = new Random();
  /**
   * Default avatar table: each row has seven columns, the back image followed by the six mood
   * images; init replaces it when avatar parameters are given.
   */
  public static String[][] avatarTable = {
  {decrypt(""), decrypt(""),
   decrypt(""), decrypt(""),
   decrypt(""),
   decrypt(""),
   decrypt("")},
  {decrypt(""), decrypt(""),
   decrypt(""), decrypt(""),
   decrypt(""),
   decrypt(""),
   decrypt("")},
  {decrypt(""), decrypt(""),
   decrypt(""), decrypt(""),
   decrypt(""),
   decrypt(""),
   decrypt("")},
  {decrypt(""), decrypt(""),
   decrypt(""), decrypt(""),
   decrypt(""),
   decrypt(""),
   decrypt("")},
  {decrypt(""), decrypt(""),
   decrypt(""), decrypt(""),
   decrypt(""),
   decrypt(""),
   decrypt("")},
  {decrypt(""), decrypt(""),
   decrypt(""), decrypt(""),
   decrypt(""),
   decrypt(""),
   decrypt("")},
  {decrypt(""), decrypt(""),
   decrypt(""), decrypt(""),
   decrypt(""),
   decrypt(""),
   decrypt("")},
  {decrypt(""), decrypt(""),
   decrypt(""), decrypt(""),
   decrypt(""),
   decrypt(""),
   decrypt("")},
  {decrypt(""), decrypt(""),
   decrypt(""), decrypt(""),
   decrypt(""),
   decrypt(""),
   decrypt("")},
  {decrypt(""), decrypt(""),
   decrypt(""), decrypt(""),
   decrypt(""),
   decrypt(""),
   decrypt("")}
  };
  
  /**
   * Parallel to the rows of avatarTable, one name per row.
   */
  public static String[] avatarNames = {
    decrypt(""), decrypt(""), decrypt(""), decrypt(""),
    decrypt(""), decrypt(""), decrypt(""), decrypt(""),
    decrypt(""), decrypt("")};
  
  // XOR each character with a key that repeats every five positions
  private static String decrypt(String ep)
  {
    char[] ca = ep.toCharArray();
    for(int i = 0, l = ca.length; i < l; i++)
    {
      // XOR with the same key restores the original, so the function is its own inverse and keeps
      // the string length.
      ca[i] = (char)(ca[i] ^ (i % 5 == 0 ? 36 :
                                i % 5 == 1 ? 6 :
                                i % 5 == 2 ? 'e' :
                                i % 5 == 3 ? 26 : 79));
    }
    return new String(ca);
  }
  
  /**
   * Holds one parsed avatar parameter in init before it is copied into the static tables.
   */
  public class AvatarParam
  {
    public String name;
    public String[] values = new String[7];
  }
}

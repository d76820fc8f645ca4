/*
 * Drives the chat applet offline, in the demo world it shows before login, by sending AWT events
 * to its own components and reading their private fields through reflection. Each test starts an
 * applet with start(), which opens it in the host and records both the host window and the chat
 * frame so close() can dispose them afterwards; ChatAppletOnlineTest reuses these helpers and the
 * same window list. Events go through dispatch on the event thread, so handlers have finished when
 * a helper returns, while work done on other threads is polled for with waitFor.
 */
package chat;

import static org.junit.Assert.*;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.TextComponent;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Vector;
import org.junit.After;
import org.junit.Test;

/** The chat applet's jobs in the demo world, driven through its own components. */
public class ChatAppletTest {

  /**
   * Shared by both test classes: every frame opened during a test waits here until close()
   * disposes it.
   */
  static Vector windows = new Vector();

  @After
  public void close() throws Exception {
    // Each recorded frame is disposed and the list emptied, so the next test starts with no
    // windows left from this one.
    for (int i = 0; i < windows.size(); i++)
      ((Frame)windows.elementAt(i)).dispose();
    windows.clear();
  }

  static ChatApplet start() throws Exception {
    ChatApplet applet = new ChatApplet();
    // The host window is recorded first, then the applet's own chat frame read from its frame
    // field; both must be closed for no window to outlive the test.
    windows.addElement(host.AppletHost.open(applet, new String[] {"chat"}));
    windows.addElement(field(applet, "frame"));
    return applet;
  }

  /**
   * Walks from the object's class up through its superclasses until one declares the name, so
   * private fields of a superclass are found too; a NoSuchFieldException escapes only once Object
   * lacks the field, the loop's only other exit.
   */
  static Field declared(Object o, String name) throws Exception {
    for (Class c = o.getClass(); ; c = c.getSuperclass())
      try {
        Field f = c.getDeclaredField(name);
        // setAccessible lets tests read and set private fields, as joinAndLeaveRooms does with
        // selectedRow.
        f.setAccessible(true);
        return f;
      } catch (NoSuchFieldException e) {
        if (c == Object.class) throw e;
      }
  }

  static Object field(Object o, String name) throws Exception {
    return declared(o, name).get(o);
  }

  static Object chat(ChatApplet applet, String name) throws Exception {
    // Goes from the applet to its frame, then to the frame's chatPanel, then to the named field of
    // that panel.
    return field(field(field(applet, "frame"), "chatPanel"), name);
  }

  /** Dispatches an event to its component on the event thread, as AWT does for a user. */
  static void dispatch(final AWTEvent e) throws Exception {
    // invokeAndWait blocks until the event has been handled on the event thread, so callers can
    // assert its effects right after; an exception in the handler comes back wrapped in an
    // InvocationTargetException.
    EventQueue.invokeAndWait(new Runnable() {
      public void run() {
        ((Component)e.getSource()).dispatchEvent(e);
      }
    });
  }

  static void press(Object button) throws Exception {
    // An ActionEvent carrying the button's own command reaches its action listeners as a real
    // click does; anything but a java.awt.Button fails the cast.
    dispatch(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ((Button)button).getActionCommand()));
  }

  /** A click as the toolkit sends it: only the press holds the button's down mask. */
  static void click(Component c, int x, int y, boolean right) throws Exception {
    int button = right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
    int mods = right ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
    // For a right click the press is also flagged as the popup trigger and the release and click
    // are not, so a component may open its menu on the press.
    dispatch(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, mods, x, y, 1, right, button));
    dispatch(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, button));
    dispatch(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false, button));
  }

  static void type(ChatApplet applet, String line) throws Exception {
    TextComponent input = (TextComponent)chat(applet, "inputField");
    input.setText(line);
    // The text is set before the event, as a text field sends its action after typing, and the
    // listener reads the field.
    dispatch(new ActionEvent(input, ActionEvent.ACTION_PERFORMED, line));
  }

  static void waitFor(String what, Condition c) throws Exception {
    // At most 100 checks 50 ms apart, about five seconds; the condition is then asserted once
    // more, so one that turned true during the last sleep passes and a failure reports what was
    // awaited.
    for (int i = 0; i < 100 && !c.holds(); i++)
      Thread.sleep(50);
    assertTrue(what, c.holds());
  }

  interface Condition {
    /**
     * May throw so that conditions can read fields by reflection.
     */
    boolean holds() throws Exception;
  }

  /** The applet, started by the host, opens its chat window on the demo world, whose users move. */
  @Test
  public void opensDemoWorld() throws Exception {
    ChatApplet applet = start();
    assertTrue(applet.loginPanel.isShowing());
    assertTrue(((Frame)field(applet, "frame")).isShowing());
    // Before login room 0 holds the current user plus one user per simulated name.
    assertEquals(1 + ChatRepository.SIMULATED_USERS.length, applet.getRoom(0).getNrOfUsers());
    final User simulated = applet.getUser(1000000);
    // Copied so later moves of the live user cannot change the snapshot.
    final Point position = new Point(simulated.getPosition());
    final int heading = simulated.getHeading(), mood = simulated.getMood();
    waitFor("a simulated user moves, turns or changes mood", new Condition() {
      public boolean holds() {
        return !position.equals(simulated.getPosition()) || heading != simulated.getHeading()
          || mood != simulated.getMood();
      }
    });
  }

  /** Enter sends the line to the output area and the history bar; a mood keyword sets the mood. */
  @Test
  public void chatLineShowsAndSetsMood() throws Exception {
    ChatApplet applet = start();
    User me = applet.getCurrentUser();
    // Mood 3 gets the keywords, so the line below, which contains one of them, should switch the
    // user to mood 3.
    me.setMoodKeywords(3, "sunny, warm");
    type(applet, "what a sunny day");
    assertEquals("what a sunny day", me.getMessage());
    assertTrue(((TextComponent)chat(applet, "outputArea")).getText().indexOf("what a sunny day") != -1);
    assertEquals(1, ((Vector)field(chat(applet, "historyPanel"), "entries")).size());
    assertEquals(3, me.getMood());
    assertEquals("", ((TextComponent)chat(applet, "inputField")).getText());
    // a balloon one word wide draws each word on its own line, the third too
    java.awt.FontMetrics fm = applet.getFontMetrics(ChatRepository.defaultFont);
    // One row's height, as the balloon spaces its rows.
    int lineHeight = (int)(fm.getHeight() * Balloon.LINE_SPACING);
    Color ink = new Color(200, 0, 0);
    BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
    // The balloon's width is one word with its space plus 11, so only one word fits a row and the
    // three words take three rows.
    new Balloon(new java.awt.Rectangle(0, 0, fm.stringWidth("wwww ") + 11, 200), "wwww wwww wwww", ink, 0).paint(image.getGraphics());
    int third = 0;
    // Scans the band of the third row, from 5 plus two row heights to 5 plus three, for a pixel in
    // the ink colour; one is enough to show the third word was drawn.
    for (int x = 5; x < fm.stringWidth("wwww ") + 6; x++)
      for (int y = 5 + 2 * lineHeight; y < 5 + 3 * lineHeight; y++)
        if (image.getRGB(x, y) == ink.getRGB()) third++;
    assertTrue(third > 0);
  }

  /** Alt+arrow keys in the input field and the navigation arrows move and turn the user. */
  @Test
  public void moveAndTurn() throws Exception {
    ChatApplet applet = start();
    // Without simulated users none of them can block or disturb the moves checked below.
    applet.removeSimulatedUsers();
    User me = applet.getCurrentUser();
    applet.setUserHeading(me.getId(), 90, false);
    Component input = (Component)chat(applet, "inputField");
    Point start = new Point(me.getPosition());
    // At heading 90, Alt+Up moves 2 units toward smaller y: from (x, y) to (x, y - 2).
    dispatch(new KeyEvent(input, KeyEvent.KEY_PRESSED, 0, InputEvent.ALT_DOWN_MASK, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
    assertEquals(new Point(start.x, start.y - 2), me.getPosition());
    // Alt+Left turns by 2 degrees: heading 90 becomes 92.
    dispatch(new KeyEvent(input, KeyEvent.KEY_PRESSED, 0, InputEvent.ALT_DOWN_MASK, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED));
    assertEquals(92, me.getHeading());
    final Component arrows = (Component)chat(applet, "navigationCanvas");
    // The arrow bounds are set when the canvas is painted, so a positive top of the right arrow
    // shows they exist before clicks are aimed at them.
    waitFor("the arrows are painted", new Condition() {
      public boolean holds() throws Exception {
        return ((java.awt.Rectangle)field(arrows, "rightBounds")).y > 0;
      }
    });
    int w = arrows.getSize().width, h = arrows.getSize().height;
    // A click one button width right of the centre turns right, lowering the heading below 92.
    click(arrows, w / 2 + ChatRepository.navigationButtonSize.width, h / 2, false);
    assertTrue(me.getHeading() < 92);
    start = new Point(me.getPosition());
    // A click one button height above the centre moves forward, which at a heading near 90 lowers
    // y.
    click(arrows, w / 2, h / 2 - ChatRepository.navigationButtonSize.height, false);
    assertTrue(me.getPosition().y < start.y);
  }

  /** The 3-D view shows the users in sight: one to the user's right shows on the right. */
  @Test
  public void viewShowsRightOnTheRight() throws Exception {
    ChatApplet applet = start();
    applet.removeSimulatedUsers();
    User me = applet.getCurrentUser();
    // Placed at (100, 150) facing heading 90, toward smaller y, the other user at (140, 80) is 70
    // units ahead and 40 toward larger x, the right side for that heading.
    applet.moveUser(me.getId(), new Point(100, 150), false);
    applet.setUserHeading(me.getId(), 90, false);
    // Pixels of exactly this colour are counted below as this user's drawing.
    Color mark = new Color(1, 2, 250);
    applet.addUser(new User(7, "Right", "", mark, new Point(140, 80), 0, 0, 0));
    assertTrue(applet.isInView(me.getId(), new Point(140, 80)));
    Component view = (Component)chat(applet, "viewCanvas");
    BufferedImage image = new BufferedImage(view.getSize().width, view.getSize().height, BufferedImage.TYPE_INT_RGB);
    // The view is painted into an offscreen image so its pixels can be read back.
    view.paint(image.getGraphics());
    int left = 0, right = 0;
    for (int x = 0; x < image.getWidth(); x++)
      for (int y = 0; y < image.getHeight(); y++)
        if (image.getRGB(x, y) == mark.getRGB()) {
          // The image is split at half width; every marked pixel must fall in the right half.
          if (x < image.getWidth() / 2) left++;
          else right++;
        }
    assertTrue("the user's name label is drawn", right > 0);
    assertEquals(0, left);
  }

  /** A click on the mood ring sets the mood; a mood with a timeout falls back to the first; the
      right-click menu sets a mood by its name. */
  @Test
  public void moodRing() throws Exception {
    ChatApplet applet = start();
    User me = applet.getCurrentUser();
    // Mood 2 gets a timeout of 1, so once set it should fall back to mood 0 within the wait below.
    me.setMoodTimeout(2, 1);
    Component ring = (Component)chat(applet, "moodCanvas");
    int w = ring.getSize().width, h = ring.getSize().height, n = me.getNrOfMoods();
    // The division is done in int before widening: with six moods, as the settings test counts,
    // 720 / 6 gives 120, the ring position of mood 2.
    double angle = 2 * 360 / n;
    // From the centre, the point lies half the size less 12 out along that angle, sine giving x
    // and cosine y.
    int x = (int)(w / 2 + ChatMath.sin(angle) * (w / 2 - 12)), y = (int)(h / 2 + ChatMath.cos(angle) * (h / 2 - 12));
    click(ring, x, y, false);
    assertEquals(2, me.getMood());
    waitFor("the mood falls back", new Condition() {
      public boolean holds() {
        return me.getMood() == 0;
      }
    });
    // The right click opens a menu; the mood, already back at 0 from the wait above, must not
    // change.
    click(ring, x, y, true);
    assertEquals("a right click opens the menu, it sets no mood", 0, me.getMood());
    for (int i = 0; i < n; i++)
      me.setMoodName(i, "mood " + i);
    // The ring is painted after the renaming and before its menu is read.
    ring.paint(ring.getGraphics());
    java.awt.PopupMenu menu = (java.awt.PopupMenu)field(ring, "moodMenu");
    // Dispatched straight to the menu item, the action names mood 4 and sets it.
    menu.getItem(4).dispatchEvent(new ActionEvent(menu.getItem(4), ActionEvent.ACTION_PERFORMED, "mood 4"));
    assertEquals(4, me.getMood());
    // a new timed mood set while the last one's timer runs stays until its own timeout
    me.setMoodTimeout(3, 5);
    // This click sets mood 2 and starts its timer of 1; mood 3, set right after with a timeout of
    // 5, must still be current 300 ms later.
    click(ring, x, y, false);
    applet.setMood(me.getId(), 3, false);
    Thread.sleep(300);
    assertEquals(3, me.getMood());
  }

  /** Join moves to the selected room, a private room without invitation refuses, Leave goes to the lobby. */
  @Test
  public void joinAndLeaveRooms() throws Exception {
    ChatApplet applet = start();
    // A private room with no invitations, so the join below must be refused.
    Room closed = new Room(9, "Closed", ChatRepository.roomSize);
    closed.setPrivate(true);
    applet.addRoom(closed);
    Object roomListPanel = chat(applet, "roomListPanel");
    XList rooms = (XList)field(roomListPanel, "roomList");
    Vector colors = (Vector)field(rooms, "rowColors");
    int garden = -1, lobby = -1, shut = -1;
    // Rows are found by key, the room id, so no order of rows in the list is assumed.
    for (int i = 0; i < rooms.getRowCount(); i++) {
      if (rooms.getKey(i) == 1) garden = i;
      if (rooms.getKey(i) == 0) lobby = i;
      if (rooms.getKey(i) == 9) shut = i;
    }
    assertEquals(new Color(0, 0, 160), colors.elementAt(lobby));
    assertEquals(new Color(160, 0, 0), colors.elementAt(shut));
    assertEquals(new Color(0, 160, 0), colors.elementAt(garden));
    // The selection is written straight into the list's private field instead of clicked.
    declared(rooms, "selectedRow").setInt(rooms, garden);
    press(field(roomListPanel, "joinButton"));
    assertEquals(1, applet.getCurrentRoomId());
    declared(rooms, "selectedRow").setInt(rooms, shut);
    press(field(roomListPanel, "joinButton"));
    // The join of the private room is refused, so the user stays in room 1.
    assertEquals(1, applet.getCurrentRoomId());
    press(field(roomListPanel, "leaveButton"));
    assertEquals(0, applet.getCurrentRoomId());
  }

  /** A created room is administered by its creator; its tab, opened from the lobby, saves edits into that
      room alone, and Cancel reloads the stored room. */
  @Test
  public void createAndEditRoom() throws Exception {
    ChatApplet applet = start();
    applet.createRoom();
    Room room = applet.getCurrentRoom();
    // createRoom puts the current user into the new room and shows its admin tab, as the next
    // assertions check.
    assertEquals(4, room.getId());
    assertTrue(room.isAdministrator(applet.getCurrentUser().getName()));
    EditableRoomPanel panel = ((ChatFrame)field(applet, "frame")).editableRoomPanel;
    assertTrue(panel.isShowing());
    // The user returns to the lobby first, so the save must go to room 4 and not to the room the
    // user is in.
    applet.setRoomOfCurrentUser(0);
    String lobby = applet.getRoom(0).getName();
    applet.showAdminRoom(4);
    panel.nameField.setText("Attic");
    panel.infoArea.setText("dusty");
    panel.privateCheckbox.setState(true);
    ((TextComponent)field(panel, "entryField")).setText("Anna");
    // Add puts the typed name on the room's access list before Save stores the edits.
    press(field(panel, "addButton"));
    press(field(panel, "saveButton"));
    assertEquals(lobby, applet.getRoom(0).getName());
    assertFalse(applet.getRoom(0).isPrivate());
    room = applet.getRoom(4);
    assertEquals("Attic", room.getName());
    assertEquals("dusty", room.getInfo());
    assertTrue(room.isPrivate());
    assertTrue(room.hasAccess("Anna"));
    assertFalse(room.hasAccess("Bert"));
    // The tab is opened again and edited, then Cancel discards both the new name and the added
    // entry, reloading the stored room with its one listed user.
    applet.showAdminRoom(4);
    panel.nameField.setText("Cellar two");
    ((TextComponent)field(panel, "entryField")).setText("Bert");
    press(field(panel, "addButton"));
    press(field(panel, "cancelButton"));
    assertEquals("Attic", panel.nameField.getText());
    assertEquals(1, panel.userList.getRowCount());
    assertFalse(applet.getRoom(4).hasAccess("Bert"));
  }

  /** The settings tab applies e-mail, colour, moods and a password change, and refuses a wrong one. */
  @Test
  public void userSettings() throws Exception {
    ChatApplet applet = start();
    applet.getCurrentUser().setPassword("old");
    EditableUserPanel panel = (EditableUserPanel)field(field(applet, "frame"), "editableUserPanel");
    Object apply = field(panel, "applyButton");
    panel.passwordField.setText("old");
    panel.newPasswordField.setText("new");
    // New password and confirmation differ, so this Apply keeps the old password.
    panel.confirmPasswordField.setText("other");
    press(apply);
    assertEquals("old", applet.getCurrentUser().getPassword());
    panel.newPasswordField.setText("new");
    panel.confirmPasswordField.setText("new");
    panel.emailField.setText("me@example.org");
    panel.redBar.setValue(100);
    ((TextComponent)panel.moodNameFields.elementAt(2)).setText("glad");
    ((TextComponent)panel.moodKeywordFields.elementAt(2)).setText("yay");
    ((TextComponent)panel.moodTimeoutFields.elementAt(2)).setText("5");
    ((java.awt.Checkbox)panel.avatarCheckboxes.elementAt(1)).setState(true);
    ((TextComponent)panel.avatarFields.elementAt(1)).setText("simulated0.gif");
    // Adds a mood row, raising the count from six to seven moods.
    press(field(panel, "addButton"));
    press(apply);
    User me = applet.getCurrentUser();
    assertEquals("simulated0.gif", me.getAvatarURL(0));
    assertNotNull(me.getAvatar(0));
    assertEquals("new", me.getPassword());
    assertEquals("me@example.org", me.getEmail());
    assertEquals(100, me.getColor().getRed());
    assertEquals("glad", me.getMoodName(1));
    // The line holds the keyword yay, so it selects mood 1.
    assertEquals(1, me.getMood("yay!"));
    assertEquals(5, me.getMoodTimeout(1));
    assertEquals(7, me.getNrOfMoods());
    assertTrue(((Component)chat(applet, "inputField")).isShowing());
    // Clicking the name field at index 7, the eighth row, selects the added mood for removal.
    click((Component)panel.moodNameFields.elementAt(7), 2, 2, false);
    press(field(panel, "removeButton"));
    // The password fields are cleared so this Apply makes no password change.
    panel.passwordField.setText("");
    panel.newPasswordField.setText("");
    panel.confirmPasswordField.setText("");
    press(apply);
    assertEquals(6, applet.getCurrentUser().getNrOfMoods());
  }

  /** Dragging on the history bar shows the room as it was; typing in the input field returns to now. */
  @Test
  public void historyPlayback() throws Exception {
    ChatApplet applet = start();
    applet.removeSimulatedUsers();
    type(applet, "then");
    Thread.sleep(300);
    Component bar = (Component)chat(applet, "historyPanel");
    // A drag 8 pixels short of the bar's right end switches the applet into playback at a past
    // time.
    dispatch(new MouseEvent(bar, MouseEvent.MOUSE_DRAGGED, 0, 0, bar.getSize().width - 8, 20, 0, false));
    assertTrue(applet.isDateMode());
    Point was = applet.getCurrentUser().getPosition();
    // The live user is moved now, but the map must still draw the place held in the past.
    applet.moveUser(applet.getCurrentUserId(), new Point(20, 20), false);
    Component map = (Component)chat(applet, "roomCanvas");
    BufferedImage shot = new BufferedImage(map.getSize().width, map.getSize().height, BufferedImage.TYPE_INT_RGB);
    map.paint(shot.getGraphics());
    // Room coordinates are scaled to the canvas by its size over the room size.
    assertEquals("the map shows the past place", Color.red.getRGB(), shot.getRGB(
      was.x * shot.getWidth() / ChatRepository.roomSize.width, was.y * shot.getHeight() / ChatRepository.roomSize.height));
    HistoryEntry mine = null;
    // The history at the playback time holds the current user's entry with the line typed before.
    Vector then = applet.getHistory(applet.getDate());
    for (int i = 0; i < then.size(); i++)
      if (((HistoryEntry)then.elementAt(i)).userId == applet.getCurrentUserId())
        mine = (HistoryEntry)then.elementAt(i);
    assertEquals("then", mine.text);
    Component input = (Component)chat(applet, "inputField");
    // A typed key in the input field leaves playback.
    dispatch(new KeyEvent(input, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a'));
    assertFalse(applet.isDateMode());
  }

  /** A click on a user on the map opens the read-only profile, a right click picks the whisper target;
      a room's window is read only too. */
  @Test
  public void profileRoomWindowsAndWhisperTarget() throws Throwable {
    ChatApplet applet = start();
    applet.removeSimulatedUsers();
    applet.addUser(new User(7, "Zoe", "", Color.blue, new Point(50, 50), 0, 0, 0));
    Component map = (Component)chat(applet, "roomCanvas");
    // The user's room position (50, 50) is scaled to canvas pixels by canvas size over room size.
    int x = 50 * map.getSize().width / ChatRepository.roomSize.width, y = 50 * map.getSize().height / ChatRepository.roomSize.height;
    click(map, x, y, false);
    Frame profile = (Frame)field(field(applet, "frame"), "userFrame");
    assertTrue(profile.isShowing());
    UserPanel user = (UserPanel)field(field(applet, "frame"), "uneditableUserPanel");
    assertEquals("Zoe", user.nameField.getText());
    assertFalse(user.emailField.isEditable());
    assertFalse(user.redBar.isEnabled());
    click(map, x, y, true);
    // The field is boxed, so the expected 7 is compared as an Integer.
    assertEquals(7, field(applet, "whisperTarget"));
    // Asks through the host helper to show room 1 in the read-only room window.
    host.AppletHost.call(applet, "showRoom 1");
    RoomPanel room = (RoomPanel)field(field(applet, "frame"), "uneditableRoomPanel");
    assertTrue(room.isShowing());
    assertEquals("Garden", room.nameField.getText());
    assertFalse(room.infoArea.isEditable());
    assertFalse(room.privateCheckbox.isEnabled());
    // Both extra frames join the window list so close() disposes them too; start() recorded only
    // the host window and the chat frame.
    windows.addElement(profile);
    windows.addElement(field(field(applet, "frame"), "roomFrame"));
  }

  /** Rules the jobs rest on: sight (240 units, 80 degrees each side), facing (60 units, 60 degrees),
      mood keywords, and moves that are clamped to the room and blocked by another user. */
  @Test
  public void sightFacingKeywordsAndCollision() throws Exception {
    ChatApplet applet = start();
    applet.removeSimulatedUsers();
    Point eye = new Point(100, 100);
    // With the eye at (100, 100) and heading 0, which faces larger x: (300, 100) is 200 ahead;
    // (110, 50) is about 79 degrees off, inside 80; (95, 40) lies beyond 90 degrees; (345, 100) is
    // 245 away, past 240.
    assertTrue(applet.isInSight(eye, 0, new Point(300, 100)));
    assertTrue(applet.isInSight(eye, 0, new Point(110, 50)));
    assertFalse(applet.isInSight(eye, 0, new Point(95, 40)));
    assertFalse(applet.isInSight(eye, 0, new Point(345, 100)));
    // Heading 90 faces smaller y, so (100, 150) is behind.
    assertFalse(applet.isInSight(eye, 90, new Point(100, 150)));
    User me = applet.getCurrentUser();
    applet.moveUser(me.getId(), eye, false);
    applet.setUserHeading(me.getId(), 90, false);
    // (100, 50) is 50 ahead, within 60; (100, 30) is 70 ahead, too far; (150, 100) is 90 degrees
    // aside, past 60.
    assertTrue(applet.isFacing(me.getId(), new Point(100, 50)));
    assertFalse(applet.isFacing(me.getId(), new Point(100, 30)));
    assertFalse(applet.isFacing(me.getId(), new Point(150, 100)));
    me.setMoodKeywords(2, "rain");
    me.setMoodKeywords(4, "rain, snow");
    // The line holds keywords of both mood 2 and mood 4, and mood 2 is expected; a line with no
    // keyword leaves the mood unchanged.
    assertEquals(2, me.getMood("rain and snow"));
    assertEquals(4, me.getMood("snow"));
    assertEquals(me.getMood(), me.getMood("sun"));
    // Another user at (100, 90) sits 2 units from the target (100, 92), so that move is refused
    // and the user stays at the eye point.
    applet.addUser(new User(7, "Block", "", Color.blue, new Point(100, 90), 0, 0, 0));
    applet.moveUser(me.getId(), new Point(100, 92), false);
    assertEquals(eye, me.getPosition());
    applet.moveUser(me.getId(), new Point(-50, 500), false);
    // An out-of-room target is clamped to 2 units inside the edges: x -50 becomes 2, y 500 becomes
    // the room height less 2.
    assertEquals(new Point(2, ChatRepository.roomSize.height - 2), me.getPosition());
  }

  /** A click on the last tab header shows the info tab. */
  @Test
  public void infoTab() throws Exception {
    ChatApplet applet = start();
    // The tab container's first child holds the headers; its fourth, at index 3, is the last one.
    Container headers = (Container)((Container)field(field(applet, "frame"), "tabs")).getComponent(0);
    click(headers.getComponent(3), 5, 5, false);
    assertTrue(((Component)field(field(applet, "frame"), "infoPanel")).isShowing());
  }
}

/*
 * Starts a chat server on a fresh temporary folder before each test, then logs two or three
 * applets in to it through their login panels and checks that logins, lines, whispers, moves,
 * rooms, settings and logouts pass between them. The server handle set in startServer gives login
 * its port, and close reuses ChatAppletTest's static window list to dispose every frame that
 * start() opened. Updates from the server arrive on other threads, so checks across applets poll
 * with waitFor or waitUntil instead of asserting at once.
 */
package chat;

import static chat.ChatAppletTest.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.TextComponent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The chat applet's jobs against a real server, two or three applets logged in. */
public class ChatAppletOnlineTest {

  /**
   * JUnit creates this folder before each test and deletes it afterwards; its root is handed to
   * the server at start.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private ServerTestSupport.Running server;

  @Before
  public void startServer() throws Exception {
    server = ServerTestSupport.startServer(folder.getRoot(), "");
  }

  @After
  public void close() throws Exception {
    // The window list is static, so a throwaway instance disposes every frame opened by start() in
    // this test, those of each logged-in applet included.
    new ChatAppletTest().close();
  }

  /** Fills the login panel and presses Login, as a user does. */
  ChatApplet login(ChatApplet applet, String name, String password, String confirm, boolean newUser) throws Exception {
    LoginPanel panel = applet.loginPanel;
    ((Label)field(panel, "portLabel")).setText("" + server.port);
    panel.usernameField.setText(name);
    panel.passwordField.setText(password);
    panel.confirmField.setText(confirm);
    // The two checkboxes are set to opposite states so exactly one mode is chosen: registration
    // when newUser is true, login of an existing account otherwise.
    panel.newUserCheckbox.setState(newUser);
    panel.existingUserCheckbox.setState(!newUser);
    // The press runs the handler on the event thread and waits for it, and the tests read
    // isConnected right after, so the login outcome is expected by the time press returns.
    press(panel.loginButton);
    return applet;
  }

  ChatApplet online(String name) throws Exception {
    ChatApplet applet = login(start(), name, "pw", "pw", true);
    assertTrue(applet.isConnected());
    return applet;
  }

  static void waitUntil(String what, final ChatApplet applet, final String name, final boolean present) throws Exception {
    waitFor(what, new Condition() {
      public boolean holds() {
        // getUserId returns -1 for a user the applet does not hold, so present true waits for an
        // arrival and false for a departure.
        return (applet.getUserId(name) != -1) == present;
      }
    });
  }

  /** Register and log in from the login panel; incomplete entries start no login; Cancel disconnects. */
  @Test
  public void registerAndLogin() throws Exception {
    ChatApplet ann = start();
    // Each of the next four entries lacks something: an empty name, an empty password, no
    // confirmation, a confirmation unlike the password; none of them may connect.
    login(ann, "", "pw", "pw", true);
    login(ann, "ann", "", "", true);
    login(ann, "ann", "pw", "", true);
    login(ann, "ann", "pw", "px", true);
    assertFalse(ann.isConnected());
    login(ann, "ann", "pw", "pw", true);
    assertTrue(ann.isConnected());
    assertEquals("ann", ann.getCurrentUser().getName());
    assertEquals(-1, ann.getUserId(ChatRepository.SIMULATED_USERS[0]));
    waitFor("the server's rooms", new Condition() {
      public boolean holds() {
        // The room list comes from the server after login, so it is polled until it has one room
        // per configured name.
        return ann.getRoomCount() == ChatRepository.roomNames.length;
      }
    });
    ChatApplet bob = online("bob");
    waitUntil("bob sees ann", bob, "ann", true);
    waitUntil("ann sees bob", ann, "bob", true);
    press(ann.loginPanel.cancelButton);
    assertFalse(ann.isConnected());
    waitUntil("bob sees ann leave", bob, "ann", false);
    login(ann, "ann", "wrong", "", false);
    assertFalse(ann.isConnected());
    // The reader thread is captured before the next login, so the wait below watches the refused
    // connection's thread and not a later one.
    final Thread reader = (Thread)field(ann.getClient(), "thread");
    waitFor("the refused connection's reader ends, as it does before a person types again", new Condition() {
      public boolean holds() {
        return !reader.isAlive();
      }
    });
    // The confirmation is left empty: an existing-user login is expected to connect with the
    // password registered above alone.
    login(ann, "ann", "pw", "", false);
    assertTrue(ann.isConnected());
    waitUntil("bob sees ann again", bob, "ann", true);
  }

  /** A server that goes away before it answers: the login ends, not connected. */
  @Test
  public void loginEndsWhenTheConnectionDropsBeforeTheAnswer() throws Exception {
    final ChatApplet ann = start();
    // A bare listener on a port the system picks accepts the login, trades stream headers, reads
    // one object and closes without any answer.
    final ServerSocket gone = new ServerSocket(0);
    // loginExisting runs on its own thread because the test must accept and serve the connection
    // while the login waits.
    Thread login = new Thread(() -> ann.getClient().loginExisting("ann", "pw", gone.getLocalPort()));
    login.start();
    Socket s = gone.accept();
    // Flushing a new ObjectOutputStream sends its stream header, which an ObjectInputStream on the
    // client reads in its constructor before anything else can be read.
    new ObjectOutputStream(s.getOutputStream()).flush();
    new ObjectInputStream(s.getInputStream()).readObject();
    s.close();
    gone.close();
    // Waits at most five seconds; a thread still alive then means the login hung on the closed
    // connection.
    login.join(5000);
    assertFalse(login.isAlive());
    assertFalse(ann.isConnected());
  }

  /** A second login of the user: the server drops the first connection, and its applet closes it. */
  @Test
  public void droppedConnectionIsClosed() throws Exception {
    ChatApplet ann = online("ann");
    // The first applet's socket is taken before the second login so the wait can check that this
    // very socket gets closed.
    final Socket first = (Socket)field(ann.getClient(), "socket");
    assertTrue(login(start(), "ann", "pw", "", false).isConnected());
    waitFor("the first applet closes its socket", () -> first.isClosed());
  }

  /** Enter sends a line to the others (a balloon over the sender), a whisper reaches its target only,
      and Alt+arrow moves reach the others. */
  @Test
  public void chatWhisperAndMove() throws Exception {
    final ChatApplet ann = online("ann"), bob = online("bob"), cat = online("cat");
    // Each applet learns of later logins at its own pace, so every pair the test relies on is
    // awaited before chatting.
    waitUntil("ann sees cat", ann, "cat", true);
    waitUntil("bob sees cat", bob, "cat", true);
    waitUntil("cat sees bob", cat, "bob", true);
    type(ann, "hello all");
    waitFor("bob gets the line", new Condition() {
      public boolean holds() {
        return "hello all".equals(bob.getUser(bob.getUserId("ann")).getMessage());
      }
    });
    ann.setWhisperTarget(ann.getUserId("bob"));
    type(ann, "psst");
    waitFor("bob gets the whisper", new Condition() {
      public boolean holds() {
        String m = bob.getUser(bob.getUserId("ann")).getMessage();
        // The whisper only has to contain the text, so the shown message may carry more around it.
        return m != null && m.indexOf("psst") != -1;
      }
    });
    final Point before = new Point(ann.getCurrentUser().getPosition());
    // Heading 0 is set so the Alt+Up below should move the user 2 units toward larger x, as the
    // wait checks.
    ann.setUserHeading(ann.getCurrentUserId(), 0, true);
    Component input = (Component)chat(ann, "inputField");
    dispatch(new KeyEvent(input, KeyEvent.KEY_PRESSED, 0, InputEvent.ALT_DOWN_MASK, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
    waitFor("cat sees ann move", new Condition() {
      public boolean holds() {
        return cat.getUser(cat.getUserId("ann")).getPosition().x == before.x + 2;
      }
    });
    // The third applet still shows the first line, so the whisper did not replace its copy of the
    // sender's message.
    assertEquals("hello all", cat.getUser(cat.getUserId("ann")).getMessage());
  }

  /** A created room reaches the others; made private, it moves out a user without invitation. */
  @Test
  public void roomsReachTheOthers() throws Throwable {
    final ChatApplet ann = online("ann"), bob = online("bob");
    waitUntil("ann sees bob", ann, "bob", true);
    host.AppletHost.call(ann, "createRoom");
    waitFor("the server gives the room an id", new Condition() {
      public boolean holds() {
        // The wait ends once the current room has a positive id from the server; 0 is the lobby's
        // id.
        return ann.getCurrentRoomId() > 0;
      }
    });
    final int id = ann.getCurrentRoomId();
    waitFor("bob sees the room", new Condition() {
      public boolean holds() {
        return bob.getRoom(id) != null;
      }
    });
    // The second applet enters the new room so the private save below has a user without
    // invitation to move out.
    bob.setRoomOfCurrentUser(id);
    waitFor("ann sees bob come in", new Condition() {
      public boolean holds() {
        return ann.getUser(ann.getUserId("bob")).getRoom() == id;
      }
    });
    EditableRoomPanel panel = ((ChatFrame)field(ann, "frame")).editableRoomPanel;
    ann.showAdminRoom(id);
    panel.nameField.setText("Den");
    panel.privateCheckbox.setState(true);
    press(field(panel, "saveButton"));
    waitFor("bob is moved out to the lobby", new Condition() {
      public boolean holds() {
        // Moved out, the second user is back in room 0 and also sees the saved name.
        return bob.getCurrentRoomId() == 0 && "Den".equals(bob.getRoom(id).getName());
      }
    });
  }

  /** Settings applied online are stored on the server and reach the others. */
  @Test
  public void settingsReachTheServer() throws Exception {
    final ChatApplet ann = online("ann"), bob = online("bob");
    waitUntil("bob sees ann", bob, "ann", true);
    EditableUserPanel panel = (EditableUserPanel)field(field(ann, "frame"), "editableUserPanel");
    panel.emailField.setText("ann@example.org");
    // Both applets are polled, since the new e-mail is expected to come back from the server to
    // its owner as well as reach the other user.
    press(field(panel, "applyButton"));
    waitFor("the server sends ann's e-mail back and to bob", new Condition() {
      public boolean holds() {
        return "ann@example.org".equals(bob.getUser(bob.getUserId("ann")).getEmail())
          && "ann@example.org".equals(ann.getCurrentUser().getEmail());
      }
    });
  }

  /** Closing the chat window logs out: the others see the user leave. */
  @Test
  public void closingLogsOut() throws Exception {
    ChatApplet ann = online("ann"), bob = online("bob");
    waitUntil("bob sees ann", bob, "ann", true);
    Frame frame = (Frame)field(ann, "frame");
    // The closing event is handled on the event thread and waited for, so the disconnect is
    // checked at once, while the other applet's view is polled.
    dispatch(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
    assertFalse(ann.isConnected());
    waitUntil("bob sees ann leave", bob, "ann", false);
  }
}

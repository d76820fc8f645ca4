/*
 * Each test opens the administration applet in a frame and finds its text fields, buttons and
 * choice by walking the component tree. The widgets are driven on the AWT event thread through
 * invokeAndWait. connectTo starts a server in a temporary folder, saves the given users directly
 * through it, and connects through the applet's fields. Results are checked both in the applet's
 * widgets and in the server's stored users, and answers that come later are polled for with
 * waitFor.
 */
package chat;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drives the administration applet through its own fields, buttons and choice against a real server. */
public class AdministrationAppletTest {

  /**
   * Every test server is started with this administration password; the tests type it, or "wrong",
   * into the admin password field.
   */
  static final String PASSWORD = "secret";

  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  private ServerAdministrationApplet applet;
  private Frame window;
  // in the order the README names them
  private TextField adminPassword, port, password, email;
  private Button connect, list, stop, disconnect, update, delete;
  private Choice users;

  /** Runs a server in a JVM of its own (a stop request ends its process) in the directory args[0]. */
  public static class ServerMain {
    /**
     * stopServer reads this process's output until it finds the line starting "port ".
     */
    public static void main(String[] args) throws Exception {
      System.out.println("port " + ServerTestSupport.startServer(new File(args[0]), PASSWORD).port);
    }
  }

  @Before
  public void open() throws Exception {
    applet = new ServerAdministrationApplet();
    window = host.AppletHost.open(applet, new String[] {"admin"});
    List<Component> all = new ArrayList<Component>();
    collect(applet, all);
    List<TextField> fields = new ArrayList<TextField>();
    List<Button> buttons = new ArrayList<Button>();
    for (Component c : all) {
      if (c instanceof TextField)
        fields.add((TextField) c);
      if (c instanceof Button)
        buttons.add((Button) c);
      if (c instanceof Choice)
        users = (Choice) c;
    }
    // These indexes follow the walk's order, so adding a field or button ahead of these in the
    // applet would make the tests type into or press the wrong component.
    adminPassword = fields.get(0);
    port = fields.get(1);
    password = fields.get(2);
    email = fields.get(3);
    connect = buttons.get(0);
    list = buttons.get(1);
    stop = buttons.get(2);
    disconnect = buttons.get(3);
    update = buttons.get(4);
    delete = buttons.get(5);
  }

  @After
  public void close() throws Exception {
    // invokeAndWait runs this after the events the test has already queued.
    EventQueue.invokeAndWait(new Runnable() {
      public void run() {
        applet.stop();
        window.dispose();
      }
    });
  }

  static void collect(Container c, List<Component> all) {
    // Depth first, each child before its own children; open relies on this order for its indexes.
    for (Component child : c.getComponents()) {
      all.add(child);
      if (child instanceof Container)
        collect((Container) child, all);
    }
  }

  void type(final TextField field, final String text) throws Exception {
    EventQueue.invokeAndWait(new Runnable() {
      public void run() {
        field.setText(text);
      }
    });
  }

  void press(final Button button) throws Exception {
    EventQueue.invokeAndWait(new Runnable() {
      public void run() {
        button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
      }
    });
  }

  void pick(final String name) throws Exception {
    EventQueue.invokeAndWait(new Runnable() {
      public void run() {
        users.select(name);
        // Choice.select fires no item event by itself, so one is dispatched by hand to make the
        // applet react as it would to a user's pick.
        users.dispatchEvent(new ItemEvent(users, ItemEvent.ITEM_STATE_CHANGED, name, ItemEvent.SELECTED));
      }
    });
  }

  static boolean waitFor(BooleanSupplier condition) throws Exception {
    // Polls every 50 ms, up to 100 times (about five seconds), and returns the condition's final
    // value.
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
      Thread.sleep(50);
    return condition.getAsBoolean();
  }

  boolean connected() {
    // Each state is read from the buttons' enabled flags; a mixed state satisfies neither this nor
    // disconnected.
    return !connect.isEnabled() && list.isEnabled() && stop.isEnabled() && disconnect.isEnabled();
  }

  boolean disconnected() {
    return connect.isEnabled() && !list.isEnabled() && !stop.isEnabled() && !disconnect.isEnabled();
  }

  String items() {
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < users.getItemCount(); i++)
      s.append(i == 0 ? "" : ",").append(users.getItem(i));
    return s.toString();
  }

  /** Starts a server holding the given users (name, password, e-mail triples) and connects to it. */
  ChatServer connectTo(String... data) throws Exception {
    ServerTestSupport.Running running = ServerTestSupport.startServer(temp.newFolder(), PASSWORD);
    for (int i = 0; i < data.length; i += 3) {
      User user = new User(data[i], data[i + 1]);
      user.setEmail(data[i + 2]);
      running.server.saveUser(user);
    }
    type(adminPassword, PASSWORD);
    type(port, "" + running.port);
    press(connect);
    // Checked with no waiting, so the connection must be made while the button's action is
    // handled.
    assertTrue(connected());
    return running.server;
  }

  /** Lists the users and waits until the choice shows the expected names and the first one's password. */
  void listUsers(final String expected, final String firstPassword) throws Exception {
    press(list);
    // Waits for both the names and the first user's password to appear.
    assertTrue(items(), waitFor(() -> items().equals(expected) && firstPassword.equals(password.getText())));
  }

  @Test
  public void connectWithPasswordAndPort() throws Exception {
    assertEquals("", port.getText());
    assertTrue(disconnected());
    connectTo();
  }

  @Test
  public void listUsersSortedWithFirstUsersData() throws Exception {
    // The users are saved out of order, so getting "alice,bob,carol" shows that the list comes
    // back sorted.
    connectTo("carol", "c1", "c@x", "alice", "a1", "a@x", "bob", "b1", "b@x");
    listUsers("alice,bob,carol", "a1");
    assertEquals("alice", users.getSelectedItem());
    assertEquals("a@x", email.getText());
  }

  @Test
  public void pickUserShowsItsData() throws Exception {
    connectTo("alice", "a1", "a@x", "bob", "b1", "b@x");
    listUsers("alice,bob", "a1");
    pick("bob");
    assertTrue(waitFor(() -> "b1".equals(password.getText())));
    assertEquals("b@x", email.getText());
    assertEquals("bob", users.getSelectedItem());
  }

  @Test
  public void updatePasswordAndEmail() throws Exception {
    final ChatServer server = connectTo("alice", "a1", "a@x", "bob", "b1", "b@x");
    listUsers("alice,bob", "a1");
    pick("bob");
    assertTrue(waitFor(() -> "b1".equals(password.getText())));
    type(password, "b2");
    type(email, "b@y");
    press(update);
    // the file may be read while the server still writes it
    assertTrue(waitFor(() -> {
      User bob = server.loadUser("bob");
      return bob != null && "b2".equals(bob.getPassword());
    }));
    assertEquals("b@y", server.loadUser("bob").getEmail());
    assertEquals("a1", server.loadUser("alice").getPassword());
    // Picking away and back reloads the user, so the fields show the stored values rather than
    // what was typed.
    pick("alice");
    assertTrue(waitFor(() -> "a1".equals(password.getText())));
    pick("bob");
    assertTrue(waitFor(() -> "b2".equals(password.getText())));
    assertEquals("b@y", email.getText());
  }

  @Test
  public void deleteUserRefreshesList() throws Exception {
    ChatServer server = connectTo("alice", "a1", "a@x", "bob", "b1", "b@x", "carol", "c1", "c@x");
    listUsers("alice,bob,carol", "a1");
    pick("bob");
    assertTrue(waitFor(() -> "b1".equals(password.getText())));
    press(delete);
    assertTrue(items(), waitFor(() -> items().equals("alice,carol")));
    assertFalse(server.userFileExists("bob"));
    assertTrue(server.userFileExists("alice"));
  }

  /** A stop with a wrong password leaves the server running; with the right one its process ends. */
  @Test
  public void stopServer() throws Exception {
    // Starts the child with the same java binary and class path as the test, so it can load
    // ServerMain and the server classes.
    Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
        System.getProperty("java.class.path"), ServerMain.class.getName(), temp.newFolder().getPath())
        .redirectErrorStream(true).start();
    try {
      BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
      String line = out.readLine();
      // Merged error output and any lines before the port line are skipped.
      while (line != null && !line.startsWith("port "))
        line = out.readLine();
      type(port, line.substring(5));
      // A wrong password still connects; only the stop requests below show whether it is accepted.
      type(adminPassword, "wrong");
      press(connect);
      assertTrue(connected());
      press(stop);
      // A false result means the process is still alive after one second, so the refused stop did
      // not end it.
      assertFalse(server.waitFor(1, TimeUnit.SECONDS));
      assertTrue(connected());
      type(adminPassword, PASSWORD);
      press(stop);
      assertTrue(server.waitFor(5, TimeUnit.SECONDS));
      // After the server's process ends, the applet returns to the disconnected state without any
      // press.
      assertTrue(waitFor(() -> disconnected()));
    } finally {
      server.destroy();
    }
  }

  @Test
  public void disconnectFromServer() throws Exception {
    connectTo("alice", "a1", "a@x");
    press(disconnect);
    assertTrue(disconnected());
    Thread.sleep(200); // the closed connection's reader ends (a click's time)
    press(connect);
    assertTrue(connected());
    listUsers("alice", "a1");
  }

  /** Refused update and delete requests change nothing (a right request answered after them shows it). */
  @Test
  public void wrongPasswordChangesNothing() throws Exception {
    ChatServer server = connectTo("alice", "a1", "a@x", "bob", "b1", "b@x");
    listUsers("alice,bob", "a1");
    type(adminPassword, "wrong");
    type(password, "x");
    type(email, "x");
    press(update);
    // With alice selected, these requests target her with password and e-mail "x"; the checks
    // below find her stored data and her file unchanged.
    press(delete);
    type(adminPassword, PASSWORD);
    pick("bob");
    assertTrue(waitFor(() -> "b1".equals(password.getText())));
    assertEquals("a1", server.loadUser("alice").getPassword());
    assertEquals("a@x", server.loadUser("alice").getEmail());
    assertTrue(server.userFileExists("alice"));
    assertEquals("alice,bob", items());
  }

  /** A connect where no server listens leaves the applet disconnected. */
  @Test
  public void connectWithoutServerStaysDisconnected() throws Exception {
    type(adminPassword, PASSWORD);
    // Binding port 0 takes a free port from the system; once it is closed, nothing listens on that
    // port.
    ServerSocket free = new ServerSocket(0);
    free.close();
    type(port, "" + free.getLocalPort());
    press(connect);
    assertTrue(disconnected());
    press(list);
    assertEquals(0, users.getItemCount());
  }
}

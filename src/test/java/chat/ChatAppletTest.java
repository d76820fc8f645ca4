package chat;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.Point;
import org.junit.After;
import org.junit.Test;

public class ChatAppletTest {

  private Frame window;

  @After
  public void close() {
    if (window != null)
      window.dispose();
  }

  /** The applet, started by the host, opens its chat window on the demo world, whose users move. */
  @Test
  public void opensDemoWorld() throws Exception {
    ChatApplet applet = new ChatApplet();
    window = host.AppletHost.open(applet, new String[] {"chat"});
    assertTrue(applet.loginPanel.isShowing());
    boolean chatShown = false;
    for (Frame f : Frame.getFrames())
      chatShown |= f instanceof ChatFrame && f.isShowing();
    assertTrue(chatShown);
    assertEquals(1 + ChatRepository.SIMULATED_USERS.length, applet.getRoom(0).getNrOfUsers());
    User simulated = applet.getUser(1000000);
    Point position = new Point(simulated.getPosition());
    int heading = simulated.getHeading(), mood = simulated.getMood();
    for (int i = 0; i < 100 && position.equals(simulated.getPosition()) && heading == simulated.getHeading()
        && mood == simulated.getMood(); i++)
      Thread.sleep(100);
    assertFalse(position.equals(simulated.getPosition()) && heading == simulated.getHeading()
        && mood == simulated.getMood());
  }
}

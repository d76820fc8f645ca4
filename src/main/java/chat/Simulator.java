/*
 * Runs as its own thread over the users handed to addUser. Each one-second tick, while the applet
 * reports running, it picks one of three actions at random for each user and passes it to the
 * applet, with false as the last argument.
 */
package chat;

import java.awt.Point;
import java.util.Random;
import java.util.Vector;

// Moves the demo world's simulated users: while the applet runs, every second
// each simulated user still present turns, steps forward or changes its mood.

public class Simulator extends Thread
{
  private ChatApplet applet;
  private Vector users = new Vector();
  private Random random = new Random();

  public Simulator(ChatApplet applet)
  {
    this.applet = applet;
  }

  public void addUser(User user)
  {
    users.addElement(user);
  }

  public void run()
  {
    try
    {
      while(true)
      {
        sleep(1000);
        if(!applet.isRunning())
          continue;
        for(int i = 0; i < users.size(); i++)
        {
          User u = (User)users.elementAt(i);
          // Skips a user that the applet no longer holds under its id, or holds as a different
          // object.
          if(applet.getUser(u.getId()) != u)
            continue;
          switch(random.nextInt(3))
          {
            case 0:
              // nextInt(91) gives 0 to 90, so the heading turns by -45 to +45 degrees.
              applet.setUserHeading(u.getId(), u.getHeading() + random.nextInt(91) - 45, false);
              break;
            case 1:
              applet.moveUser(u.getId(), new Point(u.getPosition().x + (int)(ChatMath.cos(u.getHeading()) * 8),
                u.getPosition().y - (int)(ChatMath.sin(u.getHeading()) * 8)), false);
              break;
            default:
              applet.setMood(u.getId(), random.nextInt(u.getNrOfMoods()), false);
          }
        }
      }
    }
    catch(InterruptedException e)
    {
    }
  }
}

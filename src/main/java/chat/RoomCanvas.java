package chat;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

// The map of the current room: each user in it as a dot in the user's colour,
// with a stroke towards the user's heading and the user's name, as the 3-D view
// shows them: now, or at the date picked on the history bar.
// A click on a user shows the user's profile, a right click makes the user
// the target of the next message.

public class RoomCanvas extends Canvas
{
  private ChatApplet applet;

  public RoomCanvas(ChatApplet applet)
  {
    this.applet = applet;
    addMouseListener(new MouseAdapter()
    {
      public void mouseReleased(MouseEvent e)
      {
        int userId = getUserAt(e.getPoint());
        if(userId == -1)
          return;
        if((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
          RoomCanvas.this.applet.setWhisperTarget(userId);
        else
          RoomCanvas.this.applet.showUser(userId);
      }
    });
  }

  // the point on the canvas of a point in the room
  private Point toCanvas(Point p)
  {
    Dimension room = applet.getCurrentRoom().getSize();
    return new Point(p.x * getSize().width / room.width, p.y * getSize().height / room.height);
  }

  // the users the map shows, as the 3-D view shows them
  private Vector getEntries()
  {
    return applet.isDateMode() ? applet.getHistory(applet.getDate()) : applet.snapshotUsers();
  }

  public int getUserAt(Point p)
  {
    Vector entries = getEntries();
    for(int i = 0; i < entries.size(); i++)
    {
      HistoryEntry h = (HistoryEntry)entries.elementAt(i);
      if((applet.getUser(h.userId) != null)&&(ChatUtil.distance(toCanvas(h.position), p) <= 6))
        return h.userId;
    }
    return -1;
  }

  public void paint(Graphics g)
  {
    if(applet.getCurrentRoom() == null)
      return;
    g.setFont(ChatRepository.labelFont);
    Vector entries = getEntries();
    for(int i = 0; i < entries.size(); i++)
    {
      HistoryEntry h = (HistoryEntry)entries.elementAt(i);
      User u = applet.getUser(h.userId);
      if(u == null)
        continue;
      Point p = toCanvas(h.position);
      g.setColor(u.getColor());
      g.fillOval(p.x - 4, p.y - 4, 8, 8);
      g.drawLine(p.x, p.y, p.x + (int)(ChatMath.cos(h.heading) * 10), p.y - (int)(ChatMath.sin(h.heading) * 10));
      if(u.getId() == applet.getCurrentUserId())
        g.drawOval(p.x - 7, p.y - 7, 14, 14);
      g.drawString(u.getName(), p.x + 7, p.y - 4);
    }
    g.setColor(Color.black);
    g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
  }
}

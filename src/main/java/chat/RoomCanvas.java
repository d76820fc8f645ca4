package chat;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

// The map of the current room: each user in it as a dot in the user's colour,
// with a stroke towards the user's heading and the user's name.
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
        if(e.isMetaDown())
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

  public int getUserAt(Point p)
  {
    for(Enumeration e = applet.getRoomUserIds(applet.getCurrentRoomId()).elements(); e.hasMoreElements();)
    {
      User u = applet.getUser(((Integer)e.nextElement()).intValue());
      if((u != null)&&(ChatUtil.distance(toCanvas(u.getPosition()), p) <= 6))
        return u.getId();
    }
    return -1;
  }

  public void paint(Graphics g)
  {
    if(applet.getCurrentRoom() == null)
      return;
    g.setFont(ChatRepository.labelFont);
    for(Enumeration e = applet.getRoomUserIds(applet.getCurrentRoomId()).elements(); e.hasMoreElements();)
    {
      User u = applet.getUser(((Integer)e.nextElement()).intValue());
      if(u == null)
        continue;
      Point p = toCanvas(u.getPosition());
      g.setColor(u.getColor());
      g.fillOval(p.x - 4, p.y - 4, 8, 8);
      g.drawLine(p.x, p.y, p.x + (int)(ChatMath.cos(u.getHeading()) * 10), p.y - (int)(ChatMath.sin(u.getHeading()) * 10));
      if(u.getId() == applet.getCurrentUserId())
        g.drawOval(p.x - 7, p.y - 7, 14, 14);
      g.drawString(u.getName(), p.x + 7, p.y - 4);
    }
    g.setColor(Color.black);
    g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
  }
}

/*
 * Shows the current user's avatar, drawn by the parent canvas at a zoom of 0.6, with the mood
 * icons spaced evenly around an ellipse and the current mood circled. Left-button presses, drags
 * and releases set the mood under the pointer through the applet. A right-button release opens a
 * menu of mood names. Painting goes through an off-screen buffer, and the menu is refilled on each
 * paint so that item positions match mood indexes.
 */
package chat;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class MoodCanvas
extends PortraitCanvas
implements MouseListener, MouseMotionListener, ActionListener {
    private ChatApplet applet;
    private Image buffer;
    private PopupMenu moodMenu;

    private static final double scale=0.6;

    public MoodCanvas(ChatApplet chatApplet) {
	super.zoom=scale;

	applet=chatApplet;
	moodMenu=new PopupMenu();
	add(moodMenu);

	addMouseListener(this);
	addMouseMotionListener(this);
	moodMenu.addActionListener(this);
    }

    public void setImage(Image newImage) {
	image=newImage;
    }

    public void paint(Graphics g) {
	moodMenu.removeAll();
	for (int i=0; i<applet.getCurrentUser().getNrOfMoods(); i++)
	    moodMenu.add(applet.getCurrentUser().getMoodName(i));

	int width=getSize().width, height=getSize().height;
	// The buffer is recreated only when it is missing or the canvas size has changed.
	if ((buffer==null)||(buffer.getWidth(this)!=width)||(buffer.getHeight(this)!=height))
	    buffer=createImage(width, height);
	Graphics bufferGraphics=buffer.getGraphics();
	bufferGraphics.setColor(getBackground());
	bufferGraphics.fillRect(0, 0, width, height);

	setImage(applet.getAvatarImage(applet.getCurrentUserId()));
	super.paint(bufferGraphics);

	bufferGraphics.setColor(Color.darkGray);
	// The ellipse is inset by half an icon on each side, which is the radius used below to place
	// icon centers, so the icons sit on the line.
	bufferGraphics.drawOval(ChatRepository.moodIconSize.width/2, ChatRepository.moodIconSize.height/2,
				width-ChatRepository.moodIconSize.width, height-ChatRepository.moodIconSize.height);
	bufferGraphics.setColor(Color.black);

	double moodAngle;
	int x, y;
	for (int i=0; i<applet.getCurrentUser().getNrOfMoods(); i++) {
	    // The integer division happens before the value becomes a double, so with 7 moods icon 1
	    // gets 51 rather than 51.43.
	    moodAngle=i*360/applet.getCurrentUser().getNrOfMoods();
	    // Moves out from the center by the radius along the angle, then subtracts half the icon
	    // size so that the icon's center lands on the ellipse.
	    x=((int)(width/2+ChatMath.sin(moodAngle)*(width/2-ChatRepository.moodIconSize.width/2)))-ChatRepository.moodIconSize.width/2;
	    y=((int)(height/2+(ChatMath.cos(moodAngle)*(height/2-ChatRepository.moodIconSize.height/2))-ChatRepository.moodIconSize.height/2));
	    bufferGraphics.drawImage(applet.getIcon(i), x, y, this);
	    if (i==applet.getCurrentUser().getMood()) {
		bufferGraphics.drawOval(x, y, ChatRepository.moodIconSize.width-1, ChatRepository.moodIconSize.height-1);
		bufferGraphics.drawOval(x+1, y+1, ChatRepository.moodIconSize.width-3, ChatRepository.moodIconSize.height-3);
	    }
	}

	bufferGraphics.dispose();
	g.drawImage(buffer, 0, 0, this);
    }

    public int getMoodAt(Point p) {
	// Adds 90 plus half a sector to the pointer's angle from the center, then scales by moods/360
	// with integer truncation. With 8 moods the offset is 112, and a combined angle of 200 gives
	// 200*8/360, which truncates to 4.
	return (ChatUtil.addAngles(ChatUtil.angleBetween(new Point(getSize().width/2, getSize().height/2), p),
				   90+(360/applet.getCurrentUser().getNrOfMoods())/2))*applet.getCurrentUser().getNrOfMoods()/360;
    }

    public void mouseClicked(MouseEvent evt) {
    }

    public void mouseEntered(MouseEvent evt) {

    }

    public void mouseExited(MouseEvent evt) {

    }

    public void mousePressed(MouseEvent evt) {
	// Calls the applet only for a non-right button and only when the mood under the pointer
	// differs, so further events over the same sector do nothing.
	if ((evt.getModifiers()&InputEvent.BUTTON3_MASK)==0&&(getMoodAt(evt.getPoint())!=applet.getCurrentUser().getMood()))
	    applet.setMood(applet.getCurrentUser().getId(), getMoodAt(evt.getPoint()), true);
    }

    public void mouseReleased(MouseEvent evt) {
	if ((evt.getModifiers()&InputEvent.BUTTON3_MASK)!=0)
	    moodMenu.show(this, evt.getX(), evt.getY());
	else {
	    if (getMoodAt(evt.getPoint())!=applet.getCurrentUser().getMood())
		applet.setMood(applet.getCurrentUser().getId(), getMoodAt(evt.getPoint()), true);
	}
    }

    public void mouseDragged(MouseEvent evt) {
	if ((evt.getModifiers()&InputEvent.BUTTON3_MASK)==0&&(getMoodAt(evt.getPoint())!=applet.getCurrentUser().getMood()))
	    applet.setMood(applet.getCurrentUser().getId(), getMoodAt(evt.getPoint()), true);
    }

    public void mouseMoved(MouseEvent evt) {

    }

    public void actionPerformed(ActionEvent evt) {
	// Finds the mood by matching the item's label, which works because item index equals mood
	// index. Unlike the mouse handlers, it passes the connection state as the last argument.
	if (evt.getSource()==moodMenu) {
	    for (int i=0; i<moodMenu.getItemCount(); i++)
		if (moodMenu.getItem(i).getLabel().equals(evt.getActionCommand()))
		    applet.setMood(applet.getCurrentUserId(), i, applet.isConnected());
	}
    }
}

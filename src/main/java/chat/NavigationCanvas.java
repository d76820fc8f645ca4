/*
 * Draws four arrow buttons in a cross and turns presses on them into movement of the current user.
 * Up and down step along the user's heading, and left and right turn it. A press acts at once and
 * starts, on the first press only, a thread that repeats the held button's action until a release
 * or exit resets hovered to NONE. The hover fields shared by the handlers and the thread are read
 * and changed while holding the canvas lock.
 */
package chat;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class NavigationCanvas
extends Canvas
implements MouseListener, MouseMotionListener, Runnable {
    private Image upImage, downImage, leftImage, rightImage;
    private Rectangle upBounds, downBounds, leftBounds, rightBounds;
    private ChatApplet applet;
    private Thread repeatThread;
    private final static int REPEAT_DELAY_ACTIVE=100;
    private final static int REPEAT_DELAY_IDLE=250;
    private final static int NONE=-1, UP=0, LEFT=1, RIGHT=2, DOWN=3;
    private int hovered=NONE, previousHovered=NONE;

    public NavigationCanvas(ChatApplet chatApplet, Image up, Image down, Image left, Image right) {
	applet=chatApplet;
	upImage=up;
	downImage=down;
	leftImage=left;
	rightImage=right;
	layoutButtons();
	addMouseListener(this);
	addMouseMotionListener(this);

	repeatThread=new Thread(this);
    }

    public Dimension getPreferredSize() {
	return computeSize();
    }

    public Dimension getMinimumSize() {
	return computeSize();
    }

    private Dimension computeSize() {
	// Leaves room for a three-by-three grid of buttons plus 20 pixels of slack in each direction.
	return new Dimension(20+ChatRepository.navigationButtonSize.width*3, 20+ChatRepository.navigationButtonSize.height*3);
    }

    private void layoutButtons() {
	// Centers the cross on the canvas. For 20 by 20 buttons on an 80 by 80 canvas, up is at (30,
	// 10), left at (10, 30), right at (50, 30) and down at (30, 50).
	upBounds=new Rectangle((getSize().width-ChatRepository.navigationButtonSize.width)/2, getSize().height/2-(ChatRepository.navigationButtonSize.height*3)/2,
			       ChatRepository.navigationButtonSize.width, ChatRepository.navigationButtonSize.height);
	leftBounds=new Rectangle(getSize().width/2-(ChatRepository.navigationButtonSize.width*3)/2, (getSize().height-ChatRepository.navigationButtonSize.height)/2,
				 ChatRepository.navigationButtonSize.width, ChatRepository.navigationButtonSize.height);
	rightBounds=new Rectangle(getSize().width/2+ChatRepository.navigationButtonSize.width/2, (getSize().height-ChatRepository.navigationButtonSize.height)/2,
				  ChatRepository.navigationButtonSize.width, ChatRepository.navigationButtonSize.height);
	downBounds=new Rectangle((getSize().width-ChatRepository.navigationButtonSize.width)/2, getSize().height/2+ChatRepository.navigationButtonSize.height/2,
				 ChatRepository.navigationButtonSize.width, ChatRepository.navigationButtonSize.height);
    }

    public void paint(Graphics g) {
	// Bounds are recomputed on every paint so they follow resizes, and hit-testing uses whatever
	// bounds the last paint left.
	layoutButtons();
	g.drawImage(upImage, upBounds.x, upBounds.y, this);
	g.drawImage(leftImage, leftBounds.x, leftBounds.y, this);
	g.drawImage(rightImage, rightBounds.x, rightBounds.y, this);
	g.drawImage(downImage, downBounds.x, downBounds.y, this);
	g.drawRect(upBounds.x, upBounds.y, upBounds.width, upBounds.height);
	g.drawRect(leftBounds.x, leftBounds.y, leftBounds.width, leftBounds.height);
	g.drawRect(rightBounds.x, rightBounds.y, rightBounds.width, rightBounds.height);
	g.drawRect(downBounds.x, downBounds.y, downBounds.width, downBounds.height);
    }

    public void mouseClicked(MouseEvent evt) {
	synchronized (this) {
	    // Runs only when both hover fields are NONE. A press and release on a button leaves
	    // previousHovered set to that button, so the click that follows does not move the user a
	    // second time.
	    if (hovered==NONE && previousHovered==NONE) {
                updateHover(evt);
		performHoverAction();
		hovered=NONE;
		repaint();
	    }
	}
    }

    public void mouseEntered(MouseEvent evt) {
    }

    public void mouseExited(MouseEvent evt) {
	synchronized (this) {
	    previousHovered=hovered;
	    hovered=NONE;
	    repaint();
	}
    }

    public void mousePressed(MouseEvent evt) {
	synchronized (this) {
	    updateHover(evt);
	    performHoverAction();
	    // A Thread can be started only once, so the same thread serves every later press.
	    if (!repeatThread.isAlive())
		repeatThread.start();
	}
    }

    public void mouseReleased(MouseEvent evt) {
	synchronized (this) {
	    previousHovered=hovered;
	    hovered=NONE;
	    repaint();
	}
    }

    public void mouseDragged(MouseEvent evt) {
	synchronized (this) {
            // Dragging reruns the press logic, so sliding onto another button switches the
            // repeated action and performs it immediately.
            mousePressed(evt);
	}
    }

    public void mouseMoved(MouseEvent evt) {

    }

    private void updateHover(MouseEvent evt) {
        previousHovered=hovered;
        if ((downBounds!=null)&&downBounds.contains(evt.getPoint()))
            hovered=DOWN;
        else {
            if ((upBounds!=null)&&upBounds.contains(evt.getPoint()))
                hovered=UP;
            else {
                if ((leftBounds!=null)&&leftBounds.contains(evt.getPoint()))
                    hovered=LEFT;
                else {
                    if ((rightBounds!=null)&&rightBounds.contains(evt.getPoint()))
                        hovered=RIGHT;
                    else
                        hovered=NONE;
                }
            }
        }
    }

    public void performHoverAction() {
	synchronized (this) {
	    Point myPos=applet.getCurrentUser().getPosition();
	    int myHeading=applet.getCurrentUser().getHeading(), myId=applet.getCurrentUser().getId();
	    if (hovered==DOWN) {
		// On the first action after switching buttons, the image is redrawn one pixel down and
		// right as pressed feedback, and the repaint on release or exit restores it.
		if (previousHovered!=hovered)
		    getGraphics().drawImage(downImage, downBounds.x+1, downBounds.y+1, this);
		// Each step is four units, and y is subtracted for up because screen y grows downward. The
		// casts truncate, so if ChatMath.cos gives 1 and sin gives 0, down moves (100, 50) to (96,
		// 50).
		applet.moveUser(myId, new Point(myPos.x-(int)(ChatMath.cos(myHeading)*4),
					 myPos.y+(int)(ChatMath.sin(myHeading)*4)), true);
	    }
	    else {
		if (hovered==UP) {
		    if (previousHovered!=hovered)
			getGraphics().drawImage(upImage, upBounds.x+1, upBounds.y+1, this);
		    applet.moveUser(myId, new Point(myPos.x+(int)(ChatMath.cos(myHeading)*4),
					     myPos.y-(int)(ChatMath.sin(myHeading)*4)), true);
		}
		else {
		    if (hovered==LEFT) {
			if (previousHovered!=hovered)
			    getGraphics().drawImage(leftImage, leftBounds.x+1, leftBounds.y+1, this);
			// Left adds 4 to the heading and right subtracts 4, once per repeat.
			applet.setUserHeading(myId, myHeading+4, true);
		    }
		    else {
			if (hovered==RIGHT) {
			    if (previousHovered!=hovered)
				getGraphics().drawImage(rightImage, rightBounds.x+1, rightBounds.y+1, this);
			    applet.setUserHeading(myId, myHeading-4, true);
			}
		    }
		}
	    }
	}
    }

    public void run() {
        while (true) {
            try {
                // The thread idles at 250 ms while no button is held and ignores interruptions.
                Thread.sleep(hovered==NONE?REPEAT_DELAY_IDLE:REPEAT_DELAY_ACTIVE);
            }
            catch (InterruptedException e) {
            }
            synchronized (this) {
                if (hovered!=NONE)
                    performHoverAction();
            }
        }
    }
}

/*
 * A timeline strip that draws each message as a coloured bar, placed by its timestamp between a
 * start and an end date. The bar's height is scaled by text length relative to the longest
 * message. An icon marks the current date, and dragging moves that date and reports it to the
 * applet. A background thread pushes the end date to the current time every second unless the
 * applet is in date mode. Painting goes through an offscreen image, and update skips the
 * background clear.
 */
package chat;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

public class HistoryPanel extends FramedPanel implements Runnable,MouseListener,MouseMotionListener {

	private Image offscreenImage;
	private Image iconImage;

	private Vector entries;
	private ChatApplet applet;

	private Date startDate;
	private Date endDate;
	private Date currentDate;

	private Thread thread;

	private int maxLength;

	public HistoryPanel(String t,ChatApplet a) {
		// clearHistory must run before the thread starts and before any paint, because paint needs
		// startDate, endDate and entries.
		super(t,ChatRepository.defaultInsets);

		this.applet=a;
		this.iconImage=this.applet.getLogoImage();
		this.clearHistory();
		this.addMouseListener(this);
		this.addMouseMotionListener(this);

		this.thread=new Thread(this);
		this.thread.setPriority(Thread.MIN_PRIORITY);
		this.thread.start();
	}

	public void addEntry(Date ts,String t,Color c) {
		this.entries.addElement(new MessageEntry(ts,t,c));
		// maxLength starts at 1, so the bar height division in paint never divides by zero.
		this.maxLength=Math.max(this.maxLength,t.length());
	}

	public void reset(Date start) {
		this.entries=new Vector();
		this.maxLength=1;
		this.startDate=start;
		this.currentDate=this.startDate;
		// The end is set one second after the start, so the time range is never empty after a
		// reset.
		this.setEndDate(new Date(this.startDate.getTime()+1000));
		this.repaint();
	}

	public void setEndDate(Date end) {
		this.endDate=end;
		this.repaint();
	}

	private void setCurrentDate(Date d) {
		this.currentDate=d;
		this.applet.setDate(this.currentDate);
		this.repaint();
	}

	public long getStartTime() {
		return this.startDate.getTime();
	}

	public long getEndTime() {
		return this.endDate.getTime();
	}

	public int getTopY() {
		// The bars occupy 5 to 5 plus the bar height; after a 5-pixel gap, the icon row runs from
		// getTopY to getBottomY.
		return 5*2+ChatRepository.historyBarSize.height;
	}

	public int getBottomY() {
		return 5*2+ChatRepository.historyBarSize.height+this.iconImage.getHeight(this);
	}

	public int getLeftX() {
		return 5;
	}

	public int getRightX() {
		return this.getSize().width-5;
	}

	public int timeToX(long t) {
		try {
			// A linear map from time to x, shifted left by half the icon width to centre the icon.
			// Example: left 5, right 205, range 0..1000, t=500 and a 32-pixel icon give
			// 5+200*500/1000-16 = 89. Any exception, such as division by zero when start equals
			// end, yields 0.
			return (int)(this.getLeftX()+(this.getRightX()-this.getLeftX())*(t-this.getStartTime())/(this.getEndTime()-this.getStartTime())-this.iconImage.getWidth(this)/2);
		} catch(Exception e) {
			return 0;
		}
	}

	public int dateToX(Date d) {
		return this.timeToX(d.getTime());
	}

	public int timeToCenterX(long t) {
		// The same mapping as timeToX, but centred on the bar width.
		return (int)(this.getLeftX()+(this.getRightX()-this.getLeftX())*(t-this.getStartTime())/(this.getEndTime()-this.getStartTime())-ChatRepository.historyBarSize.width/2);
	}

	public int dateToCenterX(Date d) {
		return this.timeToCenterX(d.getTime());
	}

	public long getCurrentTime() {
		return this.currentDate.getTime();
	}

	public Date getCurrentDate() {
		return this.currentDate;
	}

	public void update(Graphics g) {
		this.paint(g);
	}

	public void paint(Graphics g) {
		int newWidth=this.getSize().width;
		int newHeight=this.getSize().height;

		// The buffer is recreated only when the panel's size has changed.
		if(this.offscreenImage==null||this.offscreenImage.getWidth(this)!=newWidth||this.offscreenImage.getHeight(this)!=newHeight) {
			this.offscreenImage=this.createImage(newWidth,newHeight);
		}
		Graphics offscreen=this.offscreenImage.getGraphics();
		offscreen.setColor(ChatRepository.backgroundColor);
		offscreen.fillRect(0,0,newWidth,newHeight);

		offscreen.setColor(Color.black);

		// The axis is a 2-pixel-thick line at the middle of the icon row. Each end gets a
		// 2-pixel-wide tick spanning 2 above to 3 below it.
		offscreen.drawLine(this.getLeftX(),(this.getTopY()+this.getBottomY())/2,this.getRightX(),(this.getTopY()+this.getBottomY())/2);
		offscreen.drawLine(this.getLeftX(),(this.getTopY()+this.getBottomY())/2+1,this.getRightX(),(this.getTopY()+this.getBottomY())/2+1);
		offscreen.drawLine(this.getLeftX(),(this.getTopY()+this.getBottomY())/2-2,this.getLeftX(),(this.getTopY()+this.getBottomY())/2+3);
		offscreen.drawLine(this.getLeftX()+1,(this.getTopY()+this.getBottomY())/2-2,this.getLeftX()+1,(this.getTopY()+this.getBottomY())/2+3);
		offscreen.drawLine(this.getRightX(),(this.getTopY()+this.getBottomY())/2-2,this.getRightX(),(this.getTopY()+this.getBottomY())/2+3);
		offscreen.drawLine(this.getRightX()-1,(this.getTopY()+this.getBottomY())/2-2,this.getRightX()-1,(this.getTopY()+this.getBottomY())/2+3);

		offscreen.drawString(DateFormat.getTimeInstance().format(this.startDate),this.getLeftX(),this.getBottomY()+5);
		offscreen.drawString(DateFormat.getTimeInstance().format(this.endDate),this.getRightX()-this.getFontMetrics(this.getFont()).stringWidth(DateFormat.getTimeInstance().format(this.endDate)),this.getBottomY()+5);

		offscreen.drawImage(this.iconImage,this.dateToX(this.currentDate),this.getTopY(),this);

		for(int i=0;i<this.entries.size();i++) {
			MessageEntry entry=(MessageEntry)this.entries.elementAt(i);
			// Heights run from 1 to the full bar height. Example: a bar height of 21, maxLength 40
			// and a text of 10 characters give 1+20*10/40 = 6, and the bar is bottom-aligned at 5
			// plus the bar height.
			int h=1+(ChatRepository.historyBarSize.height-1)*entry.text.length()/this.maxLength;
			offscreen.setColor(entry.color);
			offscreen.fillRect(this.dateToCenterX(entry.timestamp),5+ChatRepository.historyBarSize.height-h,ChatRepository.historyBarSize.width,h);
		}

		offscreen.dispose();
		g.drawImage(this.offscreenImage,0,0,this);
	}

	public void mouseDragged(MouseEvent e) {
		// The inverse of the axis mapping, applied only strictly inside the axis. Example: left 5,
		// right 205, range 0..1000 and x=105 give a time of 500.
		if(e.getX()>this.getLeftX()&&e.getX()<this.getRightX())
			this.setCurrentDate((new Date(this.getStartTime()+(this.getEndTime()-this.getStartTime())*(e.getX()-this.getLeftX())/(this.getRightX()-this.getLeftX()))));
	}

	public void mouseMoved(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * Any exception, an interrupt included, is ignored, and the loop goes on.
	 */
	public void run() { // update length indicator (if playback is not active)
		while(true)
			try {
				Thread.sleep(1000);
				if(!this.applet.isDateMode())
					this.setEndDate(new Date());
			} catch(Exception e) {
			}
	}

	public void clearHistory() {
		// A new range is started at the current time, with the entries emptied.
		this.maxLength=1;
		this.entries=new Vector();
		this.reset(new Date());
	}
}

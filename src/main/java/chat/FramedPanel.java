/*
 * A panel whose margins are twice the given insets, with a frame line drawn halfway into those
 * margins and the title set into a gap in the top edge.
 */
package chat;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

// Panel with a framed border

public class FramedPanel extends InsetsPanel {

	private String title;

	public FramedPanel(String t,Insets i) {
		// Example: insets of 5 give margins of 10, and the frame then runs 5 pixels in from each
		// edge.
		super(i.top*2,i.left*2,i.bottom*2,i.right*2);
		this.title=t;
	}

	public void setTitle(String t) {
		this.title=t;
		this.repaint();
	}

	public void paint(Graphics g) {
		super.paint(g);
		this.setForeground(Color.black);
		// The top edge is drawn in two pieces: up to the left margin, then from 10 pixels past the
		// title's width, which leaves a gap for the title.
		g.drawLine(this.insets.left/2,this.insets.top/2,this.insets.left,this.insets.top/2);
		g.drawLine(this.insets.left+this.getFontMetrics(this.getFont()).stringWidth(this.title)+10,this.insets.top/2,this.getSize().width-this.insets.right/2,this.insets.top/2);
		g.drawLine(this.insets.left/2,this.insets.top/2,this.insets.left/2,this.getSize().height-this.insets.bottom/2);
		g.drawLine(this.getSize().width-this.insets.right/2,this.insets.top/2,this.getSize().width-this.insets.right/2,this.getSize().height-this.insets.bottom/2);
		g.drawLine(this.insets.left/2,this.getSize().height-this.insets.bottom/2,this.getSize().width-this.insets.right/2,this.getSize().height-this.insets.bottom/2);

		// The title starts 5 pixels after the left margin, with its baseline one font height below
		// the top.
		g.drawString(this.title,this.insets.left+5,this.getFontMetrics(getFont()).getHeight());
	}
}

/*
 * requestFocus, transferFocus and hasFocus are overridden to set, clear and read a private flag
 * instead of AWT keyboard focus. Several panels can therefore be flagged at once, and callers must
 * clear the old one themselves.
 */
package chat;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

// Panel that displays a dotted border around itself when focused

public class FocusPanel extends InsetsPanel {

	private boolean focused=false;

	public FocusPanel() {
		this(new Insets(0,0,0,0));
	}

	public FocusPanel(Insets i) {
		super(i);
	}

	public void paint(Graphics g) {
		super.paint(g);
		if(this.focused) {
			g.setColor(Color.black);
			// Dots are placed every 2 pixels, 2 pixels in from the top and left edges; the bottom
			// and right rows sit at size minus 2.
			for(int i=2;i<this.getSize().width-2;i+=2) {
				g.drawLine(i,2,i,2);
				g.drawLine(i,this.getSize().height-2,i,this.getSize().height-2);
			}
			for(int i=2;i<this.getSize().height-2;i+=2) {
				g.drawLine(2,i,2,i);
				g.drawLine(this.getSize().width-2,i,this.getSize().width-2,i);
			}
		}
	}

	public void requestFocus() {
		// Repaints only when the flag actually changes.
		if(!this.focused) {
			this.focused=true;
			this.repaint();
		}
	}

	public void transferFocus() {
		if(this.focused) {
			this.focused=false;
			this.repaint();
		}
	}

	public boolean hasFocus() {
		return this.focused;
	}

}

/*
 * Paints, in this order, the colour over the whole canvas, the image scaled by zoom and centred,
 * and then a one-pixel black frame; each setter stores its value and asks for a repaint.
 */
package chat;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

// Canvas that shows a portrait image, scaled by zoom and centred, on the user's colour

public class PortraitCanvas extends Canvas {

	protected Image image;
	protected double zoom=1.0;
	private Color color;
	private boolean bordered;

	public void setImage(Image i) {
		this.image=i;
		this.repaint();
	}

	public void setColor(Color c) {
		this.color=c;
		this.repaint();
	}

	public void setBordered(boolean b) {
		this.bordered=b;
		this.repaint();
	}

	public void paint(Graphics g) {
		int w=this.getSize().width,h=this.getSize().height;
		if(this.color!=null) {
			g.setColor(this.color);
			g.fillRect(0,0,w,h);
		}
		if(this.image!=null) {
			int iw=(int)(this.image.getWidth(this)*this.zoom),ih=(int)(this.image.getHeight(this)*this.zoom);
			// The sizes are -1 while the image is still loading, so nothing is drawn until the
			// canvas, passed as image observer, is repainted.
			if(iw>0&&ih>0)
				g.drawImage(this.image,(w-iw)/2,(h-ih)/2,iw,ih,this);
		}
		if(this.bordered) {
			g.setColor(Color.black);
			g.drawRect(0,0,w-1,h-1);
		}
	}
}

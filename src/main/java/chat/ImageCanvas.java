/*
 * A canvas that draws an image stretched to its own size, or nothing when the image is null. After
 * setLink, it shows a hand cursor on hover and opens the stored URL through the applet on click.
 */
package chat;

import java.awt.Canvas;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.MalformedURLException;
import java.net.URL;

// Canvas that displays an image

public class ImageCanvas extends java.awt.Canvas implements MouseListener,Cloneable {

	private Image image;

	private ChatApplet applet;
	private String url;

	public ImageCanvas() {
		this(null,new Dimension(0,0));
	}

	public ImageCanvas(Dimension d) {
		this(null,d);
	}

	public ImageCanvas(Image i,Dimension d) {
		this.image=i;
		this.setSize(d);
	}

	/**
	 * Does not repaint, so the new image shows only on the next paint.
	 */
	public void setImage(Image i) {
		this.image=i;
	}

	public void paint(Graphics g) {
		if(this.image!=null)
			g.drawImage(this.image,0,0,this.getSize().width,this.getSize().height,this);
	}

	public void setLink(ChatApplet a,String u) {
		// A null applet leaves the canvas without a link. Each call with an applet registers
		// another mouse listener.
		if(a!=null) {
			this.applet=a;
			this.url=u;
			this.addMouseListener(this);
		}
	}

	public void mouseClicked(MouseEvent e) {
		try {
			// The unscrambled string is passed as the target name, and a malformed URL is ignored.
			this.applet.showDocument(new URL(this.url),unscramble(""));
		} catch(MalformedURLException ex) {
		}
	}

	public void mouseEntered(MouseEvent e) {
		this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	public void mouseExited(MouseEvent e) {
		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public Object clone() {
		// Object.clone makes a field-by-field copy, so the clone shares the same image, applet and
		// url references.
		try {
			return super.clone();
		} catch(CloneNotSupportedException e) {
			return null;
		}
	}

	// string XOR unscrambling
	private static String unscramble(String s) {
		// Each char is XORed with one of five keys chosen by its index modulo 5, so the operation
		// reverses itself.
		char c[]=s.toCharArray();
		int i=0;
		for(int l=c.length;i<l;i++) {
			switch(i%5) {
				case 0: c[i]=((char)(c[i]^(char)0x4)); break;
				case 1: c[i]=((char)(c[i]^(char)0x29)); break;
				case 2: c[i]=((char)(c[i]^(char)0x52)); break;
				case 3: c[i]=((char)(c[i]^(char)0x3c)); break;
				default: c[i]=((char)(c[i]^(char)0x2e));
			}
		}

		return new String(c);
	}

}

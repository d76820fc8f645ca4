package chat;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

// Panel with a framed border

public class FramedPanel extends InsetsPanel {

	private String title;

	public FramedPanel(String t,Insets i) {
		super((int)(i.top*2),(int)(i.left*2),(int)(i.bottom*2),(int)(i.right*2));
		this.title=t;
	}

	public void setTitle(String t) {
		this.title=t;
		this.repaint();
	}

	public void paint(Graphics g) {
		super.paint(g);
		this.setForeground(Color.black);
		g.drawLine((int)(this.insets.left/2),(int)(this.insets.top/2),(int)(this.insets.left),(int)(this.insets.top/2));
		g.drawLine(this.insets.left+this.getFontMetrics(this.getFont()).stringWidth(this.title)+10,(int)(this.insets.top/2),this.getSize().width-(int)(this.insets.right/2),(int)(this.insets.top/2));
		g.drawLine((int)(this.insets.left/2),(int)(this.insets.top/2),(int)(this.insets.left/2),this.getSize().height-(int)(this.insets.bottom/2));
		g.drawLine(this.getSize().width-(int)(this.insets.right/2),(int)(this.insets.top/2),this.getSize().width-(int)(this.insets.right/2),this.getSize().height-(int)(this.insets.bottom/2));
		g.drawLine((int)(this.insets.left/2),this.getSize().height-(int)(this.insets.bottom/2),this.getSize().width-(int)(this.insets.right/2),this.getSize().height-(int)(this.insets.bottom/2));

		g.drawString(this.title,this.insets.left+5,this.getFontMetrics(getFont()).getHeight());
	}
}

package chat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.StringTokenizer;

public class Balloon extends Component {
	//constants
	//tail position
	public static final int TAIL_RIGHT = 0; //tail sticks out the right side
	public static final int TAIL_LEFT = 1; //tail sticks out the left side
	//dimensions
	public static final int PADDING_X = 5;
	public static final int PADDING_Y = 5;
	public static final double BODY_RATIO = 0.8; //ratio of body size to total size
	public static final double SPACING_RATIO = 0.2; //the spacing between tail endpoints
	public static final double LINE_SPACING = 1.2; //the spacing between text lines
	//private data
	private Rectangle bounds; //the balloon bounds
	private String text; //the speech balloon text
	private Color borderColor; //the border and text color
	private Font font; //the font for the text
	private int tailPosition; //the tail position

	public Balloon(Rectangle bnds, String text, Color borderColor) {
		this(bnds, text, borderColor, TAIL_RIGHT);
	}

	public Balloon(Rectangle bnds, String text, Color borderColor,
			int tailPosition) {
		this(bnds, text, ChatRepository.defaultFont, borderColor, tailPosition);
	}

	public Balloon(Rectangle bnds, String text, Font font, Color borderColor,
			int tailPosition) {
		bounds = new Rectangle(bnds.x, bnds.y, bnds.width,
				bnds.height);
		this.text = text;
		this.font = font;
		this.borderColor = borderColor;
		this.tailPosition = tailPosition;
	}

	public void paint(Graphics g) {
		if (text == null || text.equals("")) {
			return;
		}
		//draw the balloon
		int[] tx = new int[] {
				tailPosition==TAIL_RIGHT? bounds.x+bounds.width : bounds.x,
				bounds.x+(int)(bounds.width*BODY_RATIO/2),
				bounds.x+(int)(bounds.width*(1+SPACING_RATIO)/2) };
		int[] ty = new int[] { bounds.y+bounds.height,
				bounds.y+(int)(bounds.height*BODY_RATIO),
				bounds.y+(int)(bounds.height*BODY_RATIO) };
		//draw the fill
		ChatUtil.fillHatched(g,new Rectangle(bounds.x,bounds.y,bounds.width,
				(int)(bounds.height*BODY_RATIO)),Color.white);
		//draw the border
		g.setColor(borderColor);
		g.drawLine(bounds.x,bounds.y,bounds.x+bounds.width,bounds.y);
		g.drawLine(bounds.x,bounds.y,bounds.x,
				bounds.y+(int)(bounds.height*BODY_RATIO));
		g.drawLine(bounds.x+bounds.width,bounds.y,bounds.x+bounds.width,
				bounds.y+(int)(bounds.height*BODY_RATIO));
		g.drawLine(bounds.x,bounds.y+(int)(bounds.height*BODY_RATIO),
			tx[1],ty[1]);
		g.drawLine(bounds.x+bounds.width,bounds.y+(int)(bounds.height*
			BODY_RATIO),tx[2],ty[2]);
		g.drawLine(tx[0],ty[0],tx[1],ty[1]);
		g.drawLine(tx[0],ty[0],tx[2],ty[2]);
		//draw text
		//store the existing font
		Font saveFont = g.getFont();
		//draw the text
		g.setFont(font);
		int fontAscent = getFontMetrics(font).getAscent();
		int fontHeight = (int)(getFontMetrics(font).getHeight()*LINE_SPACING);
		StringTokenizer st = new StringTokenizer(text+" ");
		Rectangle textBounds = new Rectangle(bounds.x+PADDING_X,
			bounds.y+PADDING_Y,bounds.width-2*PADDING_X,
			(int)(bounds.height*BODY_RATIO)-2*PADDING_Y);
		int textX = textBounds.x; //x position of text
		int textY = textBounds.y; //y position of text
		String line = "";
		String token = "";
		while (textY+fontAscent < textBounds.y+textBounds.height &&
			(st.hasMoreTokens() || line.length() > 0)) {
			//fill the line with tokens
			boolean eol = false;
			int tokensRead = 0;
			if (getFontMetrics(font).stringWidth(line) > textBounds.width) {
				eol = true;
			}
			while (!eol) {
				//get the next token
				eol = !st.hasMoreTokens();
				if (!eol) {
					token = st.nextToken()+" ";
					//see if the token fits
					if (getFontMetrics(font).stringWidth(line+token) >
						textBounds.width) {
						//the line's been filled, so exit
						eol = true;
					} else {
						//add the token to the current line
						line += token;
						token = "";
						tokensRead++;
					}
				}
			}
			if (tokensRead == 0 && line.length() == 0 && token.length() > 0) {
				line += token;
				token = "";
			}
			while (getFontMetrics(font).stringWidth(line) > textBounds.width &&
				line.length() > 0) {
				line = line.substring(0,line.length()-1);
			}
			g.drawString(line,textX,textY+fontAscent);
			textY += fontHeight; //move to the next line
			line = token;
			token = "";
		}
		//restore the existing font
		g.setFont(saveFont);
	}
}

/*
 * Finds the bounding box of the projected polygon and draws the image at the box's top left,
 * scaled to the box's height. The label goes below the box, and any balloon text is drawn to the
 * left of the image.
 */
package chat;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

// image with label and optional balloon in a 3d scene

public class Image3D {

	private Polygon3D polygon;
	private Image image;
	private String label;
	private String balloonText;
	private Color color;

	public Image3D(Polygon3D polygon,Image image,String label,String balloonText,Color color) {
		this.polygon=polygon;
		this.image=image;
		this.label=label;
		this.balloonText=balloonText;
		this.color=color;
	}

	public void draw(Graphics g) {
		int minx=Integer.MAX_VALUE;
		int maxx=Integer.MIN_VALUE;
		int miny=Integer.MAX_VALUE;
		int maxy=Integer.MIN_VALUE;

		for(int i=0;i<this.polygon.getPointCount();i++) { // get min/max x/y
			minx=Math.min(minx,polygon.xPoints[i]);
			maxx=Math.max(maxx,polygon.xPoints[i]);
			miny=Math.min(miny,polygon.yPoints[i]);
			maxy=Math.max(maxy,polygon.yPoints[i]);
		}

		Rectangle r;
		if(this.image!=null) {
			// The width keeps the image's aspect ratio. Example: a 40x80 image in a box 120 high
			// is drawn 60 wide. If the height is not known yet (0 or less), the width falls back
			// to half the box height.
			r=new Rectangle(minx,miny,this.image.getHeight(null)>0?this.image.getWidth(null)*(maxy-miny)/this.image.getHeight(null):(maxy-miny)/2,maxy-miny); // keep image aspect ratio
			g.drawImage(this.image,r.x,r.y,r.width,r.height,null);
		} else {
			// With no image, a hatched placeholder of the same half-height width is drawn.
			r=new Rectangle(minx,miny,(maxy-miny)/2,maxy-miny);
			ChatUtil.fillHatched(g,r,Color.black);
		}

		g.setFont(ChatRepository.labelFont);
		g.setColor(this.color);
		g.drawString(this.label,minx,maxy+ChatRepository.labelFont.getSize());

		if((this.balloonText!=null)&&(this.balloonText.length()>0)) {
			int balloonHeight=r.height;
			// The balloon is as tall as the image rectangle, and its width keeps the proportions
			// of balloonSize.
			int balloonWidth=ChatRepository.balloonSize.width*balloonHeight/ChatRepository.balloonSize.height;
			// The balloon sits 10 pixels left of the image, centred on its top edge. The font size
			// grows by 4 for each whole multiple of the base balloon width. Example: a base of
			// 100x50 and a height of 100 give a width of 200 and a size of 16.
			Balloon b=new Balloon(new Rectangle(r.x-balloonWidth-10,r.y-balloonHeight/2,balloonWidth,balloonHeight),this.balloonText,new Font(ChatRepository.labelFont.getName(),ChatRepository.labelFont.getStyle(),8+balloonWidth/ChatRepository.balloonSize.width*4),this.color,0);
			b.paint(g);
		}
	}
}

/*
 * Draws a polygon as its flat fill, then, when the texture holds a loaded image, draws that image
 * stretched to the polygon's screen bounds and clipped to its outline. Copies share the same
 * TextureBuffer.
 */
package chat;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.PixelGrabber;

/** A polygon drawn as its texture stretched over it */
public class Texture3D extends Polygon3D {
	
	private TextureBuffer texture;
	
	public Texture3D() {}
	
	public Texture3D(TextureBuffer texture) {this.texture = texture;}
	
	Texture3D(Texture3D a)
	{
		super(a);
		texture = a.texture;
	}
	
	Polygon3D copy() {return new Texture3D(this);}
	
	public void setTexture(TextureBuffer texture) {this.texture = texture;}
	
	public void draw(Graphics g)
	{
		super.draw(g);
		if (texture != null && texture.image != null) {
			Polygon p = new Polygon(xPoints, yPoints, xPoints.length);
			Rectangle r = p.getBounds();
			Shape clip = g.getClip();
			// The previous clip is put back after drawing, so whatever is drawn next is not cut to
			// this outline.
			g.setClip(p);
			g.drawImage(texture.image, r.x, r.y, r.width, r.height, null);
			g.setClip(clip);
		}
	}
	
	/** The pixels of an image; an image that does not load gives one blank pixel */
	public static class TextureBuffer {
		public int[] pixels;
		public int width, height;
		
		Image image;
		
		public TextureBuffer(Image image)
		{
			width = image.getWidth(null);
			height = image.getHeight(null);
			if (width > 0 && height > 0) {
				pixels = new int[width * height];
				try {
					if (new PixelGrabber(image, 0, 0, width, height, pixels, 0, width).grabPixels()) {
						this.image = image;
						return;
					}
				} catch (InterruptedException e) {
				}
			}
			// Reached when the size is unknown or when the grab fails or is interrupted: the
			// buffer becomes one white pixel and image stays null, so draw shows only the fill.
			width = height = 1;
			pixels = new int[] {0xffffff};
		}
	}
}

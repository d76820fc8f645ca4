/*
 * Lets an AWT Image be sent through Java serialization. The image field is transient, and custom
 * writeObject and readObject methods carry the width, the height and the ARGB pixel array, with
 * the array deflate-compressed. The constructor waits for the image's size to be known,
 * writeObject grabs the pixels at send time, and readObject rebuilds a fresh image from the
 * received pixels.
 */
package chat;

import java.awt.Image;
import java.awt.Label;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/** Hilfsklasse, die es ermöglicht,  die Image-Objekte von Java zu serialisieren.
Komprimiert die Daten zusätzlich über den DeflaterOutputStream.
*/
public class SerializableImage implements Serializable,ImageObserver,Cloneable {
  static final long serialVersionUID =-2975749503113144495L;

  private transient Image image;
  private int[] buffer;
  private int width;
  private int height;

  public SerializableImage (Image image) {
    this.image = image;
    // Polls every 250 ms for up to 20 seconds while either dimension is still reported as -1.
    long timeOut = 20000;
    long startTime = System.currentTimeMillis();
    while( ((this.image.getWidth(this) == -1) ||
      (this.image.getHeight(this) == -1)) &&
      ((System.currentTimeMillis() - startTime) < timeOut)) {
        try {
          Thread.sleep(250);
        }
        catch (InterruptedException e) {
        }
    }
    // If the size never becomes known, both dimensions are clamped to 0 and the buffer is empty.
    width = Math.max(0,this.image.getWidth(this));
    height = Math.max(0,this.image.getHeight(this));
    buffer = new int[width * height];
  }

  private void writeObject (ObjectOutputStream out) throws IOException {
    // Grabs the full image into buffer with a scanline length of width.
    PixelGrabber grabber = new PixelGrabber(image,0,0,width,height,buffer,0,width);
    try  {
      grabber.grabPixels();
    }
    catch (InterruptedException e) {
    }
    // The sizes are written as plain ints ahead of the compressed section, and readObject reads
    // them back in the same order.
    out.writeInt(width);
    out.writeInt(height);
    DeflaterOutputStream deflater = new DeflaterOutputStream(out,new Deflater(Deflater.BEST_COMPRESSION,false));
    new ObjectOutputStream(deflater).writeObject(buffer);
    // finish writes the remaining compressed data without closing the outer stream, so that stream
    // can still be used afterwards.
    deflater.finish();
    deflater.flush();
  }

  private void readObject (ObjectInputStream in) throws IOException, ClassNotFoundException {
    width = in.readInt();
    height = in.readInt();
    InflaterInputStream inflater = new InflaterInputStream(in,new Inflater(false));
    buffer = (int[])new ObjectInputStream(inflater).readObject();
    // A Label serves only as a Component on which createImage can be called; the pixels are read
    // back in the same row layout.
    image = new Label().createImage(new MemoryImageSource(width,height,ColorModel.getRGBdefault(),buffer,0,width));
  }
  
  /** Liefert das gespeicherte Bild zurück. */
  public Image getImage(){
    return image;
  }
  
  /**
   * Returns false once ALLBITS is set, which tells AWT that no further updates are needed.
   */
  public boolean imageUpdate (Image img,int infoflags,int x,int y,int w,int h) {
    if ((infoflags & ImageObserver.ALLBITS) !=0)
      return false;
    return true;
  }
}

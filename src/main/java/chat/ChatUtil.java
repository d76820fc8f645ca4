package chat;

import java.applet.Applet;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.TextComponent;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;

/**
 * ChatUtil contains a number of static Java and Java2d routines and constants
 * used by various ChatWorlds classes.
 */

public class ChatUtil 
{
/***************************************************************************/
  /**
   * Distance
   * Distance between two points
   * @param      p1      One point
   * @param      p2      Another point
   *
   */
  public static int distance (Point p1, Point p2)
  {
     return (int)Math.sqrt( (Math.pow(p1.x-p2.x, 2) + Math.pow(p1.y-p2.y, 2)) );
   } //end distance routine.
/***************************************************************************/
  /**
   * lighten
   * Returns a color blended toward white.
   * @param      in_color        The color to work on.
   *
   */ 
  public static Color lighten(Color in_color)
  {
    return new Color(
      (in_color.getRed() + 255) / 2, 
      (in_color.getGreen() + 255) / 2,
      (in_color.getBlue() + 255) / 2);
  }
/***************************************************************************/
  /**
   * Addangles
   * Add two angles in degrees and keep result in the range 0..359 inclusive
   * @param a    First angle
   * @param b    Second angle
   *
   */
  public static int addAngles(int a, int b)
  {
    return((a + b) % 360);
  } //end addangles
/***************************************************************************/
  /**
   * angleDifference
   * Return the difference between two angles, bounded to the range 0..359.
   * @param                     iOldHeading, iNewHeading: The two angles to be compared (in degrees).
   */
  public static int angleDifference(int iOldHeading, int iNewHeading)
  {
    return Math.abs(iOldHeading - iNewHeading + 360) % 360;
  }
/***************************************************************************/
  /**
   * averageAngle
   * Return the average of two angles in the range 0..359
   * @param                     iAngle1, iAngle2: The two angles whose average is to be returned.
   */ 
  public static int averageAngle(int iAngle1, int iAngle2)
  {
    int iTest = ((iAngle1 + iAngle2) / 2) % 360;
    if(Math.abs(iAngle1 - iAngle2) > 180)
      iTest = (iTest + 180) % 360;
    return iTest;
  } 
/***************************************************************************/
  /**
   * angleBetween
   * Angle from p1 to p2 as measured from the horizontal in degrees
   * bounded to the range 0..359 inclusive
   * @param p1  The first point
   * @param p2  The second point
   *
   */
  public static int angleBetween(Point p1, Point p2)
  {
    return(((int)((Math.atan2(p1.y - p2.y, p2.x - p1.x)) / (Math.PI/180)) + 360) % 360);
  } // end anglebetween routine
/***************************************************************************/
  /**
   * isAngleInRange
   * Returns true if a given angle is in the range defined by two other angles.
   * Takes into account wrapping over 359-0 traversal
   * @param  iCompare         The angle to compare
   * @param  iRange1, iRange2 The two angles defining the extremes of the range.
   *
   */ 
  public static boolean isAngleInRange(int iCompare, int iRange1, int iRange2)
  {
    if(iRange1 > iRange2)
    {
      if(iCompare != iRange1 && iCompare != iRange2 && ChatUtil.isAngleInRange(iCompare, iRange2, iRange1))
        return false;
      else
        return true;
    }
    if(iCompare >= iRange1 && iCompare <= iRange2)
      return true;
    return false;
  }
/***************************************************************************/
  /**
   * fillHatched
   * Fill a region with a hatched pattern.
   * @param g               The graphics context to draw on.
   * @param r               The rectangle to hatch.
   * @param c               The color to hatch with.
   *
   */
  public static void fillHatched(Graphics g, Rectangle r, Color c)
  {
    Rectangle rOldClip = (Rectangle)g.getClip();
    Color cOldColor = g.getColor();
    g.setClip(r);
    g.setColor(c);
    for(int iCurrPos = -r.height; iCurrPos <= r.width; iCurrPos += 2)
    {
      g.drawLine(
        r.x + iCurrPos,
        r.y,
        r.x + iCurrPos - r.height,
        r.y + r.height);
      g.drawLine(
        r.x + iCurrPos,
        r.y,
        r.x + iCurrPos + r.height,
        r.y + r.height);
    }
    g.setClip(rOldClip);
    g.setColor(cOldColor);
  }
/***************************************************************************/
  /**
   * addToGrid
   * Add a component to a panel using a set of constraints.
   * @param container
   * @param component
   * @param constraints
   *
   */
  public static void addToGrid(Container container, Component component, GridBagConstraints constraints)
  {
    if(!(container.getLayout() instanceof GridBagLayout))
      container.setLayout(new GridBagLayout());
    ((GridBagLayout)container.getLayout()).setConstraints(component, constraints);
    container.add(component);
  }
/***************************************************************************/
  /**
   * addToGridWithInsets
   * Add a rectangular Component to a GridBag panel with the specified Insets.
   * @param container
   * @param insets
   *
   */
  public static void addToGridWithInsets(
    Container container,
    Component component,
    Insets insets)
  {//Construct the constraints, with half the insets on each side:
    GridBagConstraints cc = new GridBagConstraints();
    cc.anchor = GridBagConstraints.NORTHWEST;
    cc.insets = new Insets(insets.top / 2, insets.left / 2, insets.bottom / 2, insets.right / 2);
    cc.fill = GridBagConstraints.BOTH;
    ChatUtil.addToGrid(container, component, cc);
  }
/***************************************************************************/
  /**
   * addToGridDefault
   * Add a Component to a panel with standard Insets.
   *
   */
  public static void addToGridDefault(Container container, Component component)
  {
    ChatUtil.addToGridWithInsets(container, component, ChatRepository.defaultInsets);
  }
/***************************************************************************/
  /**
   * addStretchedToGrid
   * Add a horizontally stretched Component to a panel as the last
   * Component of its row.
   * @param component        The Component.
   * @param container        The InsetsPanel.
   *
   */ 
  public static void addStretchedToGrid(Container container, Component component, Insets insets)
  {//Construct the constraints, with half the insets on each side:
    GridBagConstraints cc = new GridBagConstraints();
    cc.anchor = GridBagConstraints.NORTHWEST;
    cc.insets = new Insets(insets.top / 2, insets.left / 2, insets.bottom / 2, insets.right / 2);
    cc.weightx = 1.0;
    cc.fill = GridBagConstraints.BOTH;
    cc.gridwidth = GridBagConstraints.REMAINDER;
    ChatUtil.addToGrid(container, component, cc);
  }
/***************************************************************************/
  /**
   * addStretchedDefault
   * Add a stretched Component to a panel using standard Insets.
   * @param component        The Component.
   * @param container        The InsetsPanel.
   *
   */ 
  public static void addStretchedDefault(Container container, Component component)
  {
    ChatUtil.addStretchedToGrid(container, component, ChatRepository.defaultInsets);
  }
/***************************************************************************/
  /**
   * setReadOnly
   * Make the text components of a container read only and disable its
   * checkboxes, choices and scrollbars.
   *
   */
  public static void setReadOnly(Container container)
  {
    Component[] components = container.getComponents();
    for(int i = 0; i < components.length; i++)
    {
      if(components[i] instanceof TextComponent)
        ((TextComponent)components[i]).setEditable(false);
      else if((components[i] instanceof Checkbox)||(components[i] instanceof Choice)||
              (components[i] instanceof Scrollbar))
        components[i].setEnabled(false);
      else if(components[i] instanceof Container)
        setReadOnly((Container)components[i]);
    }
  }
/***************************************************************************/
  /**
   * formatTime
   * Return a Date as a short time string.
   *
   */
  public static String formatTime(Date d)
  {
    return(DateFormat.getTimeInstance(DateFormat.SHORT).format(d));
  }
/***************************************************************************/
  /**
   * ProjectPoint
   * "Project" a point that is the specified Euclidean distance away from a
   * reference point and that lies on a line of the specified angle with the
   * horizontal axis.
   * @param       ptRef     The reference point.
   * @param       ptTarget  The point to be moved.
   * @param       iAngle    The angle for projection.
   *
   */ 
  public static Point projectPoint(Point ptRef, Point ptTarget, int iAngle)
  {
    int iDistance = distance(ptRef, ptTarget);
    int iRotHeading = addAngles(angleBetween(ptRef, ptTarget), iAngle);
    ptTarget.x = ptRef.x + (int)(ChatMath.cos(iRotHeading) * (iDistance));
    ptTarget.y = ptRef.y + (int)(ChatMath.sin(iRotHeading) * (iDistance));
    return ptTarget;
  }
/***************************************************************************/
  /**
   * sign
   * Returns 1.0 if the number is positive, -1.0 if negative and 0.0 if zero.
   *
   */
  public static double sign(double in)
  {
    if(in != 0.0D)
      return Math.abs(in) / in;
    return 0.0D;
  }
/***************************************************************************/
  /**
   * toIntArray
   * Convert a byte array to an integer array.
   *
   */
  public static int[] toIntArray(byte[] in)
  {
    int[] out = new int[in.length];
    for(int i = 0; i < in.length; i++)
      out[i] = in[i];
    return out;
  }
/***************************************************************************/
  /**
   * toByteArray
   * Convert an integer array to a byte array.
   *
   */
  public static byte[] toByteArray(int[] in)
  {
    byte[] out = new byte[in.length];
    for(int i = 0; i < in.length; i++)
      out[i] = (byte)in[i];
    return out;
  }
/***************************************************************************/
  /**
   * loadImage
   * Load an image from a URL.
   *
   */
  public static Image loadImage(URL url)
  {
    Applet applet = new Applet();
    MediaTracker mediatracker = new MediaTracker(applet);
    Image image = applet.getToolkit().getImage(url);
    mediatracker.addImage(image, 0);
    try
    {
      mediatracker.waitForAll();
    }
    catch(InterruptedException e) { }
    return image;
  }
/***************************************************************************/  
  /**
   * loadImageFromPath
   * Load an image from a full pathname.
   *
   *
   */
  public static Image loadImageFromPath(String sPath)
  {
    Applet applet = new Applet();
    MediaTracker mediatracker = new MediaTracker(applet);
    Image image = applet.getToolkit().getImage(sPath);
    mediatracker.addImage(image, 0);
    try
    {
      mediatracker.waitForAll();
    }
    catch(InterruptedException e) { }
    return image;
  }
/***************************************************************************/
  /**
   * Pad a string to the right with the given character to the required length.
   *
   */
  public static String padString(String sIn, char cPad, int iWidth)
  {
    return ChatUtil.padStringSide(sIn, cPad, iWidth, true);
  }
/***************************************************************************/
  /**
   * Pad a string with the given character to the required length.
   *
   */
  public static String padStringSide(String sIn, char cPad, int iWidth, boolean bRightSide)
  {
    if(sIn.length() >= iWidth)
      return sIn.substring(0, iWidth);
    //The above test is necessary because StringBuffer doesn't clip.
    StringBuffer sbOut = new StringBuffer(iWidth);
    sbOut.insert(0, sIn);
    while(sbOut.length() < iWidth)
    {
      if(bRightSide)
        sbOut.append(cPad);
      else
        sbOut.insert(0, cPad);
    }
    return sbOut.toString();
  }
/***************************************************************************/
  /**
   * parseInt
   * Construct an integer out of a string, returning 0 in case of failure.
   *
   */
  public static int parseInt(String sInput)
  {
    int iReturn;
    try
    {
      iReturn = (new Integer(sInput)).intValue();
    }
    catch(Exception e)
    {
      return 0;
     }
         return iReturn;
   }
/***************************************************************************/
}//end class.

/*
 * Holds an ordered list of polygons and applies each scene step to every one of them in turn.
 * Translate and rotate move the vertices in place, and clip builds a new object from clipped
 * copies. Project computes each polygon's screen points and shading, sort orders the polygons back
 * to front, and draw fills them. Drawing needs project to have run since the last move, because
 * each polygon paints from the points it stored then.
 */
package chat;

import java.awt.Graphics;
import java.util.Vector;

/** A collection of polygons in a 3 dim scene */
public class Object3D {
	
	private Vector polygons = new Vector();
	
	public Object3D() {}
	
	/**
	 * Copies every polygon, so moving the new object leaves the source untouched; add(Object3D)
	 * below shares the same polygon objects instead.
	 */
	public Object3D(Object3D a)
	{
		for (int i = 0; i < a.getPolygonCount(); i++)
			add(a.getPolygon(i).copy());
	}
	
	public Object3D(Polygon3D p) {add(p);}
	
	public void add(Polygon3D p) {polygons.addElement(p);}
	
	public void add(Object3D a)
	{
		for (int i = 0; i < a.getPolygonCount(); i++)
			add(a.getPolygon(i));
	}
	
	public void remove(Polygon3D p) {polygons.removeElement(p);}
	
	public int getPolygonCount() {return polygons.size();}
	
	public Polygon3D getPolygon(int i) {return (Polygon3D)polygons.elementAt(i);}
	
	public void translate(Vertex3D a)
	{
		for (int i = 0; i < getPolygonCount(); i++)
			getPolygon(i).translate(a);
	}
	
	public void rotate(Orientation ori)
	{
		for (int i = 0; i < getPolygonCount(); i++)
			getPolygon(i).rotate(ori);
	}
	
	/// A new object of what lies on the kept side of the plane.
	
	public Object3D clip(Plane3D plane)
	{
		Object3D result = new Object3D();
		for (int i = 0; i < getPolygonCount(); i++) {
			Polygon3D p = plane.clip(getPolygon(i));
			if (p != null)
				result.add(p);
		}
		return result;
	}
	
	public void project(int width, int height, Light light, boolean shade)
	{
		for (int i = 0; i < getPolygonCount(); i++)
			getPolygon(i).project(width, height, light, shade);
	}
	
	/// Farthest first; polygons of equal depth keep their order.
	
	public void sort()
	{
		// Insertion sort on each polygon's largest z. The while stops at an earlier polygon that
		// is not nearer, so equal depths never swap: depths 5, 9, 5 become 9, 5, 5.
		for (int i = 1; i < getPolygonCount(); i++) {
			Polygon3D p = getPolygon(i);
			int j = i;
			while (j > 0 && getPolygon(j - 1).farthest() < p.farthest())
				j--;
			if (j < i) {
				polygons.removeElementAt(i);
				polygons.insertElementAt(p, j);
			}
		}
	}
	
	public void draw(Graphics g)
	{
		for (int i = 0; i < getPolygonCount(); i++)
			getPolygon(i).draw(g);
	}
}

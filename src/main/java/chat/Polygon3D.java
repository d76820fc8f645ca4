/*
 * Keeps a polygon's vertices, normal and colour in scene space. Rotate turns the vertices and the
 * normal together, project turns them into screen points and a shaded draw colour, and draw fills
 * the polygon with what project stored.
 */
package chat;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

/** A flat polygon in a 3 dim scene, projected to xPoints/yPoints */
public class Polygon3D {
	
	Vector vertices = new Vector();
	
	public Vertex3D normal = new Vertex3D();
	public Color color = Color.white;
	
	public int[] xPoints, yPoints;
	
	Color drawColor;
	
	public Polygon3D() {}
	
	public Polygon3D(Polygon3D a)
	{
		for (int i = 0; i < a.vertices.size(); i++)
			addVertex(new Vertex3D((Vertex3D)a.vertices.elementAt(i)));
		normal = new Vertex3D(a.normal);
		color = a.color;
	}
	
	Polygon3D copy() {return new Polygon3D(this);}
	
	public void addVertex(Vertex3D v) {vertices.addElement(v);}
	
	public int getPointCount() {return vertices.size();}
	
	public void translate(Vertex3D a)
	{
		for (int i = 0; i < vertices.size(); i++)
			((Vertex3D)vertices.elementAt(i)).add(a);
	}
	
	public void rotate(Orientation ori)
	{
		for (int i = 0; i < vertices.size(); i++)
			((Vertex3D)vertices.elementAt(i)).rotate(ori);
		normal.rotate(ori);
	}
	
	/// Perspective: straight ahead is +z, up is +y, right is -x.
	
	void project(int width, int height, Light light, boolean shade)
	{
		int n = vertices.size();
		// f is half the width, using integer division, so a vertex whose x equals its z lands at
		// the left edge: width 200 and v = (1, 0, 1) give 100 - 100 * 1 / 1 = 0.
		double f = width / 2;
		xPoints = new int[n];
		yPoints = new int[n];
		for (int i = 0; i < n; i++) {
			Vertex3D v = (Vertex3D)vertices.elementAt(i);
			xPoints[i] = (int)(width / 2 - f * v.x / v.z);
			yPoints[i] = (int)(height / 2 - f * v.y / v.z);
		}
		drawColor = color;
		if (shade) {
			// c is 0.5 plus half the absolute cosine between the normal and light.direction,
			// further divided by light.magnitude. With magnitude equal to the direction's length,
			// a face square to the light gets c = 1 and full colour, and a face edge-on to it gets
			// 0.5.
			double c = 0.5 + 0.5 * Math.abs(normal.dot(light.direction) / Math.sqrt(normal.dot(normal)) / light.magnitude);
			drawColor = new Color((int)(color.getRed() * c), (int)(color.getGreen() * c), (int)(color.getBlue() * c));
		}
	}
	
	double farthest()
	{
		double z = -Double.MAX_VALUE;
		for (int i = 0; i < vertices.size(); i++)
			z = Math.max(z, ((Vertex3D)vertices.elementAt(i)).z);
		return z;
	}
	
	public void draw(Graphics g)
	{
		g.setColor(drawColor);
		g.fillPolygon(xPoints, yPoints, xPoints.length);
	}
}

package chat;

import java.util.Vector;

/** Keeps what lies where normal . v >= distance */
public class Plane3D {
	
	public Vertex3D normal;
	public double distance;
	
	/// Returns the part of the polygon on the kept side, or null if none.
	
	public Polygon3D clip(Polygon3D p)
	{
		Vector kept = new Vector();
		int n = p.vertices.size();
		for (int i = 0; i < n; i++) {
			Vertex3D a = (Vertex3D)p.vertices.elementAt(i);
			Vertex3D b = (Vertex3D)p.vertices.elementAt((i + 1) % n);
			double da = normal.dot(a) - distance;
			double db = normal.dot(b) - distance;
			if (da >= 0)
				kept.addElement(new Vertex3D(a));
			if ((da >= 0) != (db >= 0)) {
				double t = da / (da - db);
				kept.addElement(new Vertex3D(a.x + t * (b.x - a.x), a.y + t * (b.y - a.y), a.z + t * (b.z - a.z)));
			}
		}
		if (kept.size() < 3)
			return null;
		Polygon3D result = p.copy();
		result.vertices = kept;
		return result;
	}
}

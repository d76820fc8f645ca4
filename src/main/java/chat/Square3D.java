package chat;

/** The rectangle with opposite corners a and b in the plane of the coordinate they share */
public class Square3D extends Polygon3D {
	
	public Square3D(Vertex3D a, Vertex3D b)
	{
		if (a.x == b.x) {
			addVertex(new Vertex3D(a.x, a.y, a.z));
			addVertex(new Vertex3D(a.x, b.y, a.z));
			addVertex(new Vertex3D(a.x, b.y, b.z));
			addVertex(new Vertex3D(a.x, a.y, b.z));
			normal = new Vertex3D(1, 0, 0);
		} else if (a.y == b.y) {
			addVertex(new Vertex3D(a.x, a.y, a.z));
			addVertex(new Vertex3D(b.x, a.y, a.z));
			addVertex(new Vertex3D(b.x, a.y, b.z));
			addVertex(new Vertex3D(a.x, a.y, b.z));
			normal = new Vertex3D(0, 1, 0);
		} else {
			addVertex(new Vertex3D(a.x, a.y, a.z));
			addVertex(new Vertex3D(b.x, a.y, a.z));
			addVertex(new Vertex3D(b.x, b.y, a.z));
			addVertex(new Vertex3D(a.x, b.y, a.z));
			normal = new Vertex3D(0, 0, 1);
		}
	}
}

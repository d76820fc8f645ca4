package chat;

public class Vertex3D {
	
	/// The components of the vector.
	
	public double x, y, z;
	
	public Vertex3D() {x = y = z = 0;}
	
	public Vertex3D(double x, double y, double z) 
	{
		this.x = x; this.y = y; this.z = z;
	}
	
	public Vertex3D(Vertex3D a) {this.x = a.x; this.y = a.y; this.z = a.z;}
	
	/// Rotates this vector around the y, x and z axes in turn.
	
	public void rotate(Orientation ori)
	{

		Vertex3D tmp = new Vertex3D(this);
		
		x = tmp.x*ori.yaw.cos - tmp.z*ori.yaw.sin;
		y = tmp.y;
		z = tmp.x*ori.yaw.sin + tmp.z*ori.yaw.cos;
		tmp.x = x; tmp.y = y; tmp.z = z;
		
		y = ori.pitch.cos*tmp.y + -ori.pitch.sin*tmp.z;
		z = ori.pitch.sin*tmp.y +  ori.pitch.cos*tmp.z;
		tmp.y = y; tmp.z = z;
		
		x = tmp.x*ori.roll.cos + tmp.y*ori.roll.sin;
		y = -tmp.x*ori.roll.sin + tmp.y*ori.roll.cos;
		z = tmp.z;
	}
	
	///	Adds a vector to this vector.
	
	public void add(Vertex3D a) {x += a.x; y += a.y; z += a.z;}
	
	public double dot(Vertex3D b)
	{return x*b.x + y*b.y + z*b.z;}
}

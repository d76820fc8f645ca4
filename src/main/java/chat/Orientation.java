package chat;

/** Angles about the x, y and z axes (degrees) with their sine and cosine */
public class Orientation {
	
	public int angleX, angleY, angleZ;
	
	public Angle pitch, yaw, roll;
	
	public Orientation() {this(0, 0, 0);}
	
	public Orientation(int x, int y, int z)
	{
		angleX = x; angleY = y; angleZ = z;
		pitch = new Angle(x); yaw = new Angle(y); roll = new Angle(z);
	}
	
	public Orientation(Orientation a) {this(a.angleX, a.angleY, a.angleZ);}
	
	public static class Angle {
		public double sin, cos;
		
		Angle(int angle) {sin = ChatMath.sin(angle); cos = ChatMath.cos(angle);}
	}
}

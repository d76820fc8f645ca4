/*
 * Holds a light's direction vector and its length. The three-number constructor computes that
 * length, so (3, 4, 0) gives 5.
 */
package chat;

public class Light {
    protected Vertex3D direction;
    protected double magnitude;

    public Light() {
	direction=new Vertex3D();
    }

    public Light(Light template) {
	// The copy shares the template's Vertex3D object, so a later change to those coordinates
	// affects both lights.
	direction=template.direction;
	magnitude=template.magnitude;
    }

    public Light(double newX, double newY, double newZ) {
	direction=new Vertex3D();
	direction.x=newX;
	direction.y=newY;
	direction.z=newZ;
	magnitude=Math.sqrt(newX*newX+newY*newY+newZ*newZ);
    }
}

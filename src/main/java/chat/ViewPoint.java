package chat;

/** View point in a 3 dim scene
    @see Object3D*/
public class ViewPoint {
    public Vertex3D position;
    public Orientation orientation;
    
    public ViewPoint() {
        this(new Vertex3D(), new Orientation());
    }
    
    public ViewPoint(Vertex3D position) {
        this(position, new Orientation());
    }
    
    public ViewPoint(Vertex3D position, Orientation orientation) {
        this.position = new Vertex3D(position);
        this.orientation = new Orientation(orientation);
    }
    
    /** Turn the view point
        @param x look up/down around x axis
        @param y turn left/right around y axis
        @param z rotate around z axis */
    public void turn(int x, int y, int z) {
        orientation = new Orientation(orientation.angleX + x, orientation.angleY + y, orientation.angleZ + z);
    }
    
    /** Move */
    public void moveForward(double iSpeed) {
        position.z -= iSpeed * orientation.rotationX.cos * orientation.rotationY.cos;
        position.y -= iSpeed * orientation.rotationX.sin * orientation.rotationY.cos;
        position.x -= iSpeed * orientation.rotationY.sin;
    }
    
    /** Move */
    public void moveBackward(double iSpeed) {
        position.z += iSpeed * orientation.rotationX.cos * orientation.rotationY.cos;
        position.x += iSpeed * orientation.rotationY.sin;
    }
}

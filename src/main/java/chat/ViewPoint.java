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
    public void moveForward(double speed) {
        position.z -= speed * orientation.pitch.cos * orientation.yaw.cos;
        position.y -= speed * orientation.pitch.sin * orientation.yaw.cos;
        position.x -= speed * orientation.yaw.sin;
    }
    
    /** Move */
    public void moveBackward(double speed) {
        position.z += speed * orientation.pitch.cos * orientation.yaw.cos;
        position.y += speed * orientation.pitch.sin * orientation.yaw.cos;
        position.x += speed * orientation.yaw.sin;
    }
}

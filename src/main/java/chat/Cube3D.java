package chat;

import java.awt.Color;

//A collection of 6 3D Squares stored as an Object3D.
public class Cube3D extends Object3D
{
  public Cube3D(
    Vertex3D p1,
    Vertex3D p2,
    Color c
  )
  {
    //Sort the corner coordinates into smallest and largest:
    double sx = (p1.x >= p2.x) ? p2.x : p1.x;
    double sy = (p1.y >= p2.y) ? p2.y : p1.y;
    double sz = (p1.z >= p2.z) ? p2.z : p1.z;
    double lx = (p1.x <= p2.x) ? p2.x : p1.x;
    double ly = (p1.y <= p2.y) ? p2.y : p1.y;
    double lz = (p1.z <= p2.z) ? p2.z : p1.z;
    Vertex3D lPoint = new Vertex3D(lx, ly, lz);
    Vertex3D sPoint = new Vertex3D(sx, sy, sz);
    Polygon3D thisSquare;
    //Now generate the bounding surfaces and add them to this object:
    //Face 1:
    Vertex3D rudPoint = new Vertex3D(lPoint.x, sPoint.y, sPoint.z);
    thisSquare = new Square3D(lPoint, rudPoint);
    thisSquare.color = c;
    add(thisSquare);
    //Face 2:
    Vertex3D rlPoint = new Vertex3D(lPoint.x, lPoint.y, sPoint.z);
    thisSquare = new Square3D(rlPoint, sPoint);
    thisSquare.color = c;
    add(thisSquare);
    //Face 3:
    Vertex3D luPoint = new Vertex3D(sPoint.x, lPoint.y, sPoint.z);
    Vertex3D rdPoint = new Vertex3D(sPoint.x, sPoint.y, lPoint.z);
    thisSquare = new Square3D(luPoint, rdPoint);
    thisSquare.color = c;
    add(thisSquare);
    //Face 4:
    Vertex3D rrPoint = new Vertex3D(sPoint.x, lPoint.y, lPoint.z);
    Vertex3D luDPoint = new Vertex3D(lPoint.x, sPoint.y, lPoint.z);
    thisSquare = new Square3D(rrPoint, luDPoint);
    thisSquare.color = c;
    add(thisSquare);
    //Face 5:
    thisSquare = new Square3D(sPoint, luDPoint);
    thisSquare.color = c;
    add(thisSquare);
    //Face 6:
    thisSquare = new Square3D(luPoint, lPoint);
    thisSquare.color = c;
    add(thisSquare);
  }
} //end class.

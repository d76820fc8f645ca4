/*
 * A message entry that also records the room, user, position, heading and expression of the
 * message, in public fields that are read directly.
 */
package chat;

import java.awt.Color;
import java.awt.Point;
import java.util.Date;

public class HistoryEntry extends MessageEntry {

	public int roomId,userId,expression;
	public int heading;
	public Point position;

	public HistoryEntry(Date timestamp,int roomId,int userId,Point position,int heading,Color color,String text,int expression) {
		super(timestamp,text,color);
		this.roomId=roomId;
		this.position=position;
		this.expression=expression;
		this.userId=userId;
		this.heading=heading;
	}
}

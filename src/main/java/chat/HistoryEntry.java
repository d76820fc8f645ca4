package chat;

import java.awt.Color;
import java.awt.Point;
import java.util.Date;

public class HistoryEntry extends MessageEntry {

	public int roomId,userId,expression;
	public int heading;
	public Point position;

	public HistoryEntry(Date d,int p,int l,Point o,int i,Color c,String t,int h) {
		super(d,t,c);
		this.roomId=p;
		this.position=o;
		this.expression=h;
		this.userId=l;
		this.heading=i;
	}
}

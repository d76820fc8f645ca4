package chat;

import java.awt.Color;
import java.awt.Point;
import java.util.Date;

public class HistoryEntry extends MessageEntry {

	public int position,length,height;
	public int index;
	public Point origin;

	public HistoryEntry(Date d,int p,int l,Point o,int i,Color c,String t,int h) {
		super(d,t,c);
		this.position=p;
		this.origin=o;
		this.height=h;
		this.length=l;
		this.index=i;
	}
}

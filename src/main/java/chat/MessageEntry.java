package chat;

import java.awt.Color;
import java.io.Serializable;
import java.util.Date;

public class MessageEntry
implements Serializable {
    public Date timestamp;
    public String text;
    public Color color;

    public MessageEntry(Date newTimestamp, String newText) {
	this(newTimestamp, newText, Color.black);
    }

    public MessageEntry(Date newTimestamp, String newText, Color newColor) {
	timestamp=newTimestamp;
	text=newText;
	color=newColor;
    }
}

/*
 * A label with a hand cursor whose click passes its address to the applet's showDocument with
 * target "_blank"; an address that does not parse as a URL makes the click do nothing.
 */
package chat;

import java.awt.Cursor;
import java.awt.Label;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;

// Label that, clicked, asks the browser to show its address

public class URLLabel extends Label {

	private String url;
	private ChatApplet applet;

	public URLLabel(String text,String url,ChatApplet applet) {
		super(text);
		this.url=url;
		this.applet=applet;
		this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		this.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				try {
					URLLabel.this.applet.showDocument(new URL(URLLabel.this.url),"_blank");
				} catch(MalformedURLException ex) {
				}
			}
		});
	}
}

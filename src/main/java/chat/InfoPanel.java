/*
 * Builds a two-row information panel whose top half is a framed column of summary lines, some of
 * them clickable links, and whose bottom half is a framed notes section with a heading and a text
 * area filled with preset text. The constructor does all of this from parallel arrays, and nothing
 * in the class changes the panel afterward.
 */
package chat;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;

public class InfoPanel
extends Panel {
    private FramedPanel summaryPanel, notesPanel;
    private ChatApplet applet;
    private TextArea notesArea;

    // XORs each character with a repeating five-value key
    private static String decodeString(String str) {
	char ca[] = str.toCharArray();

	for (int i=0, cal=ca.length; i<cal; i++)
	    ca[i] ^= (((i%5)==0)?0x03:(((i%5)==1)?0x1d:(((i%5)==2)?0x3b:(((i%5)==3)?0x0d:0x11))));

	return new String(ca);
    }

    public InfoPanel(ChatApplet applet) {
	// The four arrays below are index-aligned, with fourteen entries each. Entry 0 becomes the
	// frame title and entries 1 to 13 become the lines, so a new line needs a matching entry in
	// every array.
	String summaryLabels[]={
	    decodeString(""),
	    "",
	    decodeString(""),
	    decodeString(""),
	    decodeString(""),
	    "",
	    decodeString(""),
	    decodeString(""),
	    "",
	    decodeString(""),
	    decodeString(""),
	    "",
	    decodeString(""),
	    decodeString("")
	};
	boolean summaryBold[]={true,false,true,false,false,false,true,false,false,true,false,false,true,false};
	// every entry is Label.LEFT
        int summaryAlignment[]=new int[14];
	String summaryURLs[]={"","","",decodeString(""),
			      "","","",decodeString(""),
			      "","",decodeString(""),
			      "","",decodeString("")};

	this.applet=applet;

	setFont(ChatRepository.defaultFont);

	summaryPanel=new FramedPanel(summaryLabels[0], ChatRepository.panelInsets);
	// The grid gets one row per array entry, which is fourteen, but only thirteen lines are added,
	// so one row stays empty at the bottom.
	summaryPanel.setLayout(new GridLayout(summaryLabels.length, 1));

	Component nextLabel;
	for (int i=1; i<summaryLabels.length; i++) {
	    // An entry whose URL equals the empty string becomes a plain Label. Any other entry
	    // becomes a URLLabel that is given the address and the applet.
	    if (summaryURLs[i].equals(""))
		nextLabel=new Label(summaryLabels[i], summaryAlignment[i]);
	    else
		nextLabel=new URLLabel(summaryLabels[i], summaryURLs[i], applet);
	    nextLabel.setFont(new Font(ChatRepository.defaultFont.getName(), summaryBold[i]?Font.BOLD:Font.PLAIN, ChatRepository.defaultFont.getSize()));
	    summaryPanel.add(nextLabel);
	}

	notesPanel=new FramedPanel(decodeString(""),
				   ChatRepository.panelInsets);
	notesPanel.setLayout(new BorderLayout());
	notesPanel.add(new Label(decodeString("")),
		       BorderLayout.NORTH);
	notesArea=new TextArea();
	notesArea.setText(decodeString(""));
	notesPanel.add(notesArea, BorderLayout.CENTER);

	setLayout(new GridLayout(2, 1));
	add(summaryPanel);
	add(notesPanel);
    }
}

/*
 * A Panel that returns a fixed margin from getInsets, so its layout manager keeps children that
 * far from each edge.
 */
package chat;

import java.awt.Insets;
import java.awt.Panel;

public class InsetsPanel
extends Panel {
    Insets insets;

    public InsetsPanel() {
	this(0, 0, 0, 0);
    }

    public InsetsPanel(int top, int left, int bottom, int right) {
	insets=new Insets(top, left, bottom, right);
    }

    public InsetsPanel(Insets initialInsets) {
	insets=initialInsets;
    }

    public Insets getInsets() {
	return insets;
    }
}

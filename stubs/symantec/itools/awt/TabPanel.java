// Stands in for the tabbed panel class of this name from a third-party AWT library that
// no package registry serves. Own code, written from its callers in chat.ChatFrame only:
// a row of tab headers with the selected tab's component below; clicking an enabled
// header selects its tab.
package symantec.itools.awt;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class TabPanel extends Panel {
	private Panel headers = new Panel(new FlowLayout(FlowLayout.LEFT, 0, 0));
	private CardLayout cards = new CardLayout();
	private Panel body = new Panel(cards);
	private Vector tabs = new Vector(); // one Tab per tab, in order
	private int current = -1; // the selected tab

	public TabPanel() {
		setLayout(new BorderLayout());
		add(headers, BorderLayout.NORTH);
		add(body, BorderLayout.CENTER);
	}

	public void addTabPanel(String label, boolean enabled, Component panel) {
		Tab tab = new Tab(tabs.size(), label, enabled, panel);
		tabs.addElement(tab);
		headers.add(tab);
		body.add(panel, String.valueOf(tab.index));
		if (current < 0) {
			showTabPanel(0);
		}
		validate();
	}

	// replaces tab index; the same component stays where it is (not hidden)
	public void setTabPanel(String label, boolean enabled, Component panel, int index) {
		Tab tab = (Tab) tabs.elementAt(index);
		tab.label = label;
		tab.enabled = enabled;
		if (tab.panel != panel) {
			body.remove(tab.panel);
			tab.panel = panel;
			body.add(panel, String.valueOf(index));
			cards.show(body, String.valueOf(current));
		}
		tab.repaint();
		validate();
	}

	public void showTabPanel(int index) {
		tabs.elementAt(index); // throws for a tab that is not there
		current = index;
		cards.show(body, String.valueOf(index));
		for (int i = 0; i < tabs.size(); i++) {
			((Tab) tabs.elementAt(i)).repaint();
		}
	}

	public void setEnabled(boolean enabled, int index) {
		Tab tab = (Tab) tabs.elementAt(index);
		tab.enabled = enabled;
		tab.repaint();
	}

	// a tab's header
	private class Tab extends Canvas {
		int index;
		String label;
		boolean enabled;
		Component panel;

		Tab(int index, String label, boolean enabled, Component panel) {
			this.index = index;
			this.label = label;
			this.enabled = enabled;
			this.panel = panel;
			addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					if (Tab.this.enabled) {
						showTabPanel(Tab.this.index);
					}
				}
			});
		}

		public Dimension getPreferredSize() {
			Font font = getFont();
			if (font == null) {
				return new Dimension(60, 20);
			}
			FontMetrics fm = getFontMetrics(font);
			return new Dimension(Math.max(60, fm.stringWidth(label) + 16),
				Math.max(20, fm.getHeight() + 6));
		}

		public Dimension getMinimumSize() {
			return getPreferredSize();
		}

		public void paint(Graphics g) {
			Dimension d = getSize();
			boolean selected = index == current;
			g.setColor(selected ? getBackground() : getBackground().darker());
			g.fillRect(0, 0, d.width, d.height);
			g.setColor(Color.black);
			g.drawLine(0, 0, d.width - 1, 0);
			g.drawLine(0, 0, 0, d.height - 1);
			g.drawLine(d.width - 1, 0, d.width - 1, d.height - 1);
			if (!selected) {
				g.drawLine(0, d.height - 1, d.width - 1, d.height - 1);
			}
			g.setColor(enabled ? getForeground() : Color.gray);
			FontMetrics fm = g.getFontMetrics();
			g.drawString(label, (d.width - fm.stringWidth(label)) / 2,
				(d.height + fm.getAscent() - fm.getDescent()) / 2);
		}
	}
}

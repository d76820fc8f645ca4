/*
 * A scrollable, multi-column text table drawn on an AWT Panel. Rows are kept column by column in
 * parallel vectors, with a key and a colour for each row. Each row can wrap onto several display
 * lines. paint lays the rows out into a per-row line cache and records where each row starts and
 * how many lines it spans. Scrolling, key navigation, mouse selection and the scroll bar all rely
 * on those arrays, so paint must run before they are used. Mouse moves and drags near column
 * borders resize neighbouring columns.
 */
package chat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.Collator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The panel listens to its own mouse, key and scroll-bar events, so all interaction is handled
 * inside the class.
 */
public class XList extends Panel implements MouseListener, MouseMotionListener, KeyListener, AdjustmentListener {
  private static final int MARGIN = 4;
  private static final int MIN_COLUMN_WIDTH = 30;
  private static final int LINE_PADDING = 4;
  public static final int ALIGN_LEFT = 0;
  public static final int ALIGN_RIGHT = 1;
  public static final int ALIGN_WRAP = 2;
  private static final int SCROLLBAR_WIDTH = 16;
  /**
   * One vector of cell strings per column; every vector, rowKeys and rowColors hold one entry per
   * row at the same index.
   */
  private Vector[] columns;
  private Vector rowKeys;
  private Vector rowColors;
  private Scrollbar scrollBar;
  private int columnCount; 
  private int selectedRow;
  // total number of wrapped display lines over all rows
  private int totalLines;
  /**
   * Index of the first wrapped display line shown under the header, not a row index; scrollTo and
   * the scroll bar set it.
   */
  private int topRow;
  /**
   * Number of line bands that fit in the current height, header band included, as set by setSize
   * and setBounds.
   */
  private int visibleRows;
  /**
   * dragX is the last mouse x used for resizing; dragColumn is the column whose right border is
   * being dragged.
   */
  private int dragX; 
  private int dragColumn; 
  private int sortColumn;
  private Font font;
  private int[] columnWidths;
  private int[] columnAlignments;
  /**
   * Filled by paint: the number of display lines and the first global line index of each row.
   */
  private int[] itemLineCounts;
  private int[] itemStartLines;
  private String[] headers;
  private boolean selectable;
  private boolean sorted;
  private Image offscreenImage;
  /**
   * Per-row String[column][line] arrays built by getRowLines; null means paint rebuilds them all
   * on its next call.
   */
  private Vector cachedLines;

  public XList(int columns) {
    font = ChatRepository.LIST_FONT;
    // At least one column is kept, so getRowCount can always read columns[0].
    columnCount = Math.max(columns, 1);
    visibleRows = 4;
    topRow = 0;
    selectable = true;
    sorted = false;
    sortColumn = 0;
    selectedRow = 0;
    this.columns = new Vector[columnCount];
    rowKeys = new Vector();
    rowColors = new Vector();
    headers = new String[columnCount];
    columnAlignments = new int[columnCount];
    columnWidths = new int[columnCount];
    for(int col = 0; col < columnCount; col++) {
      this.columns[col] = new Vector();
      headers[col] = "";
      columnAlignments[col] = ALIGN_WRAP;
    }
    scrollBar = new Scrollbar(Scrollbar.VERTICAL, 0, 0, 0, 0);
    setLayout(new BorderLayout());
    add(BorderLayout.EAST, scrollBar);
    addMouseListener(this);
    addMouseMotionListener(this);
    addKeyListener(this);
    scrollBar.addAdjustmentListener(this);
    // Column widths are still all zero here, so the initial width is just the scroll bar width and
    // the height is five line bands.
    setSize(preferredDimension());
  }

  public void setHeaders(String[] headers) {
    // An array of the wrong length is ignored without error, but the list still repaints.
    if(headers.length == columnCount) this.headers = headers;
    repaint();
  }

  public void setColumnWidths(int[] widths) {
    if(widths.length == columnCount) columnWidths = widths;
    setSize(preferredDimension());
    invalidateCache();
  }

  public void setColumnAlignments(int[] alignMode) {
    if(alignMode.length == columnCount) columnAlignments = alignMode;
    invalidateCache();
    repaint();
  }

  public synchronized void clear() {
    for(int col = 0; col < columnCount; col++) this.columns[col] = new Vector();
    rowKeys = new Vector();
    rowColors = new Vector();
    totalLines = 0;
    topRow = 0;
    selectedRow = 0;
    invalidateCache();
    repaint();
  }

  public void setCell(int row, int col, String value) {
    if(row < getRowCount() && col < columnCount) {
      // Removing and then inserting at the same index replaces the cell without changing the row
      // count.
      columns[col].removeElementAt(row);
      columns[col].insertElementAt(value, row);
      invalidateCache();
      repaint();
    }
  }

  public String getCell(int row, int col) {
    // An index beyond the last row or column yields an empty string rather than an exception.
    if(row < getRowCount() && col < columnCount) return (String)columns[col].elementAt(row);
    return "";
  }

  public void setRowColor(int row, Color color) {
    if(row < getRowCount()) {
      rowColors.setElementAt(color, row);
      repaint();
    }
  }

  public synchronized void addRow(String[] value) {
    appendRow(value, -1, Color.black);
  }

  public synchronized void appendRow(String[] value, int key, Color color) {
    // A row whose value count differs from the column count is dropped without error.
    if(value.length == columnCount) {
      if(!sorted) {
        for(int col = 0; col < columnCount; col++) this.columns[col].addElement(value[col]);
        rowKeys.addElement(new Integer(key));
        rowColors.addElement(color);
      } else {
        insertSortedRow(value, key, color);
      }
      invalidateCache();
      repaint();
    }
  }

  private synchronized void insertSortedRow(String[] elementValue, int key, Color color) {
    // Sorted insertion finds the collator position of the new row's sort-column value, then
    // inserts into every parallel vector at that index so they stay aligned.
    int row = findSortedIndex(elementValue[sortColumn]);
    for(int col = 0; col < columnCount; col++) columns[col].insertElementAt(elementValue[col], row);
    rowKeys.insertElementAt(new Integer(key), row);
    rowColors.insertElementAt(color, row);
    invalidateCache();
    repaint();
  }

  private synchronized int findSortedIndex(String s) {
    int row1 = 0, row2 = 0, rowMax = getRowCount();
    Vector column = columns[sortColumn];
    Collator collat = Collator.getInstance();
    // The first and last elements are checked first, so the loop below only runs when s lies
    // strictly between them.
    if(rowMax == 0) return 0;
    else if(collat.compare(s, (String)column.elementAt(0)) <= 0) return 0;
    else if(collat.compare(s, (String)column.elementAt(rowMax - 1)) >= 0) return rowMax;
    row2 = rowMax - 1;
    while(true) {
      // Binary search for the first i where element i-1 < s <= element i. Example: column
      // [a,c,e,g] and s="d" give i=(0+3)/2+1=2; since c < d <= e it returns 2, and "d" lands
      // between c and e.
      int i = (row1 + row2)/2 + 1;
      if(collat.compare(s, (String)column.elementAt(i - 1)) < 0) row2 = i - 1;
      else if(collat.compare(s, (String)column.elementAt(i)) <= 0) return i;
      else row1 = i;
    }
  }

  public int getKey(int row) {
    return ((Integer)rowKeys.elementAt(row)).intValue();
  }

  public int getRowCount() {
    return columns[0].size();
  }

  public int getSelectedRow() {
    return selectedRow;
  }

  public void setSelectable(boolean selectable) {
    this.selectable = selectable;
    repaint();
  }

  public void setSorted(boolean s) {
    this.sorted = s;
  }

  public Dimension getPreferredSize() {
    return preferredDimension();
  }

  public Dimension getMinimumSize() {
    return preferredDimension();
  }

  private Dimension preferredDimension() {
    // Uses the overridden getWidth and getHeight, so the size is computed from the column widths
    // and visibleRows rather than from the component's actual bounds.
    return new Dimension(getWidth(), getHeight());
  }

  public void setSize(Dimension d) {
    super.setSize(d);
    // Integer division drops any partial band: a 110-pixel height with 20-pixel lines gives 5.
    visibleRows = d.height/getLineHeight();
    repaint();
  }

  public void setSize(int x, int y) {
    super.setSize(x, y);
    visibleRows = y/getLineHeight();
    repaint();
  }

  public void setBounds(int x, int y, int w, int h) {
    super.setBounds(x, y, w, h);
    visibleRows = h/getLineHeight();
    repaint();
  }

  public int getWidth() {
    int width = 0;
    for(int col = 0; col < columnCount; col++) width += columnWidths[col];
    return width + SCROLLBAR_WIDTH;
  }

  private int getLineHeight() {
    // Font ascent plus descent plus LINE_PADDING; every row band and the header band use this
    // height.
    return getFontMetrics(font).getAscent() + getFontMetrics(font).getDescent() + LINE_PADDING;
  }

  public int getHeight() {
    // One extra band is added for the header line.
    return getLineHeight()*(visibleRows + 1);
  }

  private Point getRightAlignedPoint(int col, int row, String data) {
    Point p = getCellOrigin(col, row);
    // The text ends 4 pixels before the column's right edge. Example: a column starting at x=100
    // with width 80 and text width 30 gives 104+72-30=146, so the text ends at 176.
    return new Point(p.x + (columnWidths[col] - 8) - getFontMetrics(font).stringWidth(data), p.y);
  }

  private Point getCellOrigin(int col, int row) {
    int x = 0;
    for(int col2 = 0; col2 < col; col2++) x += columnWidths[col2];
    // The line argument is a global line index. Line topRow gets the baseline of the second band,
    // and topRow-1 gets the header band.
    return new Point(x + MARGIN,
                     getLineHeight()*(row - topRow + 2) - getFontMetrics(font).getDescent() - 2);
  }

  private Rectangle getRowBounds(int row) {
    int width = 0;
    for(int col = 0; col < columnCount; col++) width += columnWidths[col];
    // Background band for one display line, spanning all columns; it sits one band above the text
    // baseline band used by getCellOrigin.
    return new Rectangle(1, getLineHeight()*(row - topRow + 1), width, getLineHeight());
  }

  private synchronized String[][] getRowLines(int row) {
    String[][] lines = new String[columnCount][];
    Vector[] wrapLines = new Vector[columnCount];
    int maxLen = 0;
    for(int col = 0; col < columnCount; col++) {
      // Wrap columns may produce several lines; other columns produce exactly one line, truncated
      // to fit.
      if(columnAlignments[col] == ALIGN_WRAP) {
        wrapLines[col] = wrapCell(col, row);
      } else {
        wrapLines[col] = new Vector();
        wrapLines[col].addElement(
            truncateText(row < columns[col].size() ? (String)columns[col].elementAt(row) : "",
                         col, columnAlignments[col]));
      }
      maxLen = Math.max(maxLen, wrapLines[col].size());
    }
    // Every column is padded with empty strings to the longest column's line count, so
    // rowLines[0].length is the row's line count.
    for(int col = 0; col < columnCount; col++) {
      lines[col] = new String[maxLen];
      for(int line = 0; line < maxLen; line++)
        if(line < wrapLines[col].size()) lines[col][line] = (String)wrapLines[col].elementAt(line);
        else lines[col][line] = "";
    }
    return lines;
  }

  private synchronized String wrapText(String s, int width) {
    StringBuffer buf = new StringBuffer(s.length()*2);
    // Text is split at its first newline, and each half is wrapped recursively, keeping the
    // newline in the output.
    int pos = s.indexOf("\n");
    if(pos == -1) {
      StringTokenizer st = new StringTokenizer(s, " ");
      String token;
      int lenTok;
      FontMetrics fm = getFontMetrics(font);
      while(st.hasMoreTokens()) {
        token = st.nextToken();
        lenTok = fm.stringWidth(token);
        // Words narrower than the width are kept whole; wrapCell later packs them into lines.
        if(lenTok < width) {
          buf.append(token);
          buf.append(" ");
        } else {
          // split an overlong word at the column width, after at least one character
          StringBuffer head = new StringBuffer(token.length());
          int cw = 0;
          // The i == 0 test always takes at least one character, so the remaining suffix shrinks
          // and recursion ends even when one character is wider than the column. Example: a width
          // of 50 with 10-pixel characters keeps four characters, because a fifth would make the
          // sum 50, which is not less than the width.
          for(int i = 0; i < token.length() && (i == 0 || cw + fm.charWidth(token.charAt(i)) < width); i++) {
            cw += fm.charWidth(token.charAt(i));
            head.append(token.charAt(i));
          }
          buf.append(head);
          buf.append(" ");
          String suffix = token.substring(head.length());
          buf.append(wrapText(suffix, width));
          buf.append(" ");
        }
      }
    } else {
      String s1 = s.substring(0, pos);
      String wrapped = wrapText(s1, width);
      buf.append(wrapped);
      buf.append("\n");
      s1 = s.substring(pos + 1);
      wrapped = wrapText(s1, width);
      buf.append(wrapped);
    }
    return buf.toString();
  }

  private synchronized String truncateText(String s, int col, int alignment) {
    FontMetrics fm = getFontMetrics(font);
    // Usable width excludes 4 pixels of margin on each side of the column.
    int width = columnWidths[col] - 8;
    StringBuffer buf = new StringBuffer(s.length() + 2);
    // ew is the pixel width of the marker string that decrypt returns, reserved alongside the kept
    // characters.
    int ew = fm.stringWidth(decrypt(""));
    // Only left and right alignment produce text here; getRowLines calls this only for columns not
    // set to ALIGN_WRAP, and paint passes only these two modes for headers.
    if(alignment == ALIGN_LEFT || alignment == ALIGN_RIGHT) {
      if(fm.stringWidth(s) <= width) {
        return s;
      }
      if(alignment == ALIGN_RIGHT) {
        int cw = 0;
        // Right-aligned text keeps its trailing characters and puts the marker in front;
        // left-aligned text keeps leading characters and appends the marker.
        for(int i = s.length() - 1; i >= 0 && cw + ew + fm.charWidth(s.charAt(i)) < width; i--) {
          cw += fm.charWidth(s.charAt(i));
          buf.insert(0, s.charAt(i));
        }
        buf.insert(0, decrypt(""));
      } else {
        int cw = 0;
        for(int i = 0; i < s.length() && cw + ew + fm.charWidth(s.charAt(i)) < width; i++) {
          cw += fm.charWidth(s.charAt(i));
          buf.append(s.charAt(i));
        }
        buf.append(decrypt(""));
      }
    }
    return buf.toString();
  }

  private synchronized Vector wrapCell(int col, int row) {
    Vector lines = new Vector();
    FontMetrics fm = getFontMetrics(font);
    int width = columnWidths[col] - 8;
    String item = (String)columns[col].elementAt(row);
    String wrapped = wrapText(item, width);
    // The wrapped text is re-tokenised on spaces and packed greedily: pretext holds the line being
    // built until the next token would reach the width.
    StringTokenizer cellTokens = new StringTokenizer(wrapped, " ");
    String token, text, pretext = "";
    while(cellTokens.hasMoreTokens()) {
      token = cellTokens.nextToken();
      text = withTrailingSpace(pretext);
      int pos = 0;
      // A token without a newline is either appended to the current line or starts a new one.
      if((pos = token.indexOf("\n")) == -1) {
        int w = fm.stringWidth(text) + fm.stringWidth(token);
        if(w < width) {
          StringBuffer buf2 = new StringBuffer(text.length() + token.length());
          buf2.append(text);
          buf2.append(token);
          pretext = buf2.toString();
        } else if(w >= width) {
          lines.addElement(pretext);
          pretext = token;
        }
      } else {
        String s = token.substring(0, pos);
        // A token containing a newline ends the current line at that point, and the text after the
        // newline starts the next line.
        if(fm.stringWidth(text) + fm.stringWidth(s) < width) {
          StringBuffer b = new StringBuffer(text.length() + s.length());
          b.append(text);
          b.append(s);
          lines.addElement(b.toString());
          pretext = token.substring(pos + 1);
        } else {
          lines.addElement(pretext);
          if(pos != 0) lines.addElement(s);
          pretext = token.substring(pos + 1);
        }
      }
    }
    // The last partial line is always added, so every cell yields at least one line, even when
    // that line is empty.
    lines.addElement(pretext);
    return lines;
  }

  private String withTrailingSpace(String s) {
    if(s.equals("")) return "";
    StringBuffer buf = new StringBuffer(s.length() + 1);
    buf.append(s);
    buf.append(" ");
    return buf.toString();
  }

  private void updateScrollBar() {
    // The maximum is set so the largest reachable value is totalLines-1, because an AWT scroll bar
    // stops at maximum minus visible amount. Example: 10 lines with 4 visible gives a maximum of
    // 13 and a last value of 9.
    scrollBar.setValues(topRow, visibleRows, 0, totalLines + visibleRows - 1);
  }

  public void update(Graphics g) {
    // Skips the default background clear; paint covers the whole area from its offscreen image.
    paint(g);
  }

  public synchronized void invalidateCache() {
    cachedLines = null;
  }

  public synchronized void paint(Graphics g) {
    int width = getWidth();
    int height = getHeight();
    Color color = Color.black;
    // The offscreen buffer is recreated only when the computed size changes.
    if(offscreenImage == null
       || offscreenImage.getWidth(this) != width
       || offscreenImage.getHeight(this) != height) offscreenImage = createImage(width, height);
    Graphics offGraphics = offscreenImage.getGraphics();
    offGraphics.setColor(Color.white);
    offGraphics.fillRect(0, 0, width, height);
    int rowCount = getRowCount(), lineHeight = getLineHeight();
    offGraphics.setFont(font);
    itemLineCounts = new int[rowCount];
    itemStartLines = new int[rowCount];
    int lineCount = 0;
    // Cached lines are reused until invalidateCache clears them; the line-position arrays are
    // rebuilt on every paint regardless.
    boolean buildCache = cachedLines != null ? false : true;
    if(buildCache) cachedLines = new Vector();
    for(int row = 0; row < rowCount; row++) {
      String[][] rowLines;
      if(buildCache) {
        rowLines = getRowLines(row);
        cachedLines.addElement(rowLines);
      } else {
        rowLines = (String[][])cachedLines.elementAt(row);
      }
      itemLineCounts[row] = rowLines[0].length;
      itemStartLines[row] = lineCount;
      for(int line = 0; line < itemLineCounts[row]; line++) {
        // Lines outside the visible window are still counted, so itemStartLines stays correct for
        // the rows that follow.
        if(lineCount < topRow || lineCount > topRow + visibleRows) {
          lineCount++;
          continue;
        }
        // The selected row gets a gray band and white text; other rows use their own colour.
        if(row == selectedRow && selectable) {
          Rectangle r = getRowBounds(lineCount);
          offGraphics.setColor(Color.gray);
          offGraphics.fillRect(r.x, r.y, r.width, r.height);
          offGraphics.setColor(Color.white);
        } else if(rowColors.size() > row) {
          offGraphics.setColor((Color)rowColors.elementAt(row));
        }
        for(int col = 0; col < columnCount; col++) {
          Point p;
          if(columnAlignments[col] == ALIGN_RIGHT)
            p = getRightAlignedPoint(col, lineCount, rowLines[col][line]);
          else p = getCellOrigin(col, lineCount);
          offGraphics.drawString(rowLines[col][line], p.x, p.y);
        }
        lineCount++;
      }
    }
    // totalLines is updated only when rows exist; clear resets it to zero separately.
    if(rowCount > 0) totalLines = itemStartLines[rowCount - 1] + itemLineCounts[rowCount - 1];
    offGraphics.setColor(Color.lightGray);
    // The header band is drawn last, on top of any row text that reached into it.
    offGraphics.fillRect(1, 0, width - 1, lineHeight - 1);
    Point p;
    int x = 1;
    for(int col = 0; col < columnCount; col++) {
      offGraphics.setColor(Color.white);
      offGraphics.drawLine(x, 1, x + columnWidths[col] - 2, 1);
      offGraphics.drawLine(x, 1, x, lineHeight - 1);
      offGraphics.setColor(Color.darkGray);
      offGraphics.drawLine(x, lineHeight - 1, x + columnWidths[col] - 2, lineHeight - 1);
      offGraphics.drawLine(x + columnWidths[col] - 2, 1, x + columnWidths[col] - 2, lineHeight - 1);
      offGraphics.setColor(color);
      // The column divider runs from the header down the full panel height.
      offGraphics.drawLine(x + columnWidths[col] - 1, 1, x + columnWidths[col] - 1, height);
      x += columnWidths[col];
      String s = truncateText(headers[col], col, columnAlignments[col] == ALIGN_RIGHT ? ALIGN_RIGHT
                                                                                      : ALIGN_LEFT);
      if(columnAlignments[col] == ALIGN_RIGHT) p = getRightAlignedPoint(col, topRow - 1, s);
      else p = getCellOrigin(col, topRow - 1);
      offGraphics.drawString(s, p.x, p.y);
    }
    offGraphics.setColor(color);
    offGraphics.drawRect(0, 0, width - 1, height - 1);
    offGraphics.dispose();
    g.drawImage(offscreenImage, 0, 0, this);
    updateScrollBar();
  }

  public void mouseDragged(MouseEvent me) {
    int delta = 0;
    if(getCursor().getType() == Cursor.E_RESIZE_CURSOR) {
      delta = me.getX() - dragX;
      // The border moves only if both neighbouring columns stay at least MIN_COLUMN_WIDTH wide.
      // Example: widths 100 and 80 dragged by +10 become 110 and 70, and the total width stays the
      // same.
      if(columnWidths[dragColumn] + delta < MIN_COLUMN_WIDTH
         || columnWidths[dragColumn + 1] - delta < MIN_COLUMN_WIDTH) return;
      columnWidths[dragColumn] += delta;
      columnWidths[dragColumn + 1] -= delta;
      dragX = me.getX();
      invalidateCache();
      repaint();
      // If resizing reduced the line count below topRow, the view is scrolled back to the last
      // line.
      if(topRow > totalLines - 1) scrollTo(totalLines - 1);
    }
  }

  public void mouseMoved(MouseEvent me) {
    // A resize is armed only from the default cursor, and that is when dragColumn and dragX are
    // recorded for mouseDragged.
    if(getCursor().getType() == Cursor.E_RESIZE_CURSOR && dividerAt(me.getX()) == -1)
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    else if(getCursor().getType() == Cursor.DEFAULT_CURSOR &&
            (dragColumn = dividerAt(dragX = me.getX())) != -1)
      setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
  }

  public void keyPressed(KeyEvent ke) {
    if(!selectable) return;
    // Needs the arrays filled by paint; the bound check uses the row count from the last paint.
    if(ke.getKeyCode() == KeyEvent.VK_DOWN && selectedRow < itemLineCounts.length - 1) {
      selectedRow++;
      if(!isRowVisible(selectedRow))
        scrollTo(itemStartLines[selectedRow] + itemLineCounts[selectedRow] - visibleRows);
      else repaint();
    } else if(ke.getKeyCode() == KeyEvent.VK_UP && selectedRow > 0) {
      selectedRow--;
      if(!isRowVisible(selectedRow)) scrollTo(itemStartLines[selectedRow]);
      else repaint();
    }
  }

  public void keyReleased(KeyEvent ke) {
  }

  public void keyTyped(KeyEvent ke) {
  }

  public void mouseReleased(MouseEvent me) {
    if(!selectable) return;
    int row = -1;
    // rowAtY returns -1 for the header band or for space past the last line, and such clicks are
    // ignored.
    if((row = rowAtY(me.getY())) != -1 && row != selectedRow) {
      selectedRow = rowAtY(me.getY());
      repaint();
    }
  }

  public void mouseEntered(MouseEvent me) {
  }

  public void mouseExited(MouseEvent me) {
  }

  public void mousePressed(MouseEvent me) {
  }

  public void mouseClicked(MouseEvent me) {
  }

  public void adjustmentValueChanged(AdjustmentEvent ae) {
    scrollTo(ae.getValue());
  }

  private void scrollTo(int row) {
    // Out-of-range targets and no-op moves are ignored, so no repaint happens for them.
    if(row >= 0 && row < totalLines && row != topRow) {
      topRow = row;
      repaint();
    }
  }

  private boolean isRowVisible(int row) {
    // A row counts as visible if it is at or after the row on the top line, and either all lines
    // fit or it is at or before the row on the bottom line.
    if(row >= itemAtLine(topRow) &&
       (totalLines < visibleRows || row <= itemAtLine(topRow + visibleRows - 1))) return true;
    return false;
  }

  private int itemAtLine(int line) {
    int sum = 0;
    for(int row = 0; row < itemLineCounts.length; row++) {
      sum += itemLineCounts[row];
      // Walks cumulative line counts; it returns -1 when the line lies past the last row.
      if(sum > line) return row;
    }
    return -1;
  }

  private int rowAtY(int y) {
    // The header band is subtracted. Example: with 20-pixel lines, topRow 3 and y=45, the line is
    // 3+2-1=4.
    if(y > getLineHeight()) return itemAtLine(topRow + y/getLineHeight() - 1);
    return -1;
  }

  public int dividerAt(int x) {
    int sum = 0;
    for(int col = 0; col < columnCount - 1; col++) {
      sum += columnWidths[col];
      // Hits within 4 pixels of a border count. The last column's right edge is never returned, so
      // dragColumn+1 stays in range.
      if(sum - 4 <= x && x <= sum + 4) return col;
    }
    return -1;
  }

  // XOR-decodes an obfuscated string literal
  private static String decrypt(String in) {
    char[] out = in.toCharArray();
    // Each character is XORed with one of five fixed values chosen by its index modulo 5, so
    // applying the method twice returns the input.
    for(int i = 0, xsize = out.length; i < xsize; i++)
      out[i] ^= ((i%5 == 0) ? 124 :
                 (i%5 == 1) ? 28 :
                 (i%5 == 2) ? 31 :
                 (i%5 == 3) ? 61 : 52);
    return String.valueOf(out);
  }
}

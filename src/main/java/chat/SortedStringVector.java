package chat;

import java.util.Vector;

/**
A vector of strings that can be sorted.
*/

public class SortedStringVector extends Vector
{
	public SortedStringVector(int capacity)
	{
		super(capacity);
	}

	public void addString(String s)
	{
		addElement(s);
	}

	public String getString(int index)
	{
		return (String)elementAt(index);
	}

	public int getSize()
	{
		return size();
	}

	/**
	 * Insertion sort by String.compareTo, so the order follows char values, with capitals before
	 * lower case. Equal strings keep their order, because shifting stops at the first earlier
	 * string that is not greater.
	 */
	public void sort()
	{
		for (int i = 1; i < size(); i++) {
			String s = getString(i);
			int j = i;
			for (; j > 0 && getString(j - 1).compareTo(s) > 0; j--)
				setElementAt(elementAt(j - 1), j);
			setElementAt(s, j);
		}
	}
}

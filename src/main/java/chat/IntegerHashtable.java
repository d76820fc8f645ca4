/*
 * A synchronized Hashtable keyed by boxed int values, with int-taking wrappers and a put that
 * chooses the next key itself.
 */
package chat;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class IntegerHashtable
extends Hashtable
implements Serializable {
    static final long serialVersionUID=-3984602671554438960L;

    public synchronized Object put(int key, Object item) {
        return super.put(new Integer(key), item);
    }

    public synchronized Object get(int key) {
        return super.get(new Integer(key));
    }

    public synchronized Object remove(int key) {
        return super.remove(new Integer(key));
    }

    public synchronized boolean containsKey(int key) {
        return super.containsKey(new Integer(key));
    }

    public synchronized Object put(Object item) {
	// Uses one more than the largest key, so an empty table stores at 1 and a table with keys {3,
	// 7} stores at 8.
	return put(getMaxKey()+1, item);
    }


    public synchronized Object getLast() {
	return get(getMaxKey());
    }

    /**
     * Scans linearly and returns the first key, in enumeration order, whose value equals the
     * argument, or -1 when none does.
     */
    public synchronized int getKey(Object value) {
	Enumeration keyEnum=keys();
	int next;
	
	while (keyEnum.hasMoreElements()) {
	    next=((Integer)keyEnum.nextElement()).intValue();
	    if (get(next).equals(value))
		return next;
	}
	return -1;
    }

    public synchronized int getMaxKey() {
	Enumeration keyEnum=keys();
	// Because the scan starts from 0, an empty table or one with only negative keys reports 0.
	int ret=0;

	while (keyEnum.hasMoreElements())
	    ret=Math.max(((Integer)keyEnum.nextElement()).intValue(), ret);

	return ret;
    }
}

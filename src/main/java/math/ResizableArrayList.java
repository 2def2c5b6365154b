package math;

import java.util.ArrayList;

/**
 * A list of objects that grows as elements are added.
 */
@SuppressWarnings("serial")
public class ResizableArrayList extends ArrayList<Object> {

	public ResizableArrayList(int initialSize) {
		super(initialSize);
	}
}

/*
 * Stand-in: a small SWT port of Swing's GroupLayout, which no registry serves. Written from this
 * project's calls only: a sequential group places its elements one after another, a parallel group
 * places them side by side on the other axis with its alignment, elements whose max is
 * Short.MAX_VALUE take the extra space (a group given less than its minimum takes the rest from
 * its largest element), and gaps are small pixel sizes.
 */
package org.eclipse.wb.swt.layout.grouplayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public class GroupLayout extends Layout {
	public static final int LEADING = 1;
	public static final int TRAILING = 2;
	public static final int CENTER = 3;
	/** Rows aligned on their text; SWT has no baseline, so the elements are centred. */
	public static final int BASELINE = 4;
	public static final int HORIZONTAL = 1;
	public static final int VERTICAL = 2;
	/** As size: the control's own size. */
	public static final int DEFAULT_SIZE = -1;
	/** As size: the control's preferred size. */
	public static final int PREFERRED_SIZE = -2;
	private static final int CONTAINER_GAP = 10;

	private Group m_horizontal;
	private Group m_vertical;
	private final Map<Control, Control[]> m_linkedWidth = new HashMap<>();
	private final Map<Control, Element> m_widthElements = new HashMap<>();
	private final Map<Control, Point> m_sizes = new HashMap<>();
	private final Map<Control, Rectangle> m_bounds = new HashMap<>();

	public GroupLayout(Composite host) {
	}

	public void setHorizontalGroup(Group group) {
		m_horizontal = group;
		collectWidthElements(group);
	}

	private void collectWidthElements(Group group) {
		for (Element element : group.m_elements) {
			if (element instanceof ControlElement)
				m_widthElements.put(((ControlElement) element).m_control, element);
			else if (element instanceof Group)
				collectWidthElements((Group) element);
		}
	}

	public void setVerticalGroup(Group group) {
		m_vertical = group;
	}

	public Group createParallelGroup(int alignment) {
		return new Group(false, alignment);
	}

	public Group createSequentialGroup() {
		return new Group(true, LEADING);
	}

	/** Gives the controls one width, the largest of their preferred widths. */
	public void linkSize(Control[] controls, int axis) {
		// Only HORIZONTAL links anything in this stub, so a VERTICAL call is ignored, while
		// Swing's GroupLayout also gives linked controls one height along that axis.
		if (axis == HORIZONTAL)
			for (Control control : controls)
				m_linkedWidth.put(control, controls);
	}

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		m_sizes.clear();
		int width = m_horizontal == null ? 0 : m_horizontal.pref(true);
		int height = m_vertical == null ? 0 : m_vertical.pref(false);
		return new Point(wHint == SWT.DEFAULT ? width : wHint, hHint == SWT.DEFAULT ? height : hHint);
	}

	@Override
	protected void layout(Composite composite, boolean flushCache) {
		m_sizes.clear();
		m_bounds.clear();
		Rectangle area = composite.getClientArea();
		if (m_horizontal != null)
			m_horizontal.place(true, area.x, area.width);
		if (m_vertical != null)
			m_vertical.place(false, area.y, area.height);
		for (Map.Entry<Control, Rectangle> entry : m_bounds.entrySet())
			entry.getKey().setBounds(entry.getValue());
	}

	private Rectangle bounds(Control control) {
		return m_bounds.computeIfAbsent(control, c -> new Rectangle(0, 0, 0, 0));
	}

	/** One element of a group: a control, a gap or a group, with its alignment in a parallel group. */
	abstract class Element {
		int m_alignment;

		abstract int min(boolean horizontal);

		abstract int pref(boolean horizontal);

		abstract int max(boolean horizontal);

		abstract void place(boolean horizontal, int origin, int size);
	}

	private class Gap extends Element {
		final int m_min, m_pref, m_max;

		Gap(int min, int pref, int max) {
			m_min = min;
			m_pref = pref < 0 ? min : pref;
			m_max = max < 0 ? m_pref : max;
		}

		int min(boolean horizontal) { return Math.min(m_min, m_pref); }

		int pref(boolean horizontal) { return m_pref; }

		int max(boolean horizontal) { return m_max; }

		void place(boolean horizontal, int origin, int size) {
		}
	}

	private class ControlElement extends Element {
		final Control m_control;
		final int m_min, m_pref, m_max;

		ControlElement(Control control, int min, int pref, int max) {
			m_control = control;
			m_min = min;
			m_pref = pref;
			m_max = max;
		}

		private int own(boolean horizontal) {
			Point size = m_sizes.computeIfAbsent(m_control, c -> c.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			return horizontal ? size.x : size.y;
		}

		private int ownPref(boolean horizontal) {
			return m_pref >= 0 ? m_pref : own(horizontal);
		}

		int pref(boolean horizontal) {
			Control[] linked = horizontal ? m_linkedWidth.get(m_control) : null;
			if (linked == null)
				return ownPref(horizontal);
			int width = 0;
			for (Control control : linked) {
				Element element = m_widthElements.get(control);
				width = Math.max(width, element instanceof ControlElement ? ((ControlElement) element).ownPref(true) : 0);
			}
			return width;
		}

		/** DEFAULT_SIZE as min lets a growing control shrink away, any other control down to its own size. */
		int min(boolean horizontal) {
			if (m_min >= 0)
				return m_min;
			if (m_min == PREFERRED_SIZE)
				return pref(horizontal);
			return m_max >= Short.MAX_VALUE ? 0 : Math.min(own(horizontal), pref(horizontal));
		}

		int max(boolean horizontal) {
			return Math.max(m_max >= 0 ? m_max : 0, pref(horizontal));
		}

		void place(boolean horizontal, int origin, int size) {
			Rectangle bounds = bounds(m_control);
			if (horizontal) {
				bounds.x = origin;
				bounds.width = size;
			} else {
				bounds.y = origin;
				bounds.height = size;
			}
		}
	}

	public class Group extends Element {
		private final boolean m_sequential;
		private final int m_childAlignment;
		private final List<Element> m_elements = new ArrayList<>();

		Group(boolean sequential, int alignment) {
			m_sequential = sequential;
			m_childAlignment = alignment;
		}

		private Group addElement(int alignment, Element element) {
			element.m_alignment = alignment;
			m_elements.add(element);
			return this;
		}

		public Group add(Control control) {
			return add(control, DEFAULT_SIZE, DEFAULT_SIZE, DEFAULT_SIZE);
		}

		public Group add(Control control, int min, int pref, int max) {
			return add(0, control, min, pref, max);
		}

		public Group add(int alignment, Control control, int min, int pref, int max) {
			return addElement(alignment, new ControlElement(control, min, pref, max));
		}

		public Group add(int gap) {
			return addElement(0, new Gap(gap, gap, gap));
		}

		public Group add(Group group) {
			return add(0, group);
		}

		public Group add(int alignment, Group group) {
			return addElement(alignment, group);
		}

		public Group addPreferredGap(int style) {
			return addPreferredGap(style, DEFAULT_SIZE, DEFAULT_SIZE);
		}

		public Group addPreferredGap(int style, int pref, int max) {
			return addElement(0, new Gap(LayoutStyle.gap(style), pref, max));
		}

		public Group addContainerGap() {
			return addContainerGap(DEFAULT_SIZE, DEFAULT_SIZE);
		}

		public Group addContainerGap(int pref, int max) {
			return addElement(0, new Gap(CONTAINER_GAP, pref, max));
		}

		private int combine(int[] sizes) {
			int result = 0;
			for (int size : sizes)
				result = m_sequential ? Math.min(result + size, Short.MAX_VALUE) : Math.max(result, size);
			return result;
		}

		private int[] sizes(boolean horizontal, int which) {
			int[] sizes = new int[m_elements.size()];
			for (int i = 0; i < sizes.length; i++) {
				Element element = m_elements.get(i);
				sizes[i] = which < 0 ? element.min(horizontal) : which == 0 ? element.pref(horizontal) : element.max(horizontal);
			}
			return sizes;
		}

		int min(boolean horizontal) { return combine(sizes(horizontal, -1)); }

		int pref(boolean horizontal) { return combine(sizes(horizontal, 0)); }

		int max(boolean horizontal) { return combine(sizes(horizontal, 1)); }

		void place(boolean horizontal, int origin, int size) {
			if (!m_sequential) {
				for (Element element : m_elements) {
					int own = Math.min(size, element.max(horizontal));
					int alignment = element.m_alignment != 0 ? element.m_alignment : m_childAlignment;
					int offset = alignment == TRAILING ? size - own : alignment == LEADING ? 0 : (size - own) / 2;
					element.place(horizontal, origin + offset, own);
				}
				return;
			}
			int[] sizes = sizes(horizontal, 0);
			int delta = size - combine(sizes);
			// The extra (or missing) space goes to the elements that can take it, the least
			// flexible first, so no element passes its max (or min).
			int[] limits = sizes(horizontal, delta > 0 ? 1 : -1);
			List<Integer> order = new ArrayList<>();
			for (int i = 0; i < sizes.length; i++) {
				limits[i] = Math.abs(limits[i] - sizes[i]);
				if (limits[i] > 0)
					order.add(i);
			}
			order.sort((a, b) -> Integer.compare(limits[a], limits[b]));
			int remaining = Math.abs(delta);
			for (int k = 0; k < order.size(); k++) {
				int i = order.get(k);
				int share = Math.min(remaining / (order.size() - k), limits[i]);
				sizes[i] += delta > 0 ? share : -share;
				remaining -= share;
			}
			// Given less than its minimum, the group takes the rest from its largest element.
			if (delta < 0 && remaining > 0 && sizes.length > 0) {
				int largest = 0;
				for (int i = 1; i < sizes.length; i++)
					if (sizes[i] > sizes[largest])
						largest = i;
				sizes[largest] = Math.max(0, sizes[largest] - remaining);
			}
			for (int i = 0; i < sizes.length; i++) {
				m_elements.get(i).place(horizontal, origin, sizes[i]);
				origin += sizes[i];
			}
		}
	}
}

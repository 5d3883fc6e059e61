/*
 * Stand-in: the gap styles of the SWT port of Swing's GroupLayout, which no registry serves.
 * Written from this project's calls only.
 */
package org.eclipse.wb.swt.layout.grouplayout;

public class LayoutStyle {
	/** A small gap between related controls. */
	public static final int RELATED = 0;
	/** A larger gap between unrelated controls. */
	public static final int UNRELATED = 1;

	static int gap(int style) {
		return style == UNRELATED ? 12 : 6;
	}
}

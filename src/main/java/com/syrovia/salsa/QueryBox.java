/*
 * A tab folder that holds a simple and a complex query editor. setIndex forwards the index to both
 * editors, and getQuery asks whichever tab is selected.
 */
package com.syrovia.salsa;

import com.syrovia.dor.api.common.query.IN2Query;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/*
 * 단순모드
 * [Run] [Search Field] [검색어]
 * 
 * 복잡한 경우를 커버합니다.
 */
class QueryBox extends CTabFolder {
	QueryBoxSimple m_simple;
	QueryBoxComplex m_complex;

	public QueryBox(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout(SWT.HORIZONTAL));

		m_simple = new QueryBoxSimple(this, SWT.NONE);
		m_complex = new QueryBoxComplex(this, SWT.NONE);

		CTabItem tbtmSimple = new CTabItem(this, SWT.NONE);
		tbtmSimple.setText("Simple");
		tbtmSimple.setControl(m_simple);
		new Label(m_simple, SWT.NONE);

		CTabItem tbtmComplex = new CTabItem(this, SWT.NONE);
		tbtmComplex.setText("Complex");
		tbtmComplex.setControl(m_complex);
		
		setSelection(tbtmSimple);
	}

	/**
	 * This empty override lets the class subclass CTabFolder; SWT's default check rejects such
	 * subclasses.
	 */
	@Override
	protected void checkSubclass() {
	}

	void setIndex(String index) {
		m_simple.setIndex(index);
		m_complex.setIndex(index);
	}
	
	IN2Query getQuery() {
		// Tab 0 is Simple, since it was created first; any other index, including -1 when no tab
		// is selected, uses the complex editor.
		if(getSelectionIndex()==0)
			return m_simple.getQuery();
		return m_complex.getQuery();
	}
}

/*
 * Holds one sort key, a field name and a direction, and converts it to and from a "/"-joined list
 * of "field:ASC" or "field:DESC" entries.
 */
package com.syrovia.salsa;

import java.util.ArrayList;

/*
 * 필드와 소팅 방법
 */
class FieldSortModel {
	final static String SEPARATOR = "/";
	final static String[] FIELD_SORTS = new String[]{
			"ASC","DESC"
	};
	String field = "";
	boolean bASC = true;

	String getSortTypeString() {
		if(bASC)
			return FIELD_SORTS[0];
		return FIELD_SORTS[1];
	}
	    
	static FieldSortModel[] parse(String fields) {
		ArrayList<FieldSortModel> list = new ArrayList<FieldSortModel>();
		for(String field : fields.split(SEPARATOR)) {
			String[] fs = field.split(":");
			if(fs.length!=2)
				continue;
			FieldSortModel data = new FieldSortModel();
			data.field = fs[0];
			// Only the exact text "ASC" means ascending; "date:asc" or "date:x" gives descending.
			// Entries without exactly two parts are skipped.
			data.bASC = FIELD_SORTS[0].equals(fs[1]);
			list.add(data);
		}
		return list.toArray(new FieldSortModel[0]);
	}

	@Override
	public String toString() {
		if(bASC)
			return field+":"+FIELD_SORTS[0];
		else
			return field+":"+FIELD_SORTS[1];
	}

	public void toString(StringBuffer sb) {
		if(sb.length()>0)
			sb.append(SEPARATOR);
		if(bASC) {
			sb.append(field).append(':').append(FIELD_SORTS[0]);
		} else {
			sb.append(field).append(':').append(FIELD_SORTS[1]);
		}
	}
}

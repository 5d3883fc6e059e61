/*
 * Holds one range condition as four strings (field, lower bound, upper bound, type name). It
 * converts that condition to and from a "/"-joined list of "field:from:to:type" entries, and
 * builds an IN2RangeFilter or a typed IN2RangeQuery from it.
 */
package com.syrovia.salsa;

import com.syrovia.dor.api.common.filter.IN2RangeFilter;
import com.syrovia.dor.api.common.query.IN2RangeQuery;

import java.util.ArrayList;

/*
 * 필드와 범위
 * FieldName:Min:Max:type
 */
class FieldRangeModel {
	final static String SEPARATOR = "/";
	final static String[] FIELD_TYPES = new String[]{
			"STRING","int","long","float","double"
	};
	String field = "";
	String from = "";
	String to = "";
	String type = FIELD_TYPES[0];

	int getTypeIndex() {
		for(int i=0; i<FIELD_TYPES.length; ++i) {
			if(FIELD_TYPES[i].equals(type))
				return i;
		}
		return 0;
	}
	void setType(int index) {
		this.type = FIELD_TYPES[index];
	}

	static FieldRangeModel[] parse(String fields) {
		ArrayList<FieldRangeModel> list = new ArrayList<FieldRangeModel>();
		for(String field : fields.split(SEPARATOR)) {
			String[] fs = field.split(":");
			// An entry needs exactly four parts with non-empty bounds and type. For example,
			// "price:10:20:int/name::z:STRING" yields one model, and "a:1:2:" is skipped because
			// split drops the trailing empty part. The type text itself is not checked here.
			if(fs.length!=4 || fs[1].length()<=0 || fs[2].length()<=0 || fs[3].length()<=0)
				continue;
			FieldRangeModel data = new FieldRangeModel();
			data.field = fs[0];
			data.from = fs[1];
			data.to = fs[2];
			data.type = fs[3];
			list.add(data);
		}
		return list.toArray(new FieldRangeModel[0]);
	}

	@Override
	public String toString() {
		return field+":"+from+":"+to+":"+type;
	}

	/**
	 * The separator is added only when the buffer already has content, so calling this for each
	 * model in turn builds text that parse reads back.
	 */
	public void toString(StringBuffer sb) {
		if(sb.length()>0)
			sb.append(SEPARATOR);
		sb.append(field).append(':').append(from).append(':').append(to).append(':').append(type);
	}

	IN2RangeFilter getFilter() {
		return new IN2RangeFilter(field, from, to, type, true, true);
	}

	/**
	 * Numeric types parse their bounds here, so a non-numeric bound throws NumberFormatException;
	 * a type outside FIELD_TYPES returns null.
	 */
	IN2RangeQuery getQuery() {
		if("STRING".equals(type)) {
			return IN2RangeQuery.newStringRange(field, from, to, true, true);
		} else if("int".equals(type)) {
			return IN2RangeQuery.newIntRange(field, Integer.parseInt(from), Integer.parseInt(to), true, true);
		} else if("long".equals(type)) {
			return IN2RangeQuery.newLongRange(field, Long.parseLong(from), Long.parseLong(to), true, true);
		} else if("float".equals(type)) {
			return IN2RangeQuery.newFloatRange(field, Float.parseFloat(from), Float.parseFloat(to), true, true);
		} else if("double".equals(type)) {
			return IN2RangeQuery.newDoubleRange(field, Double.parseDouble(from), Double.parseDouble(to), true, true);
		}
		return null;
	}
}

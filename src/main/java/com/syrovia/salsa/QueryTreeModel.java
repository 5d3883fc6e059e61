package com.syrovia.salsa;

import com.syrovia.dor.api.common.query.IN2BooleanQuery;
import com.syrovia.dor.api.common.query.IN2ParseQuery;
import com.syrovia.dor.api.common.query.IN2PrefixQuery;
import com.syrovia.dor.api.common.query.IN2Query;
import com.syrovia.dor.api.common.query.IN2TermQuery;

import java.util.ArrayList;

/**
 * One node of an editable query tree: a GROUP combines its children's queries, while a QUERY leaf
 * holds a field, text and analyzer.
 */
class QueryTreeModel
{
	static final String TERMQUERY = "TermQuery";
	static final String PREFIXQUERY = "PrefixQuery";
	static final String OPERATOR_AND = "AND";
	static final String OPERATOR_OR = "OR";
	static final String OPERATOR_NOT = "NOT";
	enum TYPE{
		GROUP, QUERY
	};
	static final String []OPERATORS = new String[]{
		OPERATOR_AND, OPERATOR_OR, OPERATOR_NOT
	};
	static final String []ANALYZERS = new String[]{
		"KOR_BIGRAM",
		"JPN_BIGRAM",
		"ENG_BIGRAM",
		"CHI_BIGRAM",
		"BIGRAM",
		"KOR",
		"JPN",
		"ENG",
		"CHI",
		"TOKENS",
		TERMQUERY,
		PREFIXQUERY
	};

	TYPE type;
	private QueryTreeModel parent = null;
	private ArrayList<QueryTreeModel> children = new ArrayList<>();
	String operator = OPERATOR_AND;
	String field = "TITLE";
	String query = "";
	String analyzer = ANALYZERS[0];

	QueryTreeModel(TYPE type){
		this.type = type;
		// A group carries no field or analyzer, so both are cleared here; getQuery() on a leaf
		// returns null whenever either is empty.
		if (type == TYPE.GROUP){
			field = "";
			analyzer = "";
		}
	}

	/**
	 * 쿼리 모델을 삽입한다.
	 *
	 * @param   nIndex 삽입할 위치.
	 * @param   child 원 쿼리.
	 */
	void add(int nIndex, QueryTreeModel child){
		// A negative index skips the insert but still sets the parent link, so the child then
		// points here without being listed among the children.
		if (nIndex >= 0)
			children.add(nIndex, child);
		child.parent = this;
	}

	/**
	 * 쿼리 모델을 추가한다.
	 *
	 * @param   child 원 쿼리.
	 */
	void append(QueryTreeModel child){
		child.parent = this;
		children.add(child);
	}

	/**
	 * 쿼리 모델을 삭제한다.
	 *
	 * @param   child 지울 쿼리.
	 */
	void remove(QueryTreeModel child){
		if (child.parent == null)
			return;
		// Removes the child from its own recorded parent, whichever node this is called on; the
		// parent link is left set.
		child.parent.children.remove(child);
	}

	/**
	 * 부모 쿼리 모델을 가져온다.
	 *
	 * @return 부모 쿼리 모델.
	 */
	QueryTreeModel getParent(){
		return parent;
	}

	QueryTreeModel getChild(int index){
		return children.get(index);
	}

	int getChildIndex(QueryTreeModel item){
		for (int i = children.size() - 1; i >= 0; --i)
			if (children.get(i) == item)
				return i;
		return -1;
	}

	Object []getChildren(){
		return children.toArray();
	}

	/**
	 * 자식 쿼리 모델이 있는지 여부를 가져온다.
	 *
	 * @return 자식 쿼리 모델 존재 여부.
	 */
	boolean hasChildren(){
		return children.size() > 0;
	}

	/**
	 * 그룹 모델여부를 가져온다.
	 *
	 * @return 그룹 모델여부.
	 */
	boolean bIsGroup(){
		if (type == TYPE.GROUP)
			return true;
		return false;
	}

	/**
	 * 자식 모델 중 첫 번째 쿼리의 여부를 가져온다.
	 *
	 * @return 자식 모델 중 첫 번째.
	 */
	boolean bIsStartQuery(){
		// The root counts as a first query; a node whose parent has no children would throw here
		// instead.
		if (parent == null)
			return true;
		return parent.children.get(0) == this;
	}

	/**
	 * 자신을 그룹으로 변환하고, 자신의 관련 모델 내용을 target에 전달한다.
	 *
	 * @param  target 내용을 받을 쿼리 모델.
	 */
	void changeGroupAndAddSub(QueryTreeModel target){
		// The target takes over this node's type, operator and content, and this node becomes an
		// empty group; the target is not attached here.
		target.type = type;
		target.operator = operator;
		target.field = field;
		target.analyzer = analyzer;
		target.query = query;

		type = TYPE.GROUP;
		query = "";
		field = "";
		analyzer = "";
	}

	/**
	 * 첫 쿼리를 가져온다.
	 *
	 * @return 첫 쿼리.
	 */
	QueryTreeModel getFirstLeafNode(){
		if (children.size() <= 0)
			return this;
		return children.get(0).getFirstLeafNode();
	}

	/**
	 * 마지막 쿼리를 가져온다.
	 *
	 * @return 마지막 쿼리.
	 */
	QueryTreeModel getLastLeafNode(){
		if (children.size() <= 0)
			return this;
		return children.get(children.size() - 1).getLastLeafNode();
	}

	/**
	 * 쿼리 연산자 인덱스를 가져온다
	 *
	 * @return 쿼리 연산자 인덱스 값.
	 */
	int getOperatorIndex(){
		for (int i = 0; i < OPERATORS.length; ++i)
			if (OPERATORS[i].equals(operator))
				return i;
		// An unknown operator maps to index 0, which is AND.
		return 0;
	}

	void setOperator(int nIndex){
		operator = OPERATORS[nIndex];
	}

	int getAnalyzerIndex(){
		for (int i = 0; i < ANALYZERS.length; ++i)
			if (ANALYZERS[i].equals(analyzer))
				return i;
		// An unknown analyzer, including the empty one a group holds, maps to index 0, which is
		// KOR_BIGRAM.
		return 0;
	}

	void setAnalyzer(int nIndex){
		analyzer = ANALYZERS[nIndex];
	}

	/**
	 * 검색용 쿼리 객체를 가져온다.
	 *
	 * @return 검색용 쿼리, 만들 수 없으면 null.
	 */
	IN2Query getQuery(){
		if (this.type == TYPE.GROUP){
			if (children.size() <= 0)
				return null;
		}
		else{
			if (field.length() <= 0)
				return null;
			if (query.length() <= 0)
				return null;
			if (analyzer.length() <= 0)
				return null;
		}

		if (this.type == TYPE.QUERY){
			if (analyzer.equals(TERMQUERY)){
				return new IN2TermQuery(field, query);
			} else if (analyzer.equals(PREFIXQUERY))
				return new IN2PrefixQuery(field, query);
			else{
				// Several fields can be given in one string joined by '/', for example
				// "TITLE/BODY" searches two fields.
				String []sFields = field.split("\\/");
				return new IN2ParseQuery(sFields, query, analyzer);
			}
		}else{
			int nAddedCount = 0;
			IN2BooleanQuery bQuery = new IN2BooleanQuery();
			for(QueryTreeModel child: children){
				IN2Query oChildQuery = child.getQuery();
				if (oChildQuery == null)
					continue;

				// AND children are added with '+', OR with '^' and NOT with '-'.
				char ch = '+';
				if (child.operator.equals(OPERATOR_OR))
					ch = '^';
				else if (child.operator.equals(OPERATOR_NOT))
					ch = '-';
				++nAddedCount;
				bQuery.add(oChildQuery, ch);
			}
			// A group whose children all yield null also yields null, so empty subtrees drop out
			// of the parent's boolean query.
			return nAddedCount == 0 ? null: bQuery;
		}
	}
}

/*
 * Stand-in for the searcher's and the indexer's index work, part of the stand-in server: one
 * Lucene index a folder under the data folder, its writer kept open until Flush.
 */
package standin;

import static com.syrovia.WorkDefine.Runable.children;
import static com.syrovia.WorkDefine.Runable.esc;

import com.syrovia.WorkDefine.Runable;
import com.syrovia.dor.api.common.IN2IndexInfo;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.charfilter.HTMLStripCharFilter;
import org.apache.lucene.analysis.cjk.CJKAnalyzer;
import org.apache.lucene.analysis.cn.smart.SmartChineseAnalyzer;
import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.analysis.core.WhitespaceAnalyzer;
import org.apache.lucene.analysis.en.EnglishAnalyzer;
import org.apache.lucene.analysis.ja.JapaneseAnalyzer;
import org.apache.lucene.analysis.ko.KoreanAnalyzer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.DoublePoint;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.FloatPoint;
import org.apache.lucene.document.IntPoint;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.CodecReader;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.FieldInfo;
import org.apache.lucene.index.FieldInfos;
import org.apache.lucene.index.FilterMergePolicy;
import org.apache.lucene.index.IndexOptions;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.MultiBits;
import org.apache.lucene.index.MergeTrigger;
import org.apache.lucene.index.MultiReader;
import org.apache.lucene.index.SegmentInfos;
import org.apache.lucene.index.StoredFields;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TieredMergePolicy;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Bits;
import org.apache.lucene.util.IOSupplier;
import org.apache.lucene.util.IOUtils;
import org.apache.lucene.util.QueryBuilder;
import org.w3c.dom.Element;

class IndexStore implements StandInServer.Service {
	private final File m_dataDir;
	private final String m_adminId;
	private final String m_adminPassword;
	private final Map<String, IndexWriter> m_writers = new HashMap<>();

	IndexStore(String dataDir, String adminId, String adminPassword) {
		m_dataDir = new File(dataDir);
		m_dataDir.mkdirs();
		m_adminId = adminId;
		m_adminPassword = adminPassword;
	}

	/** A new analyzer for the code (the *_BIGRAM query codes too); the caller closes it. */
	static Analyzer analyzer(String code) {
		switch (code.endsWith("_BIGRAM") ? "BIGRAM" : code) {
			case "BIGRAM": return new CJKAnalyzer();
			case "KOR": return new KoreanAnalyzer();
			case "JPN": return new JapaneseAnalyzer();
			case "CHI": return new SmartChineseAnalyzer();
			case "ENG": return new EnglishAnalyzer();
			case "TOKENS": return new WhitespaceAnalyzer();
			case "NONE": return new KeywordAnalyzer();
			default: throw new IllegalArgumentException("Unknown analyzer: " + code);
		}
	}

	static List<String> terms(String code, String text) throws IOException {
		List<String> terms = new ArrayList<>();
		try (Analyzer analyzer = analyzer(code); TokenStream stream = analyzer.tokenStream("", text)) {
			CharTermAttribute term = stream.addAttribute(CharTermAttribute.class);
			stream.reset();
			while (stream.incrementToken())
				terms.add(term.toString());
			stream.end();
		}
		return terms;
	}

	private static String text(List<Element> parameters, int i) {
		return parameters.get(i).getTextContent();
	}

	@Override
	public synchronized String call(String function, List<Element> p) throws Exception {
		switch (function) {
			case "getlistIndex": return listIndexes(text(p, 0));
			case "getDocument": return document(text(p, 0), Integer.parseInt(text(p, 1).trim()), children(p.get(2), "FIELD"));
			case "getFieldNamesIndexedOrNot": return fieldNames(text(p, 0), Boolean.parseBoolean(text(p, 1).trim()));
			case "releaseIndexWriter": closeWriter(existing(new File(text(p, 0)).getName()), true); return "";
			case "dropIndex": drop(new File(text(p, 0)).getName(), text(p, 1), text(p, 2)); return "";
			case "analyzeText": return "<TERMS>" + esc(String.join("\n", terms(text(p, 1), text(p, 0)))) + "</TERMS>";
			case "addDocument": addDocument(text(p, 0), p.get(1)); return "";
			case "DeleteDocument": writer(existing(text(p, 0))).deleteDocuments(queries(p.get(1))); return "";
			case "processOptimizeForDelete": writer(existing(text(p, 0))).forceMergeDeletes(); return "";
			case "processOptimize": writer(existing(text(p, 0))).forceMerge(Integer.parseInt(text(p, 1).trim())); return "";
			default: throw StandInServer.unknown(function);
		}
	}

	synchronized void close() {
		for (String name : new ArrayList<>(m_writers.keySet())) {
			try {
				closeWriter(name, true);
			} catch (IOException e) {
				System.err.println(e);
			}
		}
	}

	private File folder(String name) {
		return new File(m_dataDir, name);
	}

	/** The name, when an index of that name exists. */
	private String existing(String name) throws IOException {
		if (!m_writers.containsKey(name)) {
			try (Directory directory = FSDirectory.open(folder(name).toPath())) {
				if (!DirectoryReader.indexExists(directory))
					throw new IllegalArgumentException("No such index: " + name);
			}
		}
		return name;
	}

	/** The index's writer, opened (and the index created) when it is not open yet. */
	private IndexWriter writer(String name) throws IOException {
		IndexWriter writer = m_writers.get(name);
		if (writer == null) {
			// Segments merge only on Clean and Optimize, so deleted documents stay counted until then.
			IndexWriterConfig config = new IndexWriterConfig().setMergePolicy(new FilterMergePolicy(new TieredMergePolicy()) {
				@Override
				public MergeSpecification findMerges(MergeTrigger trigger, SegmentInfos infos, MergeContext context) {
					return null;
				}

				@Override
				public MergeSpecification findFullFlushMerges(MergeTrigger trigger, SegmentInfos infos, MergeContext context) {
					return null;
				}

				@Override
				public boolean keepFullyDeletedSegment(IOSupplier<CodecReader> reader) {
					return true;
				}
			});
			writer = new IndexWriter(FSDirectory.open(folder(name).toPath()), config);
			m_writers.put(name, writer);
		}
		return writer;
	}

	private void closeWriter(String name, boolean commit) throws IOException {
		IndexWriter writer = m_writers.remove(name);
		if (writer == null)
			return;
		if (commit)
			writer.close();
		else
			writer.rollback();
		writer.getDirectory().close();
	}

	/** A reader of everything added so far, flushed or not. */
	private DirectoryReader reader(String name) throws IOException {
		return DirectoryReader.open(writer(existing(name)));
	}

	/** Every index, or only the named one. */
	private String listIndexes(String name) throws IOException {
		File[] folders = m_dataDir.listFiles(folder -> folder.isDirectory() && (name.isEmpty() || folder.getName().equals(name)));
		Arrays.sort(folders);
		StringBuilder sb = new StringBuilder();
		for (File folder : folders) {
			IN2IndexInfo info = new IN2IndexInfo();
			info.IndexName = folder.getName();
			info.IndexPath = folder.getAbsolutePath();
			try (DirectoryReader reader = reader(info.IndexName)) {
				info.NumberOfDocuments = reader.numDocs();
				info.NumberOfMaxDocument = reader.maxDoc();
				info.NumberOfFields = FieldInfos.getMergedFieldInfos(reader).size();
			} catch (IllegalArgumentException e) {
				continue; // a folder that holds no index
			}
			long modified = 0;
			for (File file : folder.listFiles()) {
				info.SizeOfFiles += file.length();
				modified = Math.max(modified, file.lastModified());
			}
			info.LastModified = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(modified));
			sb.append(Runable.fieldsToXML("INDEX", info)).append('\n');
		}
		return sb.toString();
	}

	private static String indexType(FieldInfo field) {
		boolean text = field.getIndexOptions() != IndexOptions.NONE;
		boolean numeric = field.getPointDimensionCount() > 0;
		return text && numeric ? "M" : text ? "S" : numeric ? "N" : "-";
	}

	private static String value(Document document, String name) {
		return Arrays.stream(document.getFields(name))
				.map(field -> field.numericValue() != null ? field.numericValue().toString() : field.stringValue())
				.collect(Collectors.joining(" "));
	}

	private String document(String name, int docNo, List<Element> wanted) throws IOException {
		Set<String> names = wanted.stream().map(Element::getTextContent).collect(Collectors.toSet());
		StringBuilder sb = new StringBuilder();
		try (DirectoryReader reader = reader(name)) {
			Bits live = MultiBits.getLiveDocs(reader);
			if (docNo < 0 || docNo >= reader.maxDoc() || (live != null && !live.get(docNo)))
				throw new IllegalArgumentException("No document " + docNo + " in " + name);
			Document document = reader.storedFields().document(docNo);
			for (FieldInfo field : FieldInfos.getMergedFieldInfos(reader)) {
				boolean stored = document.getField(field.name) != null;
				if ((!names.isEmpty() && !names.contains(field.name)) || (!stored && indexType(field).equals("-")))
					continue;
				sb.append("<FIELD NAME=\"").append(esc(field.name)).append("\" TYPE=\"").append(indexType(field))
						.append("\" STORED=\"").append(stored).append("\">").append(esc(value(document, field.name))).append("</FIELD>\n");
			}
		}
		return sb.toString();
	}

	private String fieldNames(String name, boolean indexed) throws IOException {
		Set<String> names = new TreeSet<>();
		try (DirectoryReader reader = reader(name)) {
			if (indexed) {
				for (FieldInfo field : FieldInfos.getMergedFieldInfos(reader))
					if (!indexType(field).equals("-"))
						names.add(field.name);
			} else {
				Bits live = MultiBits.getLiveDocs(reader);
				StoredFields stored = reader.storedFields();
				for (int doc = 0; doc < reader.maxDoc(); doc++)
					if (live == null || live.get(doc))
						for (IndexableField field : stored.document(doc))
							names.add(field.name());
			}
		}
		return names.stream().map(field -> "<FIELD>" + esc(field) + "</FIELD>").collect(Collectors.joining("\n"));
	}

	private void drop(String name, String adminId, String adminPassword) throws IOException {
		if (!m_adminId.equals(adminId) || !m_adminPassword.equals(adminPassword))
			throw new IllegalArgumentException("Wrong admin ID or password!");
		closeWriter(existing(name), false);
		try (Stream<Path> files = Files.walk(folder(name).toPath())) {
			for (Path file : files.sorted(Comparator.reverseOrder()).collect(Collectors.toList()))
				Files.delete(file);
		}
	}

	/** The text of the sources whose comma-separated IDs the field names. */
	private static String sourceText(Map<String, String> sources, Element field) {
		List<String> texts = new ArrayList<>();
		for (String id : field.getAttribute("SOURCES").split(",")) {
			if (id.trim().isEmpty())
				continue;
			String text = sources.get(id.trim());
			if (text == null)
				throw new IllegalArgumentException("No source " + id.trim() + " for field " + field.getAttribute("NAME"));
			texts.add(text);
		}
		return String.join("\n", texts);
	}

	private void addDocument(String indexName, Element data) throws IOException {
		Map<String, String> sources = new HashMap<>();
		for (Element source : children(data, "SOURCE")) {
			String text = source.getTextContent();
			if (!"TEXT".equals(source.getAttribute("TYPE"))) {
				// HTML and DORXML are indexed without their tags.
				StringWriter plain = new StringWriter();
				try (Reader stripped = new HTMLStripCharFilter(new StringReader(text))) {
					stripped.transferTo(plain);
				}
				text = plain.toString();
			}
			sources.put(source.getAttribute("ID"), text);
		}
		Document document = new Document();
		List<Analyzer> analyzers = new ArrayList<>();
		try {
			for (Element field : children(data, null)) {
				String name = field.getAttribute("NAME");
				boolean index = "true".equals(field.getAttribute("INDEX"));
				boolean store = "true".equals(field.getAttribute("STORE"));
				if (field.getTagName().equals("NUMERIC")) {
					addNumber(document, name, field.getAttribute("TYPE"), field.getTextContent(), index, store);
				} else if (!field.getTagName().equals("SOURCE")) {
					boolean tms = field.getTagName().equals("TMS");
					String text = sourceText(sources, field);
					if (tms || index) {
						Analyzer analyzer = analyzer(field.getAttribute(tms ? "LANGUAGE" : "ANALYZER"));
						analyzers.add(analyzer);
						document.add(new TextField(name, analyzer.tokenStream(name, text)));
					}
					if (tms || store)
						document.add(new StoredField(name, text));
				}
			}
			if (document.getFields().isEmpty())
				throw new IllegalArgumentException("The document has no field to index or store!");
			document.add(new StringField("_id", UUID.randomUUID().toString(), Field.Store.YES));
			writer(indexName).addDocument(document);
		} finally {
			IOUtils.close(analyzers);
		}
	}

	private static void addNumber(Document document, String name, String type, String value, boolean index, boolean store) {
		switch (type) {
			case "INTEGER":
				if (index) document.add(new IntPoint(name, Integer.parseInt(value)));
				if (store) document.add(new StoredField(name, Integer.parseInt(value)));
				break;
			case "LONG":
				if (index) document.add(new LongPoint(name, Long.parseLong(value)));
				if (store) document.add(new StoredField(name, Long.parseLong(value)));
				break;
			case "FLOAT":
				if (index) document.add(new FloatPoint(name, Float.parseFloat(value)));
				if (store) document.add(new StoredField(name, Float.parseFloat(value)));
				break;
			case "DOUBLE":
				if (index) document.add(new DoublePoint(name, Double.parseDouble(value)));
				if (store) document.add(new StoredField(name, Double.parseDouble(value)));
				break;
			default:
				throw new IllegalArgumentException("No numeric value for field " + name);
		}
	}

	private static Query[] queries(Element parameter) throws IOException {
		List<Query> queries = new ArrayList<>();
		for (Element query : children(parameter, null))
			queries.add(query(query));
		return queries.toArray(new Query[0]);
	}

	private static String required(String field, String text) {
		if (text.isEmpty())
			throw new IllegalArgumentException("No value given for field " + field);
		return text;
	}

	static Query query(Element query) throws IOException {
		String field = query.getAttribute("FIELD");
		String text = query.getTextContent();
		BooleanQuery.Builder builder = new BooleanQuery.Builder();
		switch (query.getTagName()) {
			case "ALL":
				return new MatchAllDocsQuery();
			case "TERM":
				return new TermQuery(new Term(field, required(field, text)));
			case "PREFIX":
				return new PrefixQuery(new Term(field, required(field, text)));
			case "PARSE":
				try (Analyzer analyzer = analyzer(query.getAttribute("ANALYZER"))) {
					for (String name : query.getAttribute("FIELDS").split("/")) {
						Query terms = new QueryBuilder(analyzer).createBooleanQuery(name, text);
						if (terms != null)
							builder.add(terms, Occur.SHOULD);
					}
				}
				return builder.build();
			case "BOOLEAN":
				for (Element clause : children(query, "CLAUSE")) {
					String occur = clause.getAttribute("OCCUR");
					builder.add(query(children(clause, null).get(0)), occur.equals("+") ? Occur.MUST : occur.equals("-") ? Occur.MUST_NOT : Occur.SHOULD);
				}
				return builder.build();
			case "RANGE":
				return range(query);
			default:
				throw new IllegalArgumentException("Unknown query: " + query.getTagName());
		}
	}

	/** A range on a string or numeric field, each end included as flagged. */
	private static Query range(Element range) {
		String field = range.getAttribute("FIELD");
		String from = range.getAttribute("FROM");
		String to = range.getAttribute("TO");
		boolean withFrom = "true".equals(range.getAttribute("INCLUDEFROM"));
		boolean withTo = "true".equals(range.getAttribute("INCLUDETO"));
		switch (range.getAttribute("TYPE")) {
			case "STRING":
				return TermRangeQuery.newStringRange(field, from, to, withFrom, withTo);
			case "int":
				return IntPoint.newRangeQuery(field, Integer.parseInt(from) + (withFrom ? 0 : 1), Integer.parseInt(to) - (withTo ? 0 : 1));
			case "long":
				return LongPoint.newRangeQuery(field, Long.parseLong(from) + (withFrom ? 0 : 1), Long.parseLong(to) - (withTo ? 0 : 1));
			case "float":
				float lowF = Float.parseFloat(from), highF = Float.parseFloat(to);
				return FloatPoint.newRangeQuery(field, withFrom ? lowF : Math.nextUp(lowF), withTo ? highF : Math.nextDown(highF));
			case "double":
				double low = Double.parseDouble(from), high = Double.parseDouble(to);
				return DoublePoint.newRangeQuery(field, withFrom ? low : Math.nextUp(low), withTo ? high : Math.nextDown(high));
			default:
				throw new IllegalArgumentException("Unknown range type: " + range.getAttribute("TYPE"));
		}
	}

	/** Numbers compare as numbers, text as text; a missing value comes last. */
	private static int compareValues(Object a, Object b) {
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : 1) : -1;
		if (a instanceof Number && b instanceof Number)
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		return a.toString().compareTo(b.toString());
	}

	synchronized String search(List<Element> p) throws IOException {
		List<IndexReader> readers = new ArrayList<>();
		try {
			for (Element index : children(p.get(0), "INDEX"))
				readers.add(reader(index.getTextContent()));
			if (readers.isEmpty())
				throw new IllegalArgumentException("No index to search!");
			MultiReader reader = new MultiReader(readers.toArray(new IndexReader[0]), false);
			BooleanQuery.Builder query = new BooleanQuery.Builder().add(query(children(p.get(1), null).get(0)), Occur.MUST);
			for (Element range : children(p.get(3), "RANGE"))
				query.add(range(range), Occur.FILTER);
			List<ScoreDoc> hits = new ArrayList<>(Arrays.asList(new IndexSearcher(reader).search(query.build(), Math.max(1, reader.maxDoc())).scoreDocs));

			Map<Integer, Document> documents = new HashMap<>();
			StoredFields stored = reader.storedFields();
			Comparator<ScoreDoc> order = null;
			for (Element sort : children(p.get(4), "SORT")) {
				String field = sort.getAttribute("FIELD");
				// [SCORE] ascending is relevance order, the best hit first.
				Comparator<ScoreDoc> next = field.equals("[SCORE]") ? Comparator.comparingDouble(hit -> -hit.score)
						: Comparator.comparing(hit -> sortValue(documents, stored, hit.doc, field), IndexStore::compareValues);
				if (!"true".equals(sort.getAttribute("ASC")))
					next = next.reversed();
				order = order == null ? next : order.thenComparing(next);
			}
			if (order != null)
				hits.sort(order);

			int start = Integer.parseInt(p.get(5).getTextContent().trim());
			int end = Math.min(hits.size(), start + Integer.parseInt(p.get(6).getTextContent().trim()));
			StringBuilder sb = new StringBuilder("<TOTAL>").append(hits.size()).append("</TOTAL>\n");
			for (int i = Math.max(0, start); i < end; i++) {
				ScoreDoc hit = hits.get(i);
				int base = 0;
				for (IndexReader sub : readers) {
					if (hit.doc < base + sub.maxDoc())
						break;
					base += sub.maxDoc();
				}
				sb.append("<DOC>");
				for (Element field : children(p.get(2), "FIELD")) {
					String name = field.getTextContent();
					if (name.isEmpty())
						continue;
					String value = name.equals("[DOCUMENT_NO]") ? Integer.toString(hit.doc - base)
							: name.equals("[REAL_SCORE]") ? Float.toString(hit.score) : value(documents.computeIfAbsent(hit.doc, doc -> load(stored, doc)), name);
					sb.append("<FIELD NAME=\"").append(esc(name)).append("\">").append(esc(value)).append("</FIELD>");
				}
				sb.append("</DOC>\n");
			}
			return sb.toString();
		} finally {
			IOUtils.close(readers);
		}
	}

	private static Document load(StoredFields stored, int doc) {
		try {
			return stored.document(doc);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static Object sortValue(Map<Integer, Document> documents, StoredFields stored, int doc, String field) {
		IndexableField value = documents.computeIfAbsent(doc, d -> load(stored, d)).getField(field);
		if (value == null)
			return null;
		return value.numericValue() != null ? value.numericValue() : value.stringValue();
	}
}

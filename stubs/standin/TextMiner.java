/*
 * Plain stand-in for the text-mining analyzer, part of the stand-in server: no served package does
 * its work as a whole. It computes INDEX (the language analyzer's terms), BIGRAM (the bigram
 * analyzer's terms) and FEATURE (distinct INDEX terms with their counts, most frequent first); the
 * other types are left out.
 */
package standin;

import static com.syrovia.WorkDefine.Runable.esc;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.w3c.dom.Element;

class TextMiner implements StandInServer.Service {
	private static final long[] LANGUAGES = { 1L << 32, 1L << 33, 1L << 34, 1L << 35 };
	private static final String[] ANALYZERS = { "KOR", "ENG", "JPN", "CHI" };
	private static final long INDEX = 0x80L, BIGRAM = 0x20L, FEATURE = 0x200L;

	@Override
	public String call(String function, List<Element> parameters) throws Exception {
		if (!function.equals("getRawStream"))
			throw StandInServer.unknown(function);
		String text = parameters.get(0).getTextContent();
		long mode = Long.parseLong(parameters.get(1).getTextContent().trim());
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < LANGUAGES.length; i++) {
			if ((mode & LANGUAGES[i]) == 0)
				continue;
			List<String> terms = IndexStore.terms(ANALYZERS[i], text);
			if ((mode & INDEX) != 0)
				stream(sb, LANGUAGES[i] | INDEX, String.join("\n", terms));
			if ((mode & BIGRAM) != 0)
				stream(sb, LANGUAGES[i] | BIGRAM, String.join("\n", IndexStore.terms("BIGRAM", text)));
			if ((mode & FEATURE) != 0) {
				Map<String, Long> counts = terms.stream().collect(Collectors.groupingBy(term -> term, LinkedHashMap::new, Collectors.counting()));
				stream(sb, LANGUAGES[i] | FEATURE, counts.entrySet().stream().sorted(Map.Entry.<String, Long>comparingByValue().reversed())
						.map(entry -> entry.getKey() + "\t" + entry.getValue()).collect(Collectors.joining("\n")));
			}
		}
		return sb.toString();
	}

	private static void stream(StringBuilder sb, long key, String text) {
		sb.append("<STREAM KEY=\"").append(key).append("\">").append(esc(text)).append("</STREAM>\n");
	}
}

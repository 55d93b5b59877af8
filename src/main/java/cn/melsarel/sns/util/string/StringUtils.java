package cn.melsarel.sns.util.string;

import java.util.regex.Pattern;

/**
 * Static string helpers: blank checks, number checks and simple HTML cleanup.
 */
public class StringUtils {

	private static final Pattern NUMBER = Pattern.compile("[0-9]+");
	private static final Pattern DOUBLE = Pattern.compile("[-+]?([0-9]+(\\.[0-9]*)?|\\.[0-9]+)([eE][-+]?[0-9]+)?");
	private static final Pattern HTML_TAG = Pattern.compile("<[^>]*>");
	private static final Pattern SCRIPT = Pattern.compile("<script[^>]*?>[\\s\\S]*?</script>", Pattern.CASE_INSENSITIVE);
	private static final Pattern STYLE = Pattern.compile("<style[^>]*?>[\\s\\S]*?</style>", Pattern.CASE_INSENSITIVE);

	private StringUtils() {
	}

	/**
	 * True for null, "" and text made only of whitespace.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNoBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * Like isBlank, but the literal text "null" (any case, surrounding spaces ignored) also
	 * counts as blank, as it is what a null value becomes after string concatenation.
	 */
	public static boolean isBlankIncNull(String str) {
		return isBlank(str) || "null".equalsIgnoreCase(str.trim());
	}

	/**
	 * True when the text is one or more digits 0-9 and nothing else (no sign, no point).
	 */
	public static boolean isNumber(String str) {
		return str != null && NUMBER.matcher(str).matches();
	}

	/**
	 * True when Double.valueOf would read the text as a plain decimal number, e.g. "3", "-1.5",
	 * ".5", "2e3".
	 */
	public static boolean isDouble(String str) {
		return str != null && DOUBLE.matcher(str.trim()).matches();
	}

	/**
	 * Removes script and style blocks, then every remaining tag, and trims the result. Null
	 * stays null.
	 */
	public static String delHTMLTag(String html) {
		if (html == null)
			return null;
		String text = SCRIPT.matcher(html).replaceAll("");
		text = STYLE.matcher(text).replaceAll("");
		text = HTML_TAG.matcher(text).replaceAll("");
		return text.trim();
	}

	/**
	 * Turns the common HTML character entities back into characters. &amp;amp; is done last so
	 * that "&amp;lt;" becomes "&lt;" rather than "<". Null stays null.
	 */
	public static String replaceHTMLChare(String str) {
		if (str == null)
			return null;
		return str.replace("&nbsp;", " ")
				.replace("&lt;", "<")
				.replace("&gt;", ">")
				.replace("&quot;", "\"")
				.replace("&#39;", "'")
				.replace("&apos;", "'")
				.replace("&ldquo;", "\u201c")
				.replace("&rdquo;", "\u201d")
				.replace("&lsquo;", "\u2018")
				.replace("&rsquo;", "\u2019")
				.replace("&hellip;", "\u2026")
				.replace("&mdash;", "\u2014")
				.replace("&middot;", "\u00b7")
				.replace("&amp;", "&");
	}

	/**
	 * Drops one trailing comma (ASCII or full-width), e.g. "a,b," gives "a,b". Null stays null.
	 */
	public static String deleteLastComma(String str) {
		if (str == null)
			return null;
		if (str.endsWith(",") || str.endsWith("\uff0c")) {
			return str.substring(0, str.length() - 1);
		}
		return str;
	}
}

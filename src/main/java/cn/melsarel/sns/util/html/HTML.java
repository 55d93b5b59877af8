package cn.melsarel.sns.util.html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTML helpers for content shown in a WebView.
 */
public class HTML {

	private static final Pattern IMG = Pattern.compile("<img\\b[^>]*>", Pattern.CASE_INSENSITIVE);
	private static final Pattern SIZE_ATTR = Pattern.compile(
			"\\s(width|height)\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>/]+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern STYLE_ATTR = Pattern.compile(
			"\\sstyle\\s*=\\s*(\"[^\"]*\"|'[^']*')", Pattern.CASE_INSENSITIVE);
	private static final Pattern NUMBER = Pattern.compile("[0-9]+");

	private HTML() {
	}

	/**
	 * Finds every &lt;img&gt; tag of the content and fits it to maxWidth (CSS pixels): an
	 * image declared wider than maxWidth, or with no numeric width, gets width=maxWidth and a
	 * height scaled in proportion (or none, so the browser keeps the ratio). Inline style
	 * sizes are dropped. Images declared no wider than maxWidth keep their size. A null content
	 * gives "", and a maxWidth of 0 or less leaves the content as it is.
	 */
	public static String findImg(String content, int maxWidth) {
		if (content == null)
			return "";
		if (maxWidth <= 0)
			return content;
		Matcher m = IMG.matcher(content);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(fitImg(m.group(), maxWidth)));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static String fitImg(String tag, int maxWidth) {
		int width = -1, height = -1;
		Matcher m = SIZE_ATTR.matcher(tag);
		while (m.find()) {
			int value = toInt(m.group(2));
			if ("width".equalsIgnoreCase(m.group(1)))
				width = value;
			else
				height = value;
		}
		if (width > 0 && width <= maxWidth)
			return tag;
		String rest = SIZE_ATTR.matcher(tag).replaceAll("");
		rest = STYLE_ATTR.matcher(rest).replaceAll("");
		StringBuilder attrs = new StringBuilder(" width=\"").append(maxWidth).append('"');
		if (width > 0 && height > 0) {
			attrs.append(" height=\"").append(height * maxWidth / width).append('"');
		}
		// Insert right after "<img".
		return rest.substring(0, 4) + attrs + rest.substring(4);
	}

	/**
	 * The leading digits of an attribute value ("300", "'300px'"), or -1 for none.
	 */
	private static int toInt(String value) {
		Matcher m = NUMBER.matcher(value);
		if (value.replace("\"", "").replace("'", "").trim().matches("[0-9]+(px)?") && m.find()) {
			try {
				return Integer.parseInt(m.group());
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		return -1;
	}
}

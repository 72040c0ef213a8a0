/*
 * Tells whether text is null or has no characters.
 */
package mobi.pelrilio.lanhai.cqgg_s.tx.util;

public class TextUtil
{
	
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
	
}

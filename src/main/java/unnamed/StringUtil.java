/*
 * Splits a string at each occurrence of a literal separator and prints each piece to standard
 * output while copying the pieces into an array.
 */
package unnamed;

import java.util.Vector;

public final class StringUtil
{
	public static String[] split(String original, String separator)
	{
		Vector nodes = new Vector();
		String toSplit = original;
		int index = toSplit.indexOf(separator);
		while (index >= 0)
		{
			nodes.addElement(toSplit.substring(0, index));
			toSplit = toSplit.substring(index + separator.length());
			index = toSplit.indexOf(separator);
		}

		// The remainder is always added. So "a,,b" split on "," gives {"a", "", "b"}, and text
		// without the separator gives one element.
		nodes.addElement(toSplit);
		String[] result = new String[nodes.size()];
		if (nodes.size() > 0)
		{
			for (int i = 0; i < nodes.size(); i++)
			{
				result[i] = (String)nodes.elementAt(i);
				System.out.println(result[i]);
			}
		}
		nodes.removeAllElements();
		return result;
	}

}

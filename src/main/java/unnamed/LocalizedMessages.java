/*
 * Holds the controller library's user-facing texts in one array indexed by message id, shared
 * through a single instance made when the class loads. getString and getMessage(id) return an
 * entry as it stands; the getMessage overloads that take arguments hand them to format, turning
 * int arguments into decimal strings first.
 */
package unnamed;

/**
 * The controller library's texts, in English. {0} and {1} in an entry are filled by format().
 */
public final class LocalizedMessages
{
    private static LocalizedMessages instance = new LocalizedMessages();
    /**
     * A message id is its position here, 0 to 32; for example 7 is "Reading name {0} of {1}". An
     * id outside that range throws ArrayIndexOutOfBoundsException in getString and format.
     */
    private String[] table = {
        "Controller",
        "Connect",
        "Skip",
        "Back",
        "Cancel",
        "Searching...",
        "{0} found",
        "Reading name {0} of {1}",
        "Cancelling the search...",
        "No controller found",
        "Connecting to {0}...",
        "Connected to {0}",
        "Could not connect",
        "Disconnecting {0}...",
        "Disconnected from {0}",
        "Could not disconnect",
        "OK",
        "Disconnect",
        "Done",
        "Search",
        "Connected to the saved controller",
        "Connect to the controller you chose?",
        "Connect to the controller from the list?",
        "Not connected",
        "Choose a controller",
        "Search failed",
        "Search not allowed",
        "Connection not allowed",
        "Bluetooth is off",
        "Bluetooth is off",
        "No controller connected",
        "New controller: automatic connection is on again",
        "Connect a controller?",
    };

    public static LocalizedMessages getInstance()
    {
        return instance;
    }

    public final String getString(int id)
    {
        return table[id];
    }

    public final String getMessage(int id)
    {
        return getString(id);
    }

    public final String getMessage(int id, String[] args)
    {
        return format(id, args);
    }

    public final String getMessage(int id, int[] args)
    {
        // Each int becomes its decimal text, so getMessage(7, new int[] {1, 3}) gives "Reading
        // name 1 of 3".
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++)
        {
            strings[i] = String.valueOf(args[i]);
        }
        return format(id, strings);
    }

    /**
     * Puts args[n] in place of each {n} of entry id.
     */
    public final String format(int id, String[] args)
    {
        String text = table[id];
        StringBuffer out = new StringBuffer();
        int start = 0;
        int open;
        int close;
        // Each pass finds the next '{' from start and the first '}' after it; the loop ends when
        // either is missing, so a lone '{' stays as literal text.
        while ((open = text.indexOf('{', start)) >= 0 && (close = text.indexOf('}', open)) >= 0)
        {
            out.append(text.substring(start, open));
            // The digits between the braces pick the argument, so placeholders may repeat or come
            // in any order; non-digits throw NumberFormatException and an index past args throws
            // ArrayIndexOutOfBoundsException. For id 10 with {"Pad"}: open is 14, close 16, giving
            // "Connecting to Pad", then start 17 and "..." is appended.
            out.append(args[Integer.parseInt(text.substring(open + 1, close))]);
            start = close + 1;
        }
        out.append(text.substring(start));
        return out.toString();
    }
}

package com.caltelix.xci.commons;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tokens have the form {name}; the name must be non-empty and cannot contain '}', so "{}" is never
 * a token and "{a{b}" yields the key "a{b".
 */
public class TokenReplacer {
    private Pattern tokenPattern = Pattern.compile("\\{([^}]+)\\}");

    /**
     * Returns token names without braces in order of appearance, duplicates included; for example
     * "{x}-{y}-{x}" gives [x, y, x].
     */
    public String[] getTokens(String param) {
        List<String> result = new ArrayList<>();

        Matcher matcher = tokenPattern.matcher(param);

        while (matcher.find()) {
            result.add(param.substring(matcher.start(1), matcher.end(1)));
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * Replace the tokens in the param.
     *
     * @param value
     *        the value containing tokens
     * @param pairs
     *        the given replace pairs
     * @return the string
     */
    public String replaceTokens(String value, Map<String, String> pairs) {
        // Replacement is a single pass; inserted values are not scanned again, so a value
        // containing "{k}" stays literal.
        StringBuilder result = new StringBuilder();

        int position = 0;

        Matcher matcher = tokenPattern.matcher(value);

        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            int groupStart = matcher.start(1);
            int groupEnd = matcher.end(1);

            // append prefix
            result.append(value.substring(position, start));

            // get matched tokens
            String all = value.substring(start, end);
            String key = value.substring(groupStart, groupEnd);

            // append resolved token or keep it
            if (pairs.containsKey(key)) {
                result.append(pairs.get(key));
            } else {
                result.append(all);
            }

            // remember for next append postfix
            position = end;
        }

        // append postfix
        result.append(value.substring(position));
        return result.toString();
    }
}

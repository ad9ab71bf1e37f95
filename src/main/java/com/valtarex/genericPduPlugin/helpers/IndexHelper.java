/*
 * Holds a composite table index as ordered name-to-value pairs and renders it as a comma-separated
 * string. Values arrive either as a list or as a delimited string split into tokens, and init
 * pairs them with the names in order.
 */
package com.valtarex.genericPduPlugin.helpers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.StringTokenizer;

public class IndexHelper
{
    protected LinkedHashMap<String, String> lhmIndex = null;

    protected static String delimiter = ",";

    public IndexHelper(List<String> names, List<String> values) {
        init(names, values);
    }

    public IndexHelper(List<String> names, String valueString) {
        // StringTokenizer skips empty tokens, so "3,,7" yields two values, not three.
        StringTokenizer st = new StringTokenizer(valueString, delimiter);
        List<String> values = new ArrayList<String>();
        while (st.hasMoreTokens()) {
            values.add(st.nextToken());
        }
        init(names, values);
    }

    protected void init(List<String> names, List<String> values)
    {
        // When the counts differ, lhmIndex stays null, so getIndexString returns null and getValue
        // throws. For example, names [a,b] with "3,7" give {a=3,b=7}, while "3" gives no map. Null
        // values are stored as "0".
        if (names.size() == values.size()) {
            lhmIndex = new LinkedHashMap<String, String>();
            Iterator<String> iterNames = names.iterator();
            Iterator<String> iterValues = values.iterator();
            while (iterNames.hasNext()) {
                String value = iterValues.next();
                if (value == null) {
                    value = "0";
                }
                lhmIndex.put(iterNames.next(), value);
            }
        }
    }

    public static String getDelimiter()
    {
        return delimiter;
    }

    public String getIndexString()
    {
        if (lhmIndex == null)
            return null;
        if (lhmIndex.size() <= 0)
            return null;
        StringBuffer temp = new StringBuffer();
        Iterator iter = lhmIndex.keySet().iterator();
        while (iter.hasNext()) {
            temp.append(lhmIndex.get(iter.next()).toString() + delimiter);
        }
        // Drops the trailing delimiter: {a=3,b=7} builds "3,7," and returns "3,7".
        temp.deleteCharAt(temp.lastIndexOf(delimiter));
        return temp.toString();
    }

    @Override
    public String toString()
    {
        return getIndexString();
    }

    public String getValue(String name)
    {
        return lhmIndex.get(name);
    }

}

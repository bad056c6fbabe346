package filter;

import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One Filter element of the config: a Name and a Pattern of wildcards (* and ?) separated by ';'.
 * A file name passes when it matches one of them, without case, as on Windows.
 */
public class Filter
{
    private String name_;
    private Pattern pattern_;

    public Filter(Node filterElement)
    {
        Element e = (Element)filterElement;
        name_ = e.getElementsByTagName("Name").item(0).getTextContent().trim();
        String wildcards = e.getElementsByTagName("Pattern").item(0).getTextContent().trim();

        // Each wildcard becomes one alternative of a regular expression; other characters are
        // taken literally.
        StringBuilder re = new StringBuilder();
        for (String wildcard : wildcards.split(";"))
        {
            if (re.length() > 0) re.append('|');
            for (char c : wildcard.toCharArray())
            {
                if (c == '*') re.append(".*");
                else if (c == '?') re.append('.');
                else re.append(Pattern.quote(String.valueOf(c)));
            }
        }
        pattern_ = Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    /**
     * fileName is the file's name without its folder.
     */
    public boolean accept(String fileName)
    {
        return pattern_.matcher(fileName).matches();
    }

    /**
     * The Name, shown where filters are picked.
     */
    public String toString()
    {
        return name_;
    }
}

package app;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The settings, kept as XML in the settings folder. Until that file exists they are read from the
 * defaults shipped with the program, and the file is written at once. Values are found by their
 * element path under the root, e.g. ("Options", "Treemap", "Depth").
 */
public class Config
{
    private File file_;
    private Document doc_;

    public Config()
    {
        file_ = new File(App.getSettingsDirectory(), "DiskFerret.xml");
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            if (file_.exists()) doc_ = db.parse(file_);
            else
            {
                doc_ = db.parse(Config.class.getResourceAsStream("DiskFerret.xml"));
                saveConfig();
            }
        }
        catch (Exception e) { throw new IllegalStateException(file_.toString(), e); }
    }

    /**
     * The element at path, or null when one of its elements is missing.
     */
    public Node getNode(String... path)
    {
        Node node = doc_.getDocumentElement();
        for (int i = 0; node != null && i < path.length; i++)
            node = getChild(node, path[i]);
        return node;
    }

    private static Node getChild(Node parent, String name)
    {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name)) return n;
        return null;
    }

    public String getNodeTextContent(String... path)
    {
        Node node = getNode(path);
        return node == null ? null : node.getTextContent().trim();
    }

    /**
     * Creates the elements of path that are missing.
     */
    public void setNodeTextContent(String text, String... path)
    {
        Node node = doc_.getDocumentElement();
        for (String name : path)
        {
            Node child = getChild(node, name);
            if (child == null) child = node.appendChild(doc_.createElement(name));
            node = child;
        }
        node.setTextContent(text);
    }

    public long getNodeLongContent(long dflt, String... path)
    {
        try { return Long.parseLong(getNodeTextContent(path)); }
        catch (NumberFormatException e) { return dflt; }
    }

    public int getNodeIntContent(int dflt, String... path)
    {
        return (int) getNodeLongContent(dflt, path);
    }

    public void setNodeLongContent(long value, String... path)
    {
        setNodeTextContent(Long.toString(value), path);
    }

    /**
     * "1" is true and "0" false; anything else gives dflt.
     */
    public boolean getNodeBooleanContent(boolean dflt, String... path)
    {
        String text = getNodeTextContent(path);
        if ("1".equals(text)) return true;
        if ("0".equals(text)) return false;
        return dflt;
    }

    public void saveConfig()
    {
        try
        {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.transform(new DOMSource(doc_), new StreamResult(file_));
        }
        catch (Exception e) { e.printStackTrace(); }
    }
}

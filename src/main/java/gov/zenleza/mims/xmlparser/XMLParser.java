package gov.zenleza.mims.xmlparser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Class for an XML parser that uses the JAXP package
 */
public class XMLParser {

    private Document doc;

    /**
     * Parses and validates the file while constructing. Validation errors abort the parse with a
     * SAXException, and warnings are only printed.
     */
    public XMLParser(String propertiesFileName)
            throws org.xml.sax.SAXException,
            javax.xml.parsers.ParserConfigurationException,
            java.io.IOException {

        File file = new File(propertiesFileName);

        // for the DOM factory
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        // turn on validation
        factory.setValidating(true);

        // Process the document, and build a DOM
        DocumentBuilder builder = factory.newDocumentBuilder();

        // load DTDs referenced as jar:// from the classpath
        builder.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String s, String systemId) throws java.io.IOException {
                if (systemId.startsWith("jar://")) {
                    InputStream is = ClassLoader
                            .getSystemResourceAsStream(systemId.substring(6));
                    if (is != null) {
                        return new InputSource(is);
                    } else {
                        throw new java.io.IOException("Cannot read DTD:" + systemId);
                    }
                } else {
                    return null;
                }
            }
        });

        builder.setErrorHandler(new ErrorHandler() {

            public void warning(SAXParseException e) throws SAXException {
                System.out.println("Warning: " + getParseExceptionInfo(e));
            }

            // Validation errors are recoverable by default in SAX. Throwing here makes an invalid
            // document fail instead of loading silently.
            public void error(SAXParseException e) throws SAXException {
                String message = "Error: " + getParseExceptionInfo(e);
                throw new SAXException(message);
            }

            public void fatalError(SAXParseException e) throws SAXException {
                String message = "Fatal Error: " + getParseExceptionInfo(e);
                throw new SAXException(message);
            }

            private String getParseExceptionInfo(SAXParseException spe) {
                String systemId = spe.getSystemId();

                if (systemId == null) {
                    systemId = "null";
                }

                String info = "URI=" + systemId + " Line=" + spe.getLineNumber() + ": "
                        + spe.getMessage();

                return info;
            }
        });

        doc = builder.newDocument();
        doc = builder.parse(file);
    }

    /**
     * retuns the root node of the docuemnt
     */
    public Element getRoot() {
        return doc.getDocumentElement();
    }

    /**
     * Retruns the number of child nodes of nodeToParse that are tagType
     */
    public static int getNumberOfChildren(Element nodeToParse, String tagType) {
        int count = 0;

        // getElementsByTagName returns matches at every depth, so the parent check counts direct
        // children only.
        NodeList nodes = nodeToParse.getElementsByTagName(tagType);
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getParentNode() == nodeToParse) {
                count++;
            }
        }
        return count;
    }

    /**
     * return the ith node of type tagType that is a child of nodeToParse
     */
    public static Element getChildNodeOfType(Element nodeToParse, String tagType, int i) {
        // The index i is zero-based among direct children of tagType. Null is returned when i is
        // negative or too large.
        int count = 0;

        NodeList nodes = nodeToParse.getElementsByTagName(tagType);
        for (int j = 0; j < nodes.getLength(); j++) {
            if (nodes.item(j).getParentNode() == nodeToParse) {
                if (count == i) {
                    return (Element) nodes.item(j);
                }
                count++;
            }
        }

        //If you got to this point, then no match could be found
        return null;
    }

    /**
     * return the text from all of the child nodes of nodeToParse that are of
     * type Text.
     */
    public static String getTextOfNode(Element nodeToParse) {
        // Only direct Text children are joined, in document order. CDATA sections and text inside
        // nested elements are left out. An element with no text yields "".
        String str = "";
        Text textNode;

        NodeList children = nodeToParse.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeType() == Node.TEXT_NODE) {
                textNode = (Text) children.item(i);
                str += textNode.getNodeValue();
            }
        }
        return str;
    }

    /**
     * Return a list of all nodes that match the list of tagTypes
     */
    public static List buildNodeList(Element parent, String tagTypes[]) {
        // Unlike the methods above, this keeps matches at any depth. Results are grouped in
        // tagTypes order, and a tag listed twice adds its nodes twice.
        List children = new ArrayList();

        for (int srcc = 0; srcc < tagTypes.length; srcc++) {
            NodeList nodes = parent.getElementsByTagName(tagTypes[srcc]);

            for (int j = 0; j < nodes.getLength(); j++) {
                children.add(nodes.item(j));
            }
        }

        return children;
    }

}

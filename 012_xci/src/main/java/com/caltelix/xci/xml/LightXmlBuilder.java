package com.caltelix.xci.xml;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.stream.XMLStreamException;

/**
 * Small builder for element-and-attribute XML without text content. {@code obj(name, type)} opens
 * an element {@code <type name="...">}, {@code attr} adds attributes to the element opened last
 * (null values are left out), {@code endObj} closes it. {@code toString} returns the XML built so
 * far with every element that is still open closed.
 */
public class LightXmlBuilder {

    private final StringBuilder xml = new StringBuilder();

    private final Deque<String> openElements = new ArrayDeque<>();

    /** true while the start tag of the element opened last is not yet closed with '>' */
    private boolean startTagOpen;

    /** true if the element opened last has no child element yet */
    private boolean empty;

    /**
     * Opens a child element of the current element.
     *
     * @param name value of the element's name attribute (none if null)
     * @param type the element's tag name
     * @throws XMLStreamException if the tag name is empty
     */
    public LightXmlBuilder obj(String name, String type) throws XMLStreamException {
        // Only a null or empty tag name is refused; the name attribute may be null.
        if (type == null || type.isEmpty()) {
            throw new XMLStreamException("element name missing");
        }
        // Gives the parent its '>' and marks it non-empty, so the parent later ends with a full
        // end tag instead of "/>".
        closeStartTag();
        xml.append('<').append(type);
        // The stack lets endObj and toString close elements innermost first.
        openElements.push(type);
        startTagOpen = true;
        empty = true;
        // Written while the start tag is still open, so name always comes before attributes added
        // later.
        if (name != null) {
            attr("name", name);
        }
        return this;
    }

    /**
     * Adds an attribute to the element opened last; a null value adds nothing.
     *
     * @throws XMLStreamException if the element opened last already has child elements
     */
    public LightXmlBuilder attr(String key, Object value) throws XMLStreamException {
        // Once a child was opened or the element was ended, its '>' is written and no attribute
        // can follow; e.g. obj(null, "A").obj(null, "B").endObj().attr("k", 1) throws.
        if (!startTagOpen) {
            throw new XMLStreamException("attribute " + key + " outside of a start tag");
        }
        if (value != null) {
            xml.append(' ').append(key).append("=\"").append(escape(value.toString())).append('"');
        }
        return this;
    }

    /**
     * Closes the element opened last.
     *
     * @throws XMLStreamException if no element is open
     */
    public LightXmlBuilder endObj() throws XMLStreamException {
        if (openElements.isEmpty()) {
            throw new XMLStreamException("no open element to end");
        }
        // Self-closing only if nothing was written after the start tag; e.g. obj("a",
        // "Part").endObj() gives <Part name="a"/>.
        xml.append(endTag(openElements.pop(), startTagOpen && empty));
        // The parent's start tag was closed when this child opened, so the parent is neither open
        // nor empty.
        startTagOpen = false;
        empty = false;
        return this;
    }

    private void closeStartTag() {
        if (startTagOpen) {
            xml.append('>');
            startTagOpen = false;
        }
        empty = false;
    }

    private static String endTag(String type, boolean selfClosing) {
        return selfClosing ? "/>" : "</" + type + ">";
    }

    private static String escape(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '&': sb.append("&amp;"); break;
            case '"': sb.append("&quot;"); break;
            // Written as character references because XML parsers turn these characters into
            // spaces inside attribute values.
            case '\n': sb.append("&#10;"); break;
            case '\r': sb.append("&#13;"); break;
            case '\t': sb.append("&#9;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * @return the XML built so far; elements still open are closed in the returned text only
     */
    @Override
    public String toString() {
        // Works on a copy, so the open elements stay open and building can go on.
        StringBuilder result = new StringBuilder(xml);
        boolean first = true;
        // The deque iterates from the element opened last, and only that one can be self-closing;
        // e.g. obj(null, "A").obj(null, "B") gives <A><B/></A>.
        for (String type : openElements) {
            result.append(endTag(type, first && startTagOpen && empty));
            first = false;
        }
        return result.toString();
    }
}

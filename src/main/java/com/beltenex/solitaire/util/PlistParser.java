/*
 * Builds nested Java maps and lists from a property-list XML stream that arrives as SAX events.
 * Each dict becomes a HashMap and each array an ArrayList. Open containers sit on a stack, and
 * keys, strings and booleans are written into whichever container is on top. The first dict or
 * array after the plist tag becomes the root and is never attached to a parent; every later one is
 * added to the enclosing list or put under the last key read. Only key, string, true, false, dict
 * and array tags are acted on, so text inside any other element is dropped.
 */
package com.beltenex.solitaire.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class PlistParser extends DefaultHandler {

    public PlistParser() {
        expectRoot = false;
        inKey = false;
        stack = new Stack<Object>();
        inString = false;
    }

    public HashMap<String, Object> getResult() {
        return (HashMap<String, Object>) result;
    }

    /**
     * Text inside a key becomes currentKey. Text inside a string is stored under currentKey in the
     * top map, or appended to the top list. The parser may hand one text over in several chunks,
     * which are joined.
     */
    public void characters(char ch[], int start, int length) {
        // A string element with no text never reaches the store step below, so it adds no entry to
        // its container.
        if (length > 0) {
            if (inKey)
                currentKey += new String(ch, start, length);
            if (inString) {
                if (HashMap.class.equals(stack.peek().getClass())) {
                    HashMap<String, Object> peek = (HashMap<String, Object>) stack.peek();
                    String cs = new String(ch, start, length);
                    // newString is set at each string start, so the first chunk overwrites
                    // whatever the key held. Later chunks read back the stored value and append to
                    // it, so "ab" then "c" store "abc".
                    peek.put(currentKey, newString ? cs : peek.get(currentKey) + cs);
                } else if (ArrayList.class.equals(stack.peek().getClass())) {
                    ArrayList<Object> peek = (ArrayList<Object>) stack.peek();
                    // Lists follow the same rule: the first chunk adds a new element, and later
                    // chunks extend the last element.
                    if (newString)
                        peek.add(new String(ch, start, length));
                    else
                        peek.set(peek.size() - 1, peek.get(peek.size() - 1) + new String(ch, start, length));
                }
                newString = false;
            }
        }
    }

    public void endDocument() {
    }

    public void endElement(String uri, String localName, String qName) {
        if ("plist".equals(qName)) {
        }

        if ("key".equals(qName)) {
            inKey = false;
        }
        if ("string".equals(qName)) {
            inString = false;
        }
        if ("array".equals(qName)) {
            // Each closing dict or array pops its container into result. The root closes after
            // everything nested in it, so after a full parse result holds the root, which
            // getResult returns.
            result = stack.pop();
        }
        if ("dict".equals(qName)) {
            result = stack.pop();
        }
    }

    public void startDocument() {
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if ("plist".equals(qName)) {
            expectRoot = true;
        }
        if ("dict".equals(qName)) {
            // Only the first dict after the plist tag is left unattached; flipping expectRoot
            // makes every later dict a child.
            if (expectRoot) {
                stack.push(new HashMap<String, Object>());
                expectRoot = !expectRoot;
            } else {
                Object peek = stack.peek();
                HashMap<String, Object> a = new HashMap<String, Object>();

                // The parent was read into peek before the new map exists, so the new dict is
                // attached to the enclosing container and only then pushed.
                if (peek instanceof ArrayList) {
                    ((ArrayList) peek).add(a);
                } else if (peek instanceof HashMap) {
                    ((HashMap) peek).put(currentKey, a);
                }
                stack.push(a);
            }
        }
        if ("key".equals(qName)) {
            inKey = true;
            // Reset to empty so that a key split across several chunks is rebuilt from nothing.
            currentKey = "";
        }
        if ("true".equals(qName)) {
            // Booleans are stored under the last key read, in the map on top of the stack.
            HashMap<String, Object> peek = (HashMap<String, Object>) stack.peek();
            peek.put(currentKey, Boolean.valueOf(true));
        }
        if ("false".equals(qName)) {
            HashMap peek = (HashMap) stack.peek();
            peek.put(currentKey, Boolean.valueOf(false));
        }
        if ("array".equals(qName)) {
            if (expectRoot) {
                ArrayList<Object> a = new ArrayList<Object>();
                stack.push(a);
                expectRoot = !expectRoot;
            } else {
                // A nested array is added to an enclosing array, or put under the key in a dict.
                Object peek = stack.peek();
                ArrayList<Object> a = new ArrayList<Object>();
                // Pushing before attaching does no harm, because the parent was already captured
                // in peek.
                stack.push(a);
                if (peek instanceof ArrayList) {
                    ((ArrayList) peek).add(a);
                } else {
                    ((HashMap) peek).put(currentKey, a);
                }
            }
        }
        if ("string".equals(qName)) {
            // inString routes text into the top container, and newString marks the next chunk as
            // the start of a fresh value.
            inString = true;
            newString = true;
        }
    }

    /**
     * True between the plist start tag and the first dict or array, which becomes the root.
     */
    private boolean expectRoot;
    private boolean inKey;
    /**
     * Last key read; later values are put under it until the next key tag resets it.
     */
    private String currentKey;
    private boolean inString;
    private boolean newString;
    /**
     * Open containers, with the innermost on top.
     */
    Stack<Object> stack;
    private Object result;
}

/*
 * Parses a CIM-XML document with DOM and turns its INSTANCE elements into a serialized DataSetCIM.
 * processRequest walks each INSTANCE and builds a CIMProperty for each PROPERTY or PROPERTY.ARRAY
 * child. getType gives the property's declared type, getValue converts its VALUE text, and
 * getQualifiers reads its QUALIFIER children. The resulting CIMInstances are grouped by CLASSNAME
 * and handed to a DataSetCIMGenerator in first-seen class order. The generator's DataSetCIM is
 * then written to the output stream with Java serialization. Parse and value errors surface as
 * IOException.
 */
package com.ibm.sysmgt.cim.xml2cim;

import com.ibm.sysmgt.cim.DataSetCIMGenerator;
import com.sun.wbem.cim.CIMDataType;
import com.sun.wbem.cim.CIMDateTime;
import com.sun.wbem.cim.CIMInstance;
import com.sun.wbem.cim.CIMProperty;
import com.sun.wbem.cim.CIMQualifier;
import com.sun.wbem.cim.CIMValue;
import com.sun.wbem.cim.UnsignedInt16;
import com.sun.wbem.cim.UnsignedInt32;
import com.sun.wbem.cim.UnsignedInt64;
import com.sun.wbem.cim.UnsignedInt8;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Converts a CIM-XML document (DMTF DSP0201) into a DataSetCIM.
 */
public class XML2CIM {

	/**
	 * Reads every INSTANCE of the document with its PROPERTY and PROPERTY.ARRAY elements and
	 * their qualifiers, groups the instances by class name in document order, and writes the
	 * DataSetCIM built from them to out as a serialized object.
	 * @exception IOException when the document cannot be read or does not parse.
	 */
	public static void processRequest(InputStream in, OutputStream out) throws IOException {
		Document doc;
		try {
			// Parser configuration and SAX errors are turned into IOException by the second catch,
			// while a genuine IOException is rethrown unchanged by the first.
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("CIM-XML document does not parse: " + e.getMessage());
		}

		// Class names in document order, and per class name its instances and property names.
		Vector classNames = new Vector();
		Hashtable instances = new Hashtable();
		Hashtable propertyNames = new Hashtable();

		// getElementsByTagName searches the whole tree in document order, so INSTANCE elements at
		// any depth are read, whatever wraps them.
		NodeList list = doc.getElementsByTagName("INSTANCE");
		for (int i = 0; i < list.getLength(); i++) {
			Element instance = (Element)list.item(i);
			String className = instance.getAttribute("CLASSNAME");
			// The first instance of a class fixes that class's place in classNames; later
			// instances of it join the same Vectors. A missing CLASSNAME attribute reads as the
			// empty string, which groups as a class of its own.
			if (!instances.containsKey(className)) {
				classNames.addElement(className);
				instances.put(className, new Vector());
				propertyNames.put(className, new Vector());
			}
			Vector names = (Vector)propertyNames.get(className);
			Vector properties = new Vector();
			// Only direct children are scanned, so elements nested deeper are not taken as
			// properties of this instance, and non-element nodes such as whitespace text are
			// skipped.
			for (Node n = instance.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (!(n instanceof Element))
					continue;
				Element property = (Element)n;
				boolean array = property.getTagName().equals("PROPERTY.ARRAY");
				if (!array && !property.getTagName().equals("PROPERTY"))
					continue;
				String name = property.getAttribute("NAME");
				CIMDataType type = getType(property, array);
				Object value = null;
				// A property with neither a VALUE nor, for arrays, a VALUE.ARRAY child keeps a
				// null value.
				Element valueArray = getChild(property, "VALUE.ARRAY");
				// Each VALUE entry is converted with the element type: findSimpleType maps the
				// array type code to its simple one, so a uint16[] property parses every entry as
				// uint16.
				if (array && valueArray != null) {
					Vector values = new Vector();
					for (Node v = valueArray.getFirstChild(); v != null; v = v.getNextSibling()) {
						if (v instanceof Element && ((Element)v).getTagName().equals("VALUE"))
							values.addElement(getValue(v.getTextContent(), CIMDataType.findSimpleType(type.getType())));
					}
					value = values;
				} else if (!array && getChild(property, "VALUE") != null) {
					value = getValue(getChild(property, "VALUE").getTextContent(), type.getType());
				}
				properties.addElement(new CIMProperty(name, type, new CIMValue(value, type), getQualifiers(property)));
				// names gathers the union of property names over all instances of the class, in
				// first-seen order and without duplicates.
				if (!names.contains(name))
					names.addElement(name);
			}
			((Vector)instances.get(className)).addElement(new CIMInstance(className, properties));
		}

		// Each class is added with an empty qualifier map and no method names.
		DataSetCIMGenerator generator = new DataSetCIMGenerator();
		for (int i = 0; i < classNames.size(); i++) {
			String className = (String)classNames.elementAt(i);
			generator.addClass(className, (Vector)instances.get(className), (Vector)propertyNames.get(className),
				new Hashtable(), null);
		}
		// The ObjectOutputStream constructor writes a stream header, so the reader needs a
		// matching ObjectInputStream. flush pushes the object out without closing out.
		ObjectOutputStream oos = new ObjectOutputStream(out);
		oos.writeObject(generator.getDataSetCIM());
		oos.flush();
	}

	/**
	 * The QUALIFIER children of an element; a Key qualifier marks a key property.
	 */
	private static Vector getQualifiers(Element element) throws IOException {
		Vector qualifiers = new Vector();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element)n).getTagName().equals("QUALIFIER")) {
				Element qualifier = (Element)n;
				CIMDataType type = getType(qualifier, false);
				Element value = getChild(qualifier, "VALUE");
				qualifiers.addElement(new CIMQualifier(qualifier.getAttribute("NAME"),
					new CIMValue(value == null ? null : getValue(value.getTextContent(), type.getType()), type)));
			}
		}
		return qualifiers;
	}

	/**
	 * The type named by the TYPE attribute, string when it has none.
	 */
	private static CIMDataType getType(Element element, boolean array) {
		String name = element.getAttribute("TYPE");
		name = (name.length() == 0 ? "string" : name) + (array ? "[]" : "");
		// The name is compared with the text of each type code from 0 up to, but not including,
		// REFERENCE. For example, TYPE uint32 on a PROPERTY.ARRAY is looked up as uint32[]. An
		// unmatched name falls back to string.
		for (int code = 0; code < CIMDataType.REFERENCE; code++) {
			if (new CIMDataType(code).toString().equals(name))
				return new CIMDataType(code);
		}
		return new CIMDataType(CIMDataType.STRING);
	}

	private static Element getChild(Element element, String tagName) {
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element)n).getTagName().equals(tagName))
				return (Element)n;
		}
		return null;
	}

	/**
	 * The value of a simple type written as text.
	 * @exception IOException when the text is no value of the type.
	 */
	private static Object getValue(String text, int type) throws IOException {
		try {
			// Signed integers, booleans and datetimes are trimmed before parsing. The unsigned
			// types and the reals get the text as given, and any other type returns the text
			// itself.
			switch (type) {
			case CIMDataType.UINT8:
				return new UnsignedInt8(text);
			case CIMDataType.UINT16:
				return new UnsignedInt16(text);
			case CIMDataType.UINT32:
				return new UnsignedInt32(text);
			case CIMDataType.UINT64:
				return new UnsignedInt64(text);
			case CIMDataType.SINT8:
				return Byte.valueOf(text.trim());
			case CIMDataType.SINT16:
				return Short.valueOf(text.trim());
			case CIMDataType.SINT32:
				return Integer.valueOf(text.trim());
			case CIMDataType.SINT64:
				return Long.valueOf(text.trim());
			case CIMDataType.REAL32:
				return Float.valueOf(text);
			case CIMDataType.REAL64:
				return Double.valueOf(text);
			// Boolean.valueOf yields false for any text other than true in any letter case, so a
			// malformed boolean never raises an error.
			case CIMDataType.BOOLEAN:
				return Boolean.valueOf(text.trim());
			case CIMDataType.DATETIME:
				return new CIMDateTime(text.trim());
			default:
				return text;
			}
		} catch (IllegalArgumentException e) {
			throw new IOException("CIM-XML value " + text + " is no " + new CIMDataType(type));
		}
	}
}

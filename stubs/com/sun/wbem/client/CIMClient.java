/*
 * Stand-in for the CIM object manager (CIMOM) that the WBEM client API talks to: a host program
 * that is not rebuilt here. Written from this project's callers, not from the maker's source.
 *
 * It serves one namespace from a MOF file, <repo>/<namespace>.mof, where <repo> is the system
 * property cimom.repository, else "cimom" in the working directory (\Root\cimv2, //root/cimv2 and
 * root/cimv2 all name <repo>/root/cimv2.mof). Every call reads the file; createInstance,
 * setInstance and deleteInstance write the whole file back, so the next process sees the change.
 * MOF subset: // comments, class Name [: Super] { [qualifiers] type name[]; type method([IN, OUT]
 * type param, ...); }; with Class REF name for references, and instance of Class { prop = literal;
 * prop = {literal, ...}; }; where references and datetimes are written as strings.
 * No provider stands behind invokeMethod: it fills one out value per OUT parameter and returns 0.
 */
package com.sun.wbem.client;

import com.sun.wbem.cim.CIMClass;
import com.sun.wbem.cim.CIMDataType;
import com.sun.wbem.cim.CIMException;
import com.sun.wbem.cim.CIMInstance;
import com.sun.wbem.cim.CIMMethod;
import com.sun.wbem.cim.CIMNameSpace;
import com.sun.wbem.cim.CIMObjectPath;
import com.sun.wbem.cim.CIMParameter;
import com.sun.wbem.cim.CIMProperty;
import com.sun.wbem.cim.CIMQualifier;
import com.sun.wbem.cim.CIMValue;
import com.sun.wbem.security.LocalPasswordCredential;
import com.sun.wbem.security.UserPrincipal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CIMClient {

	private static final Pattern SELECT =
		Pattern.compile("(?is)SELECT\\s+\\*\\s+FROM\\s+(\\w+)(?:\\s+WHERE\\s+(\\w+)\\s*=\\s*(.*?))?\\s*");
	private static final Pattern ASSOCIATORS =
		Pattern.compile("(?is)ASSOCIATORS\\s+OF\\s+\\{(.*)\\}\\s+WHERE\\s+AssocClass\\s*=\\s*(\\w+)\\s*");

	private File file;
	private Vector classes;
	private Vector instances;
	private StreamTokenizer in;

	/**
	 * The principal and credential are ignored and nothing is contacted, so no sign-in can fail
	 * here; the real client hands them to a CIMOM to authenticate before any call is served.
	 */
	public CIMClient(CIMNameSpace nameSpace, UserPrincipal principal, LocalPasswordCredential credential)
		throws CIMException {
		String name = nameSpace.getNameSpace().replace('\\', '/').replaceAll("^/+", "").toLowerCase();
		file = new File(System.getProperty("cimom.repository", "cimom"), name + ".mof");
		if (!file.isFile())
			throw new CIMException("No repository for namespace " + nameSpace.getNameSpace() + ": " + file);
	}

	//---------------------------------------------
	// The calls
	//---------------------------------------------

	public Enumeration execQuery(CIMObjectPath path, String query, int language) throws CIMException {
		// The path and language arguments are ignored, and only SELECT * FROM Class, with at most
		// one WHERE Prop = literal compared as plain text, and ASSOCIATORS OF {path} WHERE
		// AssocClass = Class are matched; anything else throws, where the real client passes the
		// query to the CIMOM to evaluate.
		load();
		Matcher m = SELECT.matcher(query);
		if (m.matches()) {
			String literal = m.group(3) == null ? null : m.group(3).replaceAll("^(['\"])(.*)\\1$", "$2");
			Vector result = new Vector();
			Vector all = instancesOf(m.group(1), true);
			for (int i = 0; i < all.size(); i++) {
				CIMInstance inst = (CIMInstance)all.elementAt(i);
				CIMProperty p = m.group(2) == null ? null : inst.getProperty(m.group(2));
				if (literal == null || (p != null && literal.equals(text(p.getValue()))))
					result.addElement(inst);
			}
			return ((Vector)copy(result)).elements();
		}
		m = ASSOCIATORS.matcher(query);
		if (m.matches())
			return associators(path(m.group(1)), m.group(2), null, null, null, true, false, null);
		throw new CIMException("Query not supported: " + query);
	}

	/**
	 * includeQualifiers, includeClassOrigin and propertyList are dropped here, so every property
	 * of each instance comes back, where the real call can trim the result to the properties in
	 * propertyList.
	 */
	public Enumeration enumerateInstances(CIMObjectPath path, boolean deep, boolean localOnly,
			boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException {
		return enumInstances(path, deep, localOnly);
	}

	/**
	 * Only deep is applied; localOnly is ignored, so inherited properties are returned as well,
	 * where the real call leaves them out when localOnly is true.
	 */
	public Enumeration enumInstances(CIMObjectPath path, boolean deep, boolean localOnly) throws CIMException {
		load();
		return ((Vector)copy(instancesOf(path.getObjectName(), deep))).elements();
	}

	/**
	 * localOnly is ignored and inherited properties are returned too, where the real call returns
	 * only the non-inherited ones when localOnly is true.
	 */
	public CIMInstance getInstance(CIMObjectPath path, boolean localOnly) throws CIMException {
		load();
		return (CIMInstance)copy(instance(path));
	}

	/**
	 * The path argument is ignored: the instance to replace is found from the new instance's own
	 * class name and key values, where the real call takes path as the name of the instance to
	 * modify.
	 */
	public void setInstance(CIMObjectPath path, CIMInstance instance) throws CIMException {
		load();
		CIMInstance old = instance(new CIMObjectPath(instance.getClassName(), instance.getKeyValuePairs()));
		instances.setElementAt(copy(instance), instances.indexOf(old));
		save();
	}

	public void createInstance(CIMObjectPath path, CIMInstance instance) throws CIMException {
		load();
		cimClass(instance.getClassName());
		if (find(new CIMObjectPath(instance.getClassName(), instance.getKeyValuePairs())) != null)
			throw new CIMException("Instance already exists: " + instance.getName());
		instances.addElement(copy(instance));
		save();
	}

	public void deleteInstance(CIMObjectPath path) throws CIMException {
		load();
		instances.removeElement(instance(path));
		save();
	}

	/**
	 * localOnly is ignored and the class comes back with the properties and methods it inherits,
	 * where the real call keeps only the local ones when localOnly is true.
	 */
	public CIMClass getClass(CIMObjectPath path, boolean localOnly) throws CIMException {
		load();
		return (CIMClass)copy(cimClass(path.getObjectName()));
	}

	/** Checks the class and method, adds one value per OUT parameter to out, and returns 0. */
	public CIMValue invokeMethod(CIMObjectPath path, String methodName, Vector in, Vector out) throws CIMException {
		load();
		CIMMethod method = cimClass(path.getObjectName()).getMethod(methodName);
		if (method == null)
			throw new CIMException("No method " + methodName + " in " + path.getObjectName());
		Vector parameters = method.getParameters();
		int next = 0;
		for (int i = 0; i < parameters.size(); i++) {
			CIMParameter p = (CIMParameter)parameters.elementAt(i);
			CIMValue value = new CIMValue(null, p.getType());
			if (p.isFlagSet("IN"))
				value = (CIMValue)in.elementAt(next++);
			if (p.isFlagSet("OUT"))
				out.addElement(value);
		}
		return new CIMValue(value(method.getType(), "0"), method.getType());
	}

	/** The instances that association instances of assocClass link to the object at path. */
	public Enumeration associators(CIMObjectPath path, String assocClass, String resultClass, String role,
			String resultRole, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList)
			throws CIMException {
		// includeQualifiers, includeClassOrigin and propertyList are ignored, so whole instances
		// come back, where the real call can limit them to the properties in propertyList.
		load();
		CIMInstance self = find(path);
		Vector result = new Vector();
		Vector assocs = instancesOf(assocClass, true);
		for (int i = 0; i < assocs.size(); i++) {
			Vector refs = references((CIMInstance)assocs.elementAt(i));
			for (int j = 0; j < refs.size(); j++) {
				if (!links((CIMProperty)refs.elementAt(j), role, self))
					continue;
				for (int k = 0; k < refs.size(); k++) {
					CIMProperty to = (CIMProperty)refs.elementAt(k);
					CIMInstance target = find((CIMObjectPath)to.getValue().getValue());
					if (k != j && target != null && (resultRole == null || resultRole.equalsIgnoreCase(to.getName()))
							&& (resultClass == null || isA(target.getClassName(), resultClass))
							&& !result.contains(target))
						result.addElement(target);
				}
			}
		}
		return ((Vector)copy(result)).elements();
	}

	/** The association instances of resultClass that refer to the object at path. */
	public Enumeration references(CIMObjectPath path, String resultClass, String role,
			boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException {
		// includeQualifiers, includeClassOrigin and propertyList are ignored here as well, so
		// whole association instances come back, where the real call can limit them to
		// propertyList.
		load();
		CIMInstance self = find(path);
		Vector result = new Vector();
		Vector assocs = instancesOf(resultClass, true);
		for (int i = 0; i < assocs.size(); i++) {
			Vector refs = references((CIMInstance)assocs.elementAt(i));
			for (int j = 0; j < refs.size(); j++) {
				if (links((CIMProperty)refs.elementAt(j), role, self) && !result.contains(assocs.elementAt(i)))
					result.addElement(assocs.elementAt(i));
			}
		}
		return ((Vector)copy(result)).elements();
	}

	//---------------------------------------------
	// The repository
	//---------------------------------------------

	private CIMClass cimClass(String name) throws CIMException {
		for (int i = 0; i < classes.size(); i++) {
			if (((CIMClass)classes.elementAt(i)).getName().equalsIgnoreCase(name))
				return (CIMClass)classes.elementAt(i);
		}
		throw new CIMException("No class " + name);
	}

	private boolean isA(String className, String ancestor) throws CIMException {
		for (String c = className; c != null; c = cimClass(c).getSuperClass()) {
			if (c.equalsIgnoreCase(ancestor))
				return true;
		}
		return false;
	}

	/** The instances of className (of its subclasses too when deep), or all when className is null. */
	private Vector instancesOf(String className, boolean deep) throws CIMException {
		if (className != null)
			cimClass(className);
		Vector v = new Vector();
		for (int i = 0; i < instances.size(); i++) {
			String c = ((CIMInstance)instances.elementAt(i)).getClassName();
			if (className == null || (deep ? isA(c, className) : c.equalsIgnoreCase(className)))
				v.addElement(instances.elementAt(i));
		}
		return v;
	}

	/** The instance that path names: one of its class or a subclass with the same key values. */
	private CIMInstance find(CIMObjectPath path) throws CIMException {
		Vector v = instancesOf(path.getObjectName(), true);
		Vector keys = path.getKeys();
		for (int i = 0; i < v.size(); i++) {
			CIMInstance inst = (CIMInstance)v.elementAt(i);
			boolean same = true;
			for (int k = 0; same && k < keys.size(); k++) {
				CIMProperty key = (CIMProperty)keys.elementAt(k);
				CIMProperty p = inst.getProperty(key.getName());
				same = p != null && text(p.getValue()).equals(text(key.getValue()));
			}
			if (same)
				return inst;
		}
		return null;
	}

	private CIMInstance instance(CIMObjectPath path) throws CIMException {
		CIMInstance inst = find(path);
		if (inst == null)
			throw new CIMException("No instance " + path);
		return inst;
	}

	/** The reference properties of an instance that hold a value. */
	private Vector references(CIMInstance inst) {
		Vector v = new Vector();
		Vector props = inst.getProperties();
		for (int i = 0; i < props.size(); i++) {
			CIMProperty p = (CIMProperty)props.elementAt(i);
			if (p.isReference() && p.getValue() != null && p.getValue().getValue() != null)
				v.addElement(p);
		}
		return v;
	}

	/** Whether a reference property, in the given role if any, names the instance self. */
	private boolean links(CIMProperty ref, String role, CIMInstance self) throws CIMException {
		return (role == null || role.equalsIgnoreCase(ref.getName())) && self != null
			&& find((CIMObjectPath)ref.getValue().getValue()) == self;
	}

	/** A value as plain text, without MOF quotes. */
	private static String text(CIMValue v) {
		return v == null ? "null" : String.valueOf(v.getValue());
	}

	private static Object copy(Object o) throws CIMException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(o);
			out.flush();
			return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception e) {
			throw new CIMException("Copy failed: " + e);
		}
	}

	/** The value that text spells in a type; a reference is an object path text. */
	private Object value(CIMDataType type, String text) throws CIMException {
		return type.getType() == CIMDataType.REFERENCE ? path(text) : type.parse(text);
	}

	/** Reads an object path text, [//host/namespace:]Class.Key1="v",Key2=5, typing keys by the class. */
	private CIMObjectPath path(String text) throws CIMException {
		try {
			if (text.startsWith("/") || text.startsWith("\\"))
				text = text.substring(text.indexOf(':') + 1);
			int dot = text.indexOf('.');
			CIMClass c = cimClass(dot < 0 ? text : text.substring(0, dot));
			Vector keys = new Vector();
			for (int i = dot + 1; dot >= 0 && i < text.length(); i++) {
				int eq = text.indexOf('=', i);
				CIMProperty p = c.getProperty(text.substring(i, eq));
				StringBuffer value = new StringBuffer();
				i = eq + 1;
				if (text.charAt(i) == '"') {
					for (i++; text.charAt(i) != '"'; i++)
						value.append(text.charAt(text.charAt(i) == '\\' ? ++i : i));
					i++;
				} else {
					int end = text.indexOf(',', i);
					value.append(text.substring(i, end < 0 ? text.length() : end));
					i += value.length();
				}
				keys.addElement(new CIMProperty(p.getName(), p.getType(),
						new CIMValue(value(p.getType(), value.toString()), p.getType()), p.getQualifiers()));
			}
			return new CIMObjectPath(c.getName(), keys);
		} catch (RuntimeException e) {
			throw new CIMException("Bad object path " + text + ": " + e);
		}
	}

	//---------------------------------------------
	// Reading the MOF file
	//---------------------------------------------

	private void load() throws CIMException {
		classes = new Vector();
		instances = new Vector();
		in = null;
		try (Reader r = new FileReader(file)) {
			in = new StreamTokenizer(r);
			in.resetSyntax();
			in.whitespaceChars(0, ' ');
			in.wordChars('a', 'z');
			in.wordChars('A', 'Z');
			in.wordChars('0', '9');
			in.wordChars('_', '_');
			in.wordChars('.', '.');
			in.wordChars('-', '-');
			in.wordChars('+', '+');
			in.quoteChar('"');
			in.slashSlashComments(true);
			in.slashStarComments(true);
			while (in.nextToken() != StreamTokenizer.TT_EOF) {
				if ("class".equals(in.sval))
					readClass();
				else if ("instance".equals(in.sval) && "of".equals(word()))
					readInstance();
				else
					throw new IOException("class or instance expected");
			}
		} catch (IOException | RuntimeException e) {
			throw new CIMException("Bad repository " + file + (in == null ? "" : " at line " + in.lineno()) + ": " + e);
		}
	}

	private void readClass() throws IOException, CIMException {
		String name = word();
		String superClass = is(':') ? word() : null;
		Vector properties = new Vector();
		Vector methods = new Vector();
		if (superClass != null) {
			CIMClass parent = cimClass(superClass);
			properties.addAll(parent.getProperties());
			methods.addAll(parent.getMethods());
		}
		expect('{');
		while (!is('}')) {
			Vector qualifiers = qualifiers();
			CIMDataType type = type();
			String feature = word();
			if (is('(')) {
				Vector parameters = new Vector();
				while (!is(')')) {
					is(',');
					Vector q = qualifiers();
					CIMDataType t = type();
					String p = word();
					parameters.addElement(new CIMParameter(p, array(t), q));
				}
				methods.addElement(new CIMMethod(feature, type, parameters));
			} else {
				properties.addElement(new CIMProperty(feature, array(type), null, qualifiers));
			}
			expect(';');
		}
		expect(';');
		classes.addElement(new CIMClass(name, superClass, properties, methods));
	}

	private void readInstance() throws IOException, CIMException {
		CIMInstance inst = cimClass(word()).newInstance();
		expect('{');
		while (!is('}')) {
			String name = word();
			CIMProperty p = inst.getProperty(name);
			if (p == null)
				throw new IOException("no property " + name + " in " + inst.getClassName());
			expect('=');
			if (is('{')) {
				CIMDataType element = new CIMDataType(CIMDataType.findSimpleType(p.getType().getType()));
				p.setValue(new CIMValue(list(element), p.getType()));
			} else {
				p.setValue(new CIMValue(literal(p.getType()), p.getType()));
			}
			expect(';');
		}
		expect(';');
		instances.addElement(inst);
	}

	/** [Name, Name(literal), Name{literal, ...}], or none. */
	private Vector qualifiers() throws IOException, CIMException {
		Vector v = new Vector();
		if (!is('['))
			return v;
		do {
			String name = word();
			Object value = Boolean.TRUE;
			if (is('(')) {
				value = literal(null);
				expect(')');
			} else if (is('{')) {
				value = list(null);
			}
			v.addElement(new CIMQualifier(name, new CIMValue(value)));
		} while (is(','));
		expect(']');
		return v;
	}

	/** A type name, or Class REF. */
	private CIMDataType type() throws IOException, CIMException {
		String name = word();
		if (in.nextToken() == StreamTokenizer.TT_WORD && in.sval.equalsIgnoreCase("REF"))
			return new CIMDataType(name);
		in.pushBack();
		return typeNamed(name);
	}

	/** The simple or array type of that MOF name. */
	private static CIMDataType typeNamed(String name) throws IOException {
		for (int code = 0; code < CIMDataType.REFERENCE; code++) {
			if (new CIMDataType(code).toString().equalsIgnoreCase(name))
				return new CIMDataType(code);
		}
		throw new IOException("unknown type " + name);
	}

	/** The array type of a type when [] follows. */
	private CIMDataType array(CIMDataType type) throws IOException {
		if (!is('['))
			return type;
		expect(']');
		return typeNamed(type + "[]");
	}

	/** The elements of {literal, ...}, after the opening brace. */
	private Vector list(CIMDataType type) throws IOException, CIMException {
		Vector v = new Vector();
		while (!is('}')) {
			is(',');
			v.addElement(literal(type));
		}
		return v;
	}

	/** A literal of a type, or, with no type, a string, boolean or integer. */
	private Object literal(CIMDataType type) throws IOException, CIMException {
		in.nextToken();
		if (in.ttype != '"' && in.ttype != StreamTokenizer.TT_WORD)
			throw new IOException("literal expected");
		if (in.ttype == StreamTokenizer.TT_WORD && in.sval.equals("null"))
			return null;
		if (type != null)
			return value(type, in.sval);
		if (in.ttype == '"')
			return in.sval;
		if (in.sval.equalsIgnoreCase("true") || in.sval.equalsIgnoreCase("false"))
			return Boolean.valueOf(in.sval);
		return Integer.valueOf(in.sval);
	}

	private String word() throws IOException {
		if (in.nextToken() != StreamTokenizer.TT_WORD)
			throw new IOException("name expected");
		return in.sval;
	}

	/** Takes the next token if it is c. */
	private boolean is(char c) throws IOException {
		if (in.nextToken() == c)
			return true;
		in.pushBack();
		return false;
	}

	private void expect(char c) throws IOException {
		if (!is(c))
			throw new IOException("'" + c + "' expected");
	}

	//---------------------------------------------
	// Writing the MOF file
	//---------------------------------------------

	private void save() throws CIMException {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < classes.size(); i++) {
			CIMClass c = (CIMClass)classes.elementAt(i);
			CIMClass parent = c.getSuperClass() == null ? null : cimClass(c.getSuperClass());
			sb.append("class ").append(c.getName()).append(parent == null ? "" : " : " + parent.getName()).append(" {\n");
			Vector props = c.getProperties();
			for (int j = parent == null ? 0 : parent.getProperties().size(); j < props.size(); j++) {
				CIMProperty p = (CIMProperty)props.elementAt(j);
				sb.append('\t').append(declaration(p.getQualifiers(), p.getType(), p.getName())).append(";\n");
			}
			Vector methods = c.getMethods();
			for (int j = parent == null ? 0 : parent.getMethods().size(); j < methods.size(); j++) {
				CIMMethod m = (CIMMethod)methods.elementAt(j);
				sb.append('\t').append(m.getType()).append(' ').append(m.getName()).append('(');
				Vector params = m.getParameters();
				for (int k = 0; k < params.size(); k++) {
					CIMParameter p = (CIMParameter)params.elementAt(k);
					sb.append(k == 0 ? "" : ", ").append(declaration(p.getQualifiers(), p.getType(), p.getName()));
				}
				sb.append(");\n");
			}
			sb.append("};\n\n");
		}
		for (int i = 0; i < instances.size(); i++) {
			CIMInstance inst = (CIMInstance)instances.elementAt(i);
			sb.append("instance of ").append(inst.getClassName()).append(" {\n");
			Vector props = inst.getProperties();
			for (int j = 0; j < props.size(); j++) {
				CIMProperty p = (CIMProperty)props.elementAt(j);
				if (p.getValue() != null && !p.getValue().isNullValue())
					sb.append('\t').append(p.getName()).append(" = ").append(mofLiteral(p.getValue())).append(";\n");
			}
			sb.append("};\n\n");
		}
		try (FileWriter w = new FileWriter(file)) {
			w.write(sb.toString());
		} catch (IOException e) {
			throw new CIMException("Cannot write " + file + ": " + e);
		}
	}

	private static String declaration(Vector qualifiers, CIMDataType type, String name) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < qualifiers.size(); i++) {
			CIMQualifier q = (CIMQualifier)qualifiers.elementAt(i);
			Object value = q.getValue().getValue();
			sb.append(i == 0 ? "[" : ", ").append(q.getName());
			if (!Boolean.TRUE.equals(value))
				sb.append(value instanceof Vector ? q.getValue().toString() : "(" + q.getValue() + ")");
		}
		sb.append(qualifiers.isEmpty() ? "" : "] ");
		if (type.isArrayType())
			return sb + new CIMDataType(CIMDataType.findSimpleType(type.getType())).toString() + " " + name + "[]";
		return sb + type.toString() + " " + name;
	}

	/** The MOF literal of a value, with datetimes written as strings. */
	private static String mofLiteral(CIMValue v) {
		if (v.getType() == null || CIMDataType.findSimpleType(v.getType().getType()) != CIMDataType.DATETIME)
			return v.toString();
		if (!v.isArrayValue())
			return new CIMValue(v.getValue().toString()).toString();
		Vector texts = new Vector();
		for (int i = 0; i < v.size(); i++)
			texts.addElement(((Vector)v.getValue()).elementAt(i).toString());
		return new CIMValue(texts).toString();
	}
}

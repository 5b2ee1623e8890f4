/*
 * Maps objects to and from XML by reflection. Ler parses the text, picks the element named after
 * the target's simple class name (or the root), and fills the fields through ObjetoLer and
 * ValorLer. Escrever builds the same shape through ValorEscrever. Each field maps to a child
 * element with the field's name. Arrays are written as item children and read back from child
 * elements of any name. Nested objects recurse. Static, final and synthetic fields are skipped on
 * both sides.
 */
package dalbetor.structure;

import java.io.StringReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import lib.type.VBIDatetime;
import lib.xml.VBIXmlException;

/**
 * Leitura e escrita, por reflexao, das configuracoes guardadas em XML: um elemento com o nome da
 * classe, um elemento filho por campo; vetores tem um elemento "item" por posicao.
 */
final class DalbeTorXml
{
	private DalbeTorXml()
	{
	}

	/** Preenche o objeto com o elemento do XML que tem o nome da sua classe (ou com a raiz). */
	static void Ler(Object ao_objeto, String as_xml) throws VBIXmlException
	{
		// Null or blank input is not an error. The object keeps its current field values.
		if (as_xml == null || as_xml.trim().isEmpty())
			return;
		try {
			DocumentBuilderFactory lo_factory = DocumentBuilderFactory.newInstance();
			// These settings stop the parser from loading external entities, external DTDs or
			// XInclude content. A parser that does not support one of them throws
			// ParserConfigurationException, which is reported below as VBIXmlException.
			lo_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			lo_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			lo_factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			lo_factory.setXIncludeAware(false);
			lo_factory.setExpandEntityReferences(false);
			Document lo_doc = lo_factory.newDocumentBuilder().parse(new InputSource(new StringReader(as_xml.trim())));
			// getElementsByTagName searches the whole document in order, so the first element with
			// the class's simple name is used even when it sits inside a wrapper root.
			NodeList lo_nodes = lo_doc.getElementsByTagName(ao_objeto.getClass().getSimpleName());
			ObjetoLer(ao_objeto, lo_nodes.getLength() > 0 ? (Element) lo_nodes.item(0) : lo_doc.getDocumentElement());
		} catch (VBIXmlException ex) {
			// A VBIXmlException passes through unchanged. Any other failure, such as malformed XML
			// or a NumberFormatException from a field value, is wrapped with the class name.
			throw ex;
		} catch (Exception ex) {
			throw new VBIXmlException("XML inválido para " + ao_objeto.getClass().getSimpleName(), ex);
		}
	}

	static String Escrever(Object ao_objeto)
	{
		StringBuilder lo_xml = new StringBuilder();
		ValorEscrever(ao_objeto.getClass().getSimpleName(), ao_objeto, lo_xml);
		return lo_xml.toString();
	}

	private static Element Filho(Element ao_pai, String as_nome)
	{
		// Only element nodes count, so text and whitespace between tags are skipped. A null name
		// matches the first child element of any name.
		for (Node lo_node = ao_pai.getFirstChild(); lo_node != null; lo_node = lo_node.getNextSibling())
			if (lo_node instanceof Element && (as_nome == null || as_nome.equals(lo_node.getNodeName())))
				return (Element) lo_node;
		return null;
	}

	private static void ObjetoLer(Object ao_objeto, Element ao_elemento) throws Exception
	{
		// Walks up to, but not including, Object, so inherited fields are filled as well. A field
		// with no matching element keeps its current value.
		for (Class<?> lo_class = ao_objeto.getClass(); lo_class != Object.class; lo_class = lo_class.getSuperclass())
			for (Field lo_field : lo_class.getDeclaredFields()) {
				if ((lo_field.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) != 0 || lo_field.isSynthetic())
					continue;
				Element lo_elemento = Filho(ao_elemento, lo_field.getName());
				if (lo_elemento != null) {
					lo_field.setAccessible(true);
					lo_field.set(ao_objeto, ValorLer(lo_field.getType(), lo_elemento));
				}
			}
	}

	private static Object ValorLer(Class<?> ao_tipo, Element ao_elemento) throws Exception
	{
		// The text is trimmed for numbers and booleans, but String fields receive it untrimmed.
		String ls_texto = ao_elemento.getTextContent().trim();
		if (ao_tipo.isArray()) {
			java.util.List<Element> lo_itens = new java.util.ArrayList<>();
			for (Element lo_item = Filho(ao_elemento, null); lo_item != null; lo_item = (Element) Proximo(lo_item))
				lo_itens.add(lo_item);
			Object lo_array = Array.newInstance(ao_tipo.getComponentType(), lo_itens.size());
			for (int ln = 0; ln < lo_itens.size(); ln++)
				Array.set(lo_array, ln, ValorLer(ao_tipo.getComponentType(), lo_itens.get(ln)));
			return lo_array;
		}
		if (ao_tipo == String.class)
			return ao_elemento.getTextContent();
		// An empty leaf element gives null for reference types. For primitives it gives the
		// default value, read from slot 0 of a new one-element array: 0 for int, false for
		// boolean.
		if (ls_texto.isEmpty() && Filho(ao_elemento, null) == null)
			return ao_tipo.isPrimitive() ? Array.get(Array.newInstance(ao_tipo, 1), 0) : null;
		if (ao_tipo == boolean.class || ao_tipo == Boolean.class)
			return "true".equalsIgnoreCase(ls_texto) || "1".equals(ls_texto) || "S".equalsIgnoreCase(ls_texto);
		if (ao_tipo == int.class || ao_tipo == Integer.class)
			return Integer.valueOf(ls_texto);
		if (ao_tipo == long.class || ao_tipo == Long.class)
			return Long.valueOf(ls_texto);
		if (ao_tipo == short.class || ao_tipo == Short.class)
			return Short.valueOf(ls_texto);
		if (ao_tipo == VBIDatetime.class)
			return new VBIDatetime(ls_texto);
		// Decimal types accept a comma: 12,50 becomes 12.50 before the String constructor is
		// called.
		if (BigDecimal.class.isAssignableFrom(ao_tipo))
			return ao_tipo.getConstructor(String.class).newInstance(ls_texto.replace(',', '.'));
		if (Number.class.isAssignableFrom(ao_tipo))
			return ao_tipo.getConstructor(String.class).newInstance(ls_texto);
		// Any other type is treated as a nested object, built through its no-argument constructor
		// (which may be private) and filled recursively. A type without such a constructor fails
		// with NoSuchMethodException.
		java.lang.reflect.Constructor<?> lo_constructor = ao_tipo.getDeclaredConstructor();
		lo_constructor.setAccessible(true);
		Object lo_objeto = lo_constructor.newInstance();
		ObjetoLer(lo_objeto, ao_elemento);
		return lo_objeto;
	}

	private static Node Proximo(Node ao_node)
	{
		for (Node lo_node = ao_node.getNextSibling(); lo_node != null; lo_node = lo_node.getNextSibling())
			if (lo_node instanceof Element)
				return lo_node;
		return null;
	}

	private static void ValorEscrever(String as_nome, Object ao_valor, StringBuilder ao_xml)
	{
		// Null values write nothing, so null fields and null array entries disappear. An array
		// read back is shorter by the number of null entries it had.
		if (ao_valor == null)
			return;
		ao_xml.append('<').append(as_nome).append('>');
		// Scalars are written as text with &, < and > escaped. BigDecimal goes through
		// toPlainString, so 1E+3 is written as 1000, which ValorLer parses back.
		if (ao_valor.getClass().isArray())
			for (int ln = 0; ln < Array.getLength(ao_valor); ln++)
				ValorEscrever("item", Array.get(ao_valor, ln), ao_xml);
		else if (ao_valor instanceof String || ao_valor instanceof Number || ao_valor instanceof Boolean || ao_valor instanceof VBIDatetime)
			ao_xml.append(ao_valor instanceof BigDecimal ? ((BigDecimal) ao_valor).toPlainString() : ao_valor.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		else
			for (Class<?> lo_class = ao_valor.getClass(); lo_class != Object.class; lo_class = lo_class.getSuperclass())
				for (Field lo_field : lo_class.getDeclaredFields())
					if ((lo_field.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0 && !lo_field.isSynthetic())
						try {
							lo_field.setAccessible(true);
							ValorEscrever(lo_field.getName(), lo_field.get(ao_valor), ao_xml);
						} catch (IllegalAccessException ex) {
							throw new IllegalStateException(ex);
						}
		ao_xml.append("</").append(as_nome).append('>');
	}
}

/*
 * Stand-in for the maker's framework class lib.xml.VBIXml, written from its callers: the XML of
 * the public fields of an object, as the comm configurations and the simulator's <XMLRoot> texts
 * use it.
 *
 * Form: <XMLRoot><ClassName><field>value</field>...</ClassName></XMLRoot>. Null fields are left
 * out; an array repeats its element once an item (a null item as <field null="true"/>); a field
 * whose type is not read from one text holds the elements of its own fields. When read, elements
 * that name no field (such as layout panes) are looked through, attributes are ignored, and an
 * empty element leaves a non-text field null.
 */
package lib.xml;

import java.io.StringReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import lib.VeSUtil;

public final class VBIXml {

	private VBIXml() {
	}

	/** Each element of the XML named after the class's simple name, as it stands in the text. */
	public static String[] XmlListFound(String as_xml, Class<?> ac_classe) {
		List<String> lo_lista = new ArrayList<>();
		if (as_xml != null) {
			String ls_nome = Pattern.quote(ac_classe.getSimpleName());
			Matcher lo_matcher = Pattern.compile("(?s)<" + ls_nome + "(\\s[^>]*)?(/>|>.*?</" + ls_nome + "\\s*>)").matcher(as_xml);
			while (lo_matcher.find())
				lo_lista.add(lo_matcher.group());
		}
		return lo_lista.toArray(new String[0]);
	}

	/** The XML of the object's public fields. */
	public static String XmlGet(Object ao_objeto) {
		StringBuilder ls_xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?><XMLRoot>");
		ElementoEscrever(ls_xml, ao_objeto.getClass().getSimpleName(), ao_objeto);
		return ls_xml.append("</XMLRoot>").toString();
	}

	/**
	 * Sets the object's public fields from the XML element named after its class (or from the
	 * root element when there is none). Null or blank XML sets nothing.
	 */
	public static void XmlSet(Object ao_objeto, String as_xml) throws VBIXmlException {
		if (as_xml == null || as_xml.trim().isEmpty())
			return;
		try {
			DocumentBuilderFactory lo_factory = DocumentBuilderFactory.newInstance();
			lo_factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder lo_builder = lo_factory.newDocumentBuilder();
			lo_builder.setErrorHandler(new DefaultHandler());
			Element lo_raiz = lo_builder.parse(new InputSource(new StringReader(as_xml.trim()))).getDocumentElement();
			Node lo_elemento = lo_raiz.getElementsByTagName(ao_objeto.getClass().getSimpleName()).item(0);
			CamposLer((Element) (lo_elemento != null ? lo_elemento : lo_raiz), ao_objeto);
		} catch (Exception ex) {
			throw new VBIXmlException("XML invalido para " + ao_objeto.getClass().getSimpleName() + ": " + ex.getMessage(), ex);
		}
	}

	private static List<Field> CamposGet(Class<?> ac_classe) {
		List<Field> lo_campos = new ArrayList<>();
		for (Field lo_campo : ac_classe.getFields())
			if (!Modifier.isStatic(lo_campo.getModifiers()) && !Modifier.isFinal(lo_campo.getModifiers()))
				lo_campos.add(lo_campo);
		return lo_campos;
	}

	private static void ElementoEscrever(StringBuilder as_xml, String as_nome, Object ao_valor) {
		if (ao_valor == null) {
			as_xml.append('<').append(as_nome).append(" null=\"true\"/>");
		} else if (VeSUtil.Scalar(ao_valor.getClass())) {
			as_xml.append('<').append(as_nome).append('>').append(Escapar(VeSUtil.ObjectToString(ao_valor))).append("</").append(as_nome).append('>');
		} else {
			as_xml.append('<').append(as_nome).append('>');
			for (Field lo_campo : CamposGet(ao_valor.getClass())) {
				Object lo_campo_valor;
				try {
					lo_campo_valor = lo_campo.get(ao_valor);
				} catch (IllegalAccessException ex) {
					throw new IllegalStateException(ex);
				}
				if (lo_campo_valor != null && lo_campo_valor.getClass().isArray() && !(lo_campo_valor instanceof byte[]))
					for (int ln_1 = 0; ln_1 < Array.getLength(lo_campo_valor); ln_1++)
						ElementoEscrever(as_xml, lo_campo.getName(), Array.get(lo_campo_valor, ln_1));
				else if (lo_campo_valor != null)
					ElementoEscrever(as_xml, lo_campo.getName(), lo_campo_valor);
			}
			as_xml.append("</").append(as_nome).append('>');
		}
	}

	private static String Escapar(String as_texto) {
		return as_texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Gathers the elements below ao_pai that name a field, looking through those that do not. */
	private static void ElementosJuntar(Element ao_pai, Map<String, Field> ao_campos, Map<String, List<Element>> ao_encontrados) {
		for (Node lo_no = ao_pai.getFirstChild(); lo_no != null; lo_no = lo_no.getNextSibling()) {
			if (!(lo_no instanceof Element))
				continue;
			if (ao_campos.containsKey(lo_no.getNodeName()))
				ao_encontrados.computeIfAbsent(lo_no.getNodeName(), ls_nome -> new ArrayList<>()).add((Element) lo_no);
			else
				ElementosJuntar((Element) lo_no, ao_campos, ao_encontrados);
		}
	}

	private static void CamposLer(Element ao_elemento, Object ao_objeto) throws ReflectiveOperationException {
		Map<String, Field> lo_campos = new HashMap<>();
		for (Field lo_campo : CamposGet(ao_objeto.getClass()))
			lo_campos.put(lo_campo.getName(), lo_campo);
		Map<String, List<Element>> lo_encontrados = new HashMap<>();
		ElementosJuntar(ao_elemento, lo_campos, lo_encontrados);
		for (Map.Entry<String, List<Element>> lo_entrada : lo_encontrados.entrySet()) {
			Field lo_campo = lo_campos.get(lo_entrada.getKey());
			Class<?> lc_tipo = lo_campo.getType();
			if (lc_tipo.isArray() && lc_tipo != byte[].class) {
				Object lo_array = Array.newInstance(lc_tipo.getComponentType(), lo_entrada.getValue().size());
				for (int ln_1 = 0; ln_1 < lo_entrada.getValue().size(); ln_1++)
					Array.set(lo_array, ln_1, ValorLer(lo_entrada.getValue().get(ln_1), lc_tipo.getComponentType()));
				lo_campo.set(ao_objeto, lo_array);
			} else {
				Object lo_valor = ValorLer(lo_entrada.getValue().get(0), lc_tipo);
				if (lo_valor != null || !lc_tipo.isPrimitive())
					lo_campo.set(ao_objeto, lo_valor);
			}
		}
	}

	private static Object ValorLer(Element ao_elemento, Class<?> ac_tipo) throws ReflectiveOperationException {
		if ("true".equals(ao_elemento.getAttribute("null")))
			return null;
		if (VeSUtil.Scalar(ac_tipo))
			return VeSUtil.StringToObject(ao_elemento.getTextContent(), ac_tipo);
		Object lo_objeto = ac_tipo.getDeclaredConstructor().newInstance();
		CamposLer(ao_elemento, lo_objeto);
		return lo_objeto;
	}
}

/*
 * Part of the payment-server stand-in (standin.PaymentServerStandIn): reads the configuration it
 * hands out (DalbeTorConfiguracaoData) from its data file. The file is XML shaped like the data
 * classes: one element per field, named as the field; an array has one <item> per entry; a field
 * holding XML text takes it in CDATA; byte arrays are hex; a map has one element per entry, named
 * as its key. A class with no constructor without arguments but one taking XML text gets the
 * element's XML.
 */
package standin;

import java.io.File;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import lib.type.VBIDatetime;
import lib.type.VBIPeriod;

import dalbetor.structure.DalbeTorConfiguracaoData;

final class ConfiguracaoArquivo {

	private ConfiguracaoArquivo() {
	}

	/** The configuration of the file, read anew on each call. */
	static DalbeTorConfiguracaoData Ler(File ao_arquivo) throws Exception {
		Element lo_raiz = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ao_arquivo).getDocumentElement();
		return (DalbeTorConfiguracaoData) ValorLer(DalbeTorConfiguracaoData.class, lo_raiz, lo_raiz.getTagName());
	}

	/** Sets a field of the object, whatever its access, the way the data file does. */
	static void CampoDefinir(Object ao_objeto, String as_campo, Object ao_valor) throws ReflectiveOperationException {
		Field lo_field = CampoGet(ao_objeto.getClass(), as_campo);
		lo_field.setAccessible(true);
		lo_field.set(ao_objeto, ao_valor);
	}

	/** Reads a field of the object, whatever its access. */
	static Object CampoLer(Object ao_objeto, String as_campo) throws ReflectiveOperationException {
		Field lo_field = CampoGet(ao_objeto.getClass(), as_campo);
		lo_field.setAccessible(true);
		return lo_field.get(ao_objeto);
	}

	private static Field CampoGet(Class<?> ac_class, String as_campo) throws NoSuchFieldException {
		for (Class<?> lc_class = ac_class; lc_class != null; lc_class = lc_class.getSuperclass())
			for (Field lo_field : lc_class.getDeclaredFields())
				if (lo_field.getName().equals(as_campo) && (lo_field.getModifiers() & Modifier.STATIC) == 0)
					return lo_field;
		throw new NoSuchFieldException(ac_class.getSimpleName() + " não tem o campo " + as_campo);
	}

	private static List<Element> Filhos(Element ao_pai) {
		List<Element> lo_filhos = new ArrayList<Element>();
		for (Node lo_node = ao_pai.getFirstChild(); lo_node != null; lo_node = lo_node.getNextSibling())
			if (lo_node instanceof Element)
				lo_filhos.add((Element) lo_node);
		return lo_filhos;
	}

	@SuppressWarnings("unchecked")
	private static Object ValorLer(Class<?> ac_tipo, Element ao_elemento, String as_caminho) throws Exception {
		String ls_texto = ao_elemento.getTextContent().trim();
		if (ac_tipo == String.class)
			return ls_texto;
		if (ac_tipo == byte[].class)
			return java.util.HexFormat.of().parseHex(ls_texto);
		if (ac_tipo.isArray()) {
			List<Element> lo_itens = Filhos(ao_elemento);
			Object lo_array = Array.newInstance(ac_tipo.getComponentType(), lo_itens.size());
			for (int ln_1 = 0; ln_1 < lo_itens.size(); ln_1++)
				Array.set(lo_array, ln_1, ValorLer(ac_tipo.getComponentType(), lo_itens.get(ln_1), as_caminho + "[" + ln_1 + "]"));
			return lo_array;
		}
		if (ac_tipo == boolean.class || ac_tipo == Boolean.class)
			return Boolean.valueOf(ls_texto);
		if (ac_tipo == int.class || ac_tipo == Integer.class)
			return Integer.valueOf(ls_texto);
		if (ac_tipo == long.class || ac_tipo == Long.class)
			return Long.valueOf(ls_texto);
		if (ac_tipo == short.class || ac_tipo == Short.class)
			return Short.valueOf(ls_texto);
		if (ac_tipo == VBIDatetime.class)
			return new VBIDatetime(ls_texto);
		if (ac_tipo == VBIPeriod.class)
			return new VBIPeriod(0, 0, Long.parseLong(ls_texto));
		if (BigDecimal.class.isAssignableFrom(ac_tipo) || Number.class.isAssignableFrom(ac_tipo))
			return ac_tipo.getConstructor(String.class).newInstance(ls_texto);
		if (ac_tipo == Object.class)
			throw new IllegalArgumentException(as_caminho + ": campo sem tipo definido não pode vir do arquivo");
		Object lo_objeto;
		try {
			Constructor<?> lo_constructor = ac_tipo.getDeclaredConstructor();
			lo_constructor.setAccessible(true);
			lo_objeto = lo_constructor.newInstance();
			if (lo_objeto instanceof java.util.Map) {
				for (Element lo_filho : Filhos(ao_elemento))
					((java.util.Map<String, String>) lo_objeto).put(lo_filho.getTagName(), lo_filho.getTextContent().trim());
				return lo_objeto;
			}
		} catch (NoSuchMethodException ex) {
			StringWriter lo_xml = new StringWriter();
			javax.xml.transform.Transformer lo_transformer = TransformerFactory.newInstance().newTransformer();
			lo_transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			lo_transformer.transform(new DOMSource(ao_elemento), new StreamResult(lo_xml));
			return ac_tipo.getConstructor(String.class).newInstance(lo_xml.toString());
		}
		for (Element lo_filho : Filhos(ao_elemento)) {
			Field lo_field = CampoGet(ac_tipo, lo_filho.getTagName());
			lo_field.setAccessible(true);
			lo_field.set(lo_objeto, ValorLer(lo_field.getType(), lo_filho, as_caminho + "." + lo_filho.getTagName()));
		}
		return lo_objeto;
	}
}

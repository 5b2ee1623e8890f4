/*
 * Stand-in for the maker's framework class lib.comm.structure.VeSCommConfiguration, written from
 * its callers: the settings of a link, kept as public fields and carried as XML
 * (<XMLRoot><ClassName>fields</ClassName></XMLRoot>, through lib.xml.VBIXml). The element under
 * XMLRoot names the configuration class, which Factory builds.
 */
package lib.comm.structure;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.xml.VBIXml;
import lib.xml.VBIXmlException;

public abstract class VeSCommConfiguration implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private static final Pattern XML_CLASS = Pattern.compile("<XMLRoot[^>]*>\\s*(?:<!--.*?-->\\s*)*<(\\w+)", Pattern.DOTALL);

	public Boolean ib_trace;

	protected VeSCommConfiguration() {
	}

	protected VeSCommConfiguration(String as_xml) throws VBIXmlException {
		VBIXml.XmlSet(this, as_xml);
	}

	/** Builds the configuration whose class is named by the element under XMLRoot. */
	public static VeSCommConfiguration Factory(String as_xml) throws VBIXmlException {
		Matcher lo_matcher = XML_CLASS.matcher(as_xml == null ? "" : as_xml);
		if (!lo_matcher.find())
			throw new VBIXmlException("Configuração de comunicação sem <XMLRoot>: " + as_xml, null);
		try {
			Class<?> lc_class = Class.forName(VeSCommConfiguration.class.getPackage().getName() + "." + lo_matcher.group(1));
			return (VeSCommConfiguration) lc_class.asSubclass(VeSCommConfiguration.class).getConstructor(String.class).newInstance(as_xml);
		} catch (java.lang.reflect.InvocationTargetException ex) {
			if (ex.getCause() instanceof VBIXmlException)
				throw (VBIXmlException) ex.getCause();
			throw new VBIXmlException("Configuração de comunicação inválida: " + ex.getCause(), ex.getCause());
		} catch (ReflectiveOperationException | ClassCastException ex) {
			throw new VBIXmlException("Configuração de comunicação desconhecida: " + lo_matcher.group(1), ex);
		}
	}

	public String XmlGet() {
		return VBIXml.XmlGet(this);
	}

	public boolean TraceGet() {
		return ib_trace != null && ib_trace;
	}

	@Override
	public VeSCommConfiguration clone() {
		try {
			return (VeSCommConfiguration) super.clone();
		} catch (CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
	}

	@Override
	public boolean equals(Object ao_object) {
		return ao_object != null && ao_object.getClass() == getClass() && XmlGet().equals(((VeSCommConfiguration) ao_object).XmlGet());
	}

	@Override
	public int hashCode() {
		return XmlGet().hashCode();
	}

	@Override
	public String toString() {
		return XmlGet();
	}
}

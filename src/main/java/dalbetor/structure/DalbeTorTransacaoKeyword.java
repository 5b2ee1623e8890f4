/*
 * Converts a transaction to and from key=value text by reflection. Writing runs ObjetoEscrever and
 * ValorEscrever, which recurse into nested project objects and arrays and extend the key with
 * ".field" or "[i]". Reading splits the text into a map from key to unescaped value, then rebuilds
 * the object from the top down with ObjetoLer and ValorLer, which look up the same keys. Both
 * sides list fields through CamposGet, and they must agree on the key syntax and on the "@", "#"
 * and "!" markers.
 */
package dalbetor.structure;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.type.VBIDatetime;

import dalbetor.common.comm.VeSCommClient;

/**
 * Transacao em texto palavra-chave=valor, uma linha por campo, na forma em que ela viaja ao servidor.
 * A chave e o caminho do campo ("io_cartao.is_entrada", "io_conta[1].in_valor"); campos nulos nao
 * entram. Um objeto interno presente e marcado com "@", um vetor com "#tamanho"; valores sem
 * forma textual propria vao serializados em Base64 apos "!".
 */
public class DalbeTorTransacaoKeyword
{
	/**
	 * Built from a transaction, the text is rendered once; built from a string, it is kept as
	 * given and is parsed only when toTransaction is called.
	 */
	private final String is_texto;

	public DalbeTorTransacaoKeyword(DalbeTorTransacao ao_transacao)
	{
		StringBuilder lo_texto = new StringBuilder();
		// An empty path makes top-level keys plain field names, such as "io_cartao", with no
		// leading dot.
		ObjetoEscrever("", ao_transacao, lo_texto);
		is_texto = lo_texto.toString();
	}

	public DalbeTorTransacaoKeyword(String as_texto)
	{
		is_texto = as_texto;
	}

	@Override
	public String toString()
	{
		return is_texto;
	}

	public DalbeTorTransacao toTransaction()
	{
		Map<String, String> lo_valores = new HashMap<>();
		// Only the first '=' splits a line, so values may contain '='. Lines with no '=', or with
		// '=' at position 0, are skipped. If a key appears twice, the later line wins. Escapar
		// turns newlines into "\n", so splitting on '\n' never cuts a value.
		for (String ls_linha : is_texto.split("\n")) {
			int ln_igual = ls_linha.indexOf('=');
			if (ln_igual > 0)
				lo_valores.put(ls_linha.substring(0, ln_igual), Desescapar(ls_linha.substring(ln_igual + 1)));
		}
		// Fields that have no key keep whatever the no-argument constructor of DalbeTorTransacao
		// gives them.
		return (DalbeTorTransacao) ObjetoLer("", DalbeTorTransacao.class, lo_valores);
	}

	private static List<Field> CamposGet(Class<?> ao_class)
	{
		List<Field> lo_campos = new ArrayList<>();
		// Walks from the class up to Object, so subclass fields come first. Writing follows this
		// order; reading goes by key, so order does not matter there. Synthetic fields, such as an
		// inner class's reference to its outer instance, are left out.
		for (Class<?> lo_class = ao_class; lo_class != null && lo_class != Object.class; lo_class = lo_class.getSuperclass())
			for (Field lo_field : lo_class.getDeclaredFields())
				if ((lo_field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !lo_field.isSynthetic()) {
					lo_field.setAccessible(true);
					lo_campos.add(lo_field);
				}
		return lo_campos;
	}

	/** Objeto percorrido campo a campo: classe do proprio projeto com construtor sem argumentos. */
	private static boolean Estrutura(Class<?> ao_class)
	{
		// Enums and exceptions are excluded even inside the project package, so ValorEscrever
		// sends them as serialized Base64.
		if (!ao_class.getName().startsWith("dalbetor.") || ao_class.isEnum() || Throwable.class.isAssignableFrom(ao_class))
			return false;
		try {
			// Only the existence of the constructor matters, whatever its visibility; ObjetoLer
			// makes it accessible before calling it.
			ao_class.getDeclaredConstructor();
			return true;
		} catch (NoSuchMethodException ex) {
			return false;
		}
	}

	private static boolean Simples(Class<?> ao_class)
	{
		// Because && binds tighter than ||, the Number test reads as Number && (java.lang ||
		// BigInteger || BigDecimal). Integer and BigDecimal count as simple; any other Number
		// counts only if it extends BigInteger or BigDecimal.
		return ao_class == String.class || ao_class == Boolean.class || ao_class == Character.class || ao_class == byte[].class
				|| ao_class == VBIDatetime.class || Number.class.isAssignableFrom(ao_class) && (ao_class.getName().startsWith("java.lang.")
				|| BigInteger.class.isAssignableFrom(ao_class) || BigDecimal.class.isAssignableFrom(ao_class));
	}

	private static Class<?> Empacotar(Class<?> ao_class)
	{
		if (!ao_class.isPrimitive())
			return ao_class;
		// Boxes the default element of a one-element array. For int.class, Array.get returns
		// Integer 0, so the result is Integer.class. Non-primitive types come back unchanged.
		return Array.get(Array.newInstance(ao_class, 1), 0).getClass();
	}

	private static void ObjetoEscrever(String as_caminho, Object ao_objeto, StringBuilder ao_texto)
	{
		for (Field lo_field : CamposGet(ao_objeto.getClass()))
			try {
				ValorEscrever(as_caminho.isEmpty() ? lo_field.getName() : as_caminho + "." + lo_field.getName(), lo_field.get(ao_objeto), lo_field.getType(), ao_texto);
			} catch (IllegalAccessException ex) {
				throw new IllegalStateException(ex);
			}
	}

	private static void ValorEscrever(String as_caminho, Object ao_valor, Class<?> ao_tipo, StringBuilder ao_texto)
	{
		// A null value writes no line, so on reading the field keeps its constructor value.
		if (ao_valor == null)
			return;
		Class<?> lo_class = ao_valor.getClass();
		// The key and '=' are written before the form is chosen, so each branch below must end the
		// line with '\n'.
		ao_texto.append(as_caminho).append('=');
		// Falls back to serialization when the runtime class differs from the boxed declared type.
		// A Number field holding an Integer is one example, and so is a subclass instance; the
		// reader only knows the declared type. A long field holding a Long passes, because
		// Empacotar(long) is Long.
		if (lo_class != Empacotar(ao_tipo) || !(Simples(lo_class) || lo_class.isArray() || Estrutura(lo_class)))
			ao_texto.append('!').append(Base64.getEncoder().encodeToString(Serializar(ao_valor))).append('\n');
		else if (Simples(lo_class))
			ao_texto.append(Escapar(Texto(ao_valor))).append('\n');
		else if (lo_class.isArray()) {
			// byte[] is caught by Simples first and becomes one Base64 line. Other arrays write
			// "#length", then one key per element, such as "io_conta[1]". Null elements write
			// nothing and stay at their default on reading.
			int ln_tamanho = Array.getLength(ao_valor);
			ao_texto.append('#').append(ln_tamanho).append('\n');
			for (int ln = 0; ln < ln_tamanho; ln++)
				ValorEscrever(as_caminho + "[" + ln + "]", Array.get(ao_valor, ln), lo_class.getComponentType(), ao_texto);
		} else {
			// '@' only marks that the object is present. ObjetoLer runs whenever the key exists,
			// and the value itself is never checked.
			ao_texto.append("@\n");
			ObjetoEscrever(as_caminho, ao_valor, ao_texto);
		}
	}

	private static String Texto(Object ao_valor)
	{
		// byte[] is written as Base64 with no '!' prefix, and VBIDatetime as the millisecond time
		// of getDate().
		if (ao_valor instanceof byte[])
			return Base64.getEncoder().encodeToString((byte[]) ao_valor);
		if (ao_valor instanceof VBIDatetime)
			return Long.toString(((VBIDatetime) ao_valor).getDate().getTime());
		if (ao_valor instanceof BigDecimal)
			return ((BigDecimal) ao_valor).unscaledValue() + "E" + (-((BigDecimal) ao_valor).scale());
		return ao_valor.toString();
	}

	private static Object ObjetoLer(String as_caminho, Class<?> ao_class, Map<String, String> ao_valores)
	{
		try {
			// A missing no-argument constructor throws NoSuchMethodException, which is wrapped
			// below together with the path. For the top-level object the path is empty.
			Constructor<?> lo_constructor = ao_class.getDeclaredConstructor();
			lo_constructor.setAccessible(true);
			Object lo_objeto = lo_constructor.newInstance();
			for (Field lo_field : CamposGet(ao_class)) {
				String ls_caminho = as_caminho.isEmpty() ? lo_field.getName() : as_caminho + "." + lo_field.getName();
				// A nested object's own key (value "@") must exist before its fields, such as
				// "io_cartao.is_entrada", are looked up.
				if (ao_valores.containsKey(ls_caminho))
					lo_field.set(lo_objeto, ValorLer(ls_caminho, lo_field.getType(), ao_valores));
			}
			return lo_objeto;
		} catch (ReflectiveOperationException ex) {
			throw new IllegalArgumentException("Transação inválida em " + as_caminho, ex);
		}
	}

	private static Object ValorLer(String as_caminho, Class<?> ao_tipo, Map<String, String> ao_valores) throws ReflectiveOperationException
	{
		String ls_valor = ao_valores.get(as_caminho);
		if (ls_valor == null)
			return null;
		// The '!' prefix counts only for fields not declared String, so a String value that begins
		// with '!' is read as plain text.
		if (ao_tipo != String.class && ls_valor.startsWith("!"))
			return Desserializar(Base64.getDecoder().decode(ls_valor.substring(1)));
		if (ao_tipo.isArray() && ao_tipo != byte[].class) {
			// For "#3", substring(1) gives "3", so the array has length 3. Elements with no key
			// keep null or 0. For a primitive component type, Array.set unboxes the value that
			// ValorLer returns.
			Object lo_array = Array.newInstance(ao_tipo.getComponentType(), Integer.parseInt(ls_valor.substring(1)));
			for (int ln = 0; ln < Array.getLength(lo_array); ln++) {
				Object lo_item = ValorLer(as_caminho + "[" + ln + "]", ao_tipo.getComponentType(), ao_valores);
				if (lo_item != null)
					Array.set(lo_array, ln, lo_item);
			}
			return lo_array;
		}
		// Anything that is not simple once boxed is read field by field as a nested object.
		if (!Simples(Empacotar(ao_tipo)))
			return ObjetoLer(as_caminho, ao_tipo, ao_valores);
		Class<?> lo_class = Empacotar(ao_tipo);
		if (lo_class == String.class)
			return ls_valor;
		if (lo_class == byte[].class)
			return Base64.getDecoder().decode(ls_valor);
		if (lo_class == VBIDatetime.class)
			return new VBIDatetime(Long.parseLong(ls_valor));
		if (lo_class == Boolean.class)
			return Boolean.valueOf(ls_valor);
		if (lo_class == Character.class)
			return ls_valor.charAt(0);
		// A BigDecimal subclass needs a public constructor that takes a BigDecimal.
		if (BigDecimal.class.isAssignableFrom(lo_class))
			return lo_class == BigDecimal.class ? new BigDecimal(ls_valor) : lo_class.getConstructor(BigDecimal.class).newInstance(new BigDecimal(ls_valor));
		// java.lang numbers and BigInteger use their public String constructor; for a Long, "42"
		// becomes new Long("42").
		return lo_class.getConstructor(String.class).newInstance(ls_valor);
	}

	private static byte[] Serializar(Object ao_valor)
	{
		try {
			ByteArrayOutputStream lo_out = new ByteArrayOutputStream();
			// Closing the stream in try-with-resources flushes it before toByteArray. A value that
			// cannot be serialized becomes an IllegalArgumentException naming its class.
			try (ObjectOutputStream lo_oos = new ObjectOutputStream(lo_out)) {
				lo_oos.writeObject(ao_valor);
			}
			return lo_out.toByteArray();
		} catch (java.io.IOException ex) {
			throw new IllegalArgumentException("Valor não serializável: " + ao_valor.getClass().getName(), ex);
		}
	}

	private static Object Desserializar(byte[] ah_dados) throws ReflectiveOperationException
	{
		try (ObjectInputStream lo_ois = new ObjectInputStream(new ByteArrayInputStream(ah_dados))) {
			// Applies the same filter as replies from the network. A rejected class shows up as an
			// IOException and is wrapped below. ClassNotFoundException is a
			// ReflectiveOperationException, so it passes through and ObjetoLer wraps it with the
			// path.
			lo_ois.setObjectInputFilter(VeSCommClient.FILTER);
			return lo_ois.readObject();
		} catch (java.io.IOException ex) {
			throw new IllegalArgumentException("Valor serializado inválido", ex);
		}
	}

	private static String Escapar(String as_valor)
	{
		// Backslashes are doubled first, so a literal backslash followed by 'n' becomes "\\n" and
		// is not read back as a newline.
		return as_valor.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
	}

	private static String Desescapar(String as_valor)
	{
		StringBuilder lo_texto = new StringBuilder(as_valor.length());
		// Reads left to right in a single pass: "\n" gives a newline, "\r" gives a carriage
		// return, and "\x" gives x, so "\\" gives one backslash. A lone trailing backslash is kept
		// as it is.
		for (int ln = 0; ln < as_valor.length(); ln++) {
			char lc = as_valor.charAt(ln);
			if (lc == '\\' && ln + 1 < as_valor.length()) {
				char lc_next = as_valor.charAt(++ln);
				lo_texto.append(lc_next == 'n' ? '\n' : lc_next == 'r' ? '\r' : lc_next);
			} else
				lo_texto.append(lc);
		}
		return lo_texto.toString();
	}
}

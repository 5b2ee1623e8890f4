/*
 * Stand-in for the maker's framework class lib.VeSUtil, written from its callers: hex, Base64 and
 * EBCDIC conversions, byte and array helpers, Java serialisation to bytes and back, and the
 * conversion of text to a field's type used by the keyword/value and XML readers.
 */
package lib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import lib.type.VeSDecimal;

public final class VeSUtil {

	private static final char[] HEXA = "0123456789ABCDEF".toCharArray();

	private VeSUtil() {
	}

	public static String ByteToHexa(byte[] ah_buffer) {
		StringBuilder ls_hexa = new StringBuilder(ah_buffer.length * 2);
		for (byte lh_byte : ah_buffer)
			ls_hexa.append(HEXA[(lh_byte >> 4) & 0x0F]).append(HEXA[lh_byte & 0x0F]);
		return ls_hexa.toString();
	}

	/** Reads hex text; an odd count of digits reads as if led by a 0. */
	public static byte[] HexaToByte(String as_hexa) {
		String ls_hexa = (as_hexa.length() % 2 == 0 ? "" : "0") + as_hexa;
		byte[] lh_buffer = new byte[ls_hexa.length() / 2];
		for (int ln_1 = 0; ln_1 < lh_buffer.length; ln_1++) {
			int ln_alto = Character.digit(ls_hexa.charAt(ln_1 * 2), 16), ln_baixo = Character.digit(ls_hexa.charAt(ln_1 * 2 + 1), 16);
			if (ln_alto < 0 || ln_baixo < 0)
				throw new NumberFormatException("Hexadecimal invalido: " + as_hexa);
			lh_buffer[ln_1] = (byte) ((ln_alto << 4) | ln_baixo);
		}
		return lh_buffer;
	}

	/** Reads hex digits given as ASCII bytes. */
	public static byte[] HexaToByte(byte[] ah_hexa) {
		return HexaToByte(new String(ah_hexa, StandardCharsets.ISO_8859_1));
	}

	/** Reads the hex digits (ASCII bytes) from an_inicio up to an_fim, exclusive. */
	public static byte[] HexaToByte(byte[] ah_hexa, int an_inicio, int an_fim) {
		return HexaToByte(new String(ah_hexa, an_inicio, an_fim - an_inicio, StandardCharsets.ISO_8859_1));
	}

	/** The hex of the text's bytes (ISO-8859-1). */
	public static String StringToHexa(String as_texto) {
		return ByteToHexa(as_texto.getBytes(StandardCharsets.ISO_8859_1));
	}

	public static String ByteToBase64(byte[] ah_buffer) {
		return Base64.getEncoder().encodeToString(ah_buffer);
	}

	/** Reads Base64 text; line breaks in it are ignored. */
	public static byte[] Base64ToByte(String as_base64) {
		return Base64.getMimeDecoder().decode(as_base64);
	}

	public static byte[] AsciiToEbcdic(byte[] ah_ascii) {
		return new String(ah_ascii, StandardCharsets.ISO_8859_1).getBytes(Charset.forName("Cp037"));
	}

	public static String converterUTF8(byte[] ah_buffer) {
		return new String(ah_buffer, StandardCharsets.UTF_8);
	}

	/** The bits of the bytes, most significant first: 8 entries a byte. */
	public static boolean[] ByteToBoolean(byte[] ah_buffer) {
		boolean[] lb_bits = new boolean[ah_buffer.length * 8];
		for (int ln_1 = 0; ln_1 < lb_bits.length; ln_1++)
			lb_bits[ln_1] = (ah_buffer[ln_1 / 8] & (0x80 >> (ln_1 % 8))) != 0;
		return lb_bits;
	}

	/** Byte by byte XOR of the two buffers, as long as the shorter one. */
	public static byte[] CompareXORResults(byte[] ah_primeiro, byte[] ah_segundo) {
		byte[] lh_resultado = new byte[Math.min(ah_primeiro.length, ah_segundo.length)];
		for (int ln_1 = 0; ln_1 < lh_resultado.length; ln_1++)
			lh_resultado[ln_1] = (byte) (ah_primeiro[ln_1] ^ ah_segundo[ln_1]);
		return lh_resultado;
	}

	/** Position of ah_procurado inside ah_buffer from an_inicio, or -1. */
	public static int IndexOf(byte[] ah_buffer, byte[] ah_procurado, int an_inicio) {
		for (int ln_1 = Math.max(0, an_inicio); ln_1 <= ah_buffer.length - ah_procurado.length; ln_1++) {
			int ln_2 = 0;
			while (ln_2 < ah_procurado.length && ah_buffer[ln_1 + ln_2] == ah_procurado[ln_2])
				ln_2++;
			if (ln_2 == ah_procurado.length)
				return ln_1;
		}
		return -1;
	}

	public static int ArrayIndexOf(byte[] ah_buffer, byte[] ah_procurado) {
		return IndexOf(ah_buffer, ah_procurado, 0);
	}

	/** The two arrays one after the other, in an array of the first one's type; a null side gives the other. */
	@SuppressWarnings("unchecked")
	public static <T> T ArrayConcatenate(T ao_primeiro, T ao_segundo) {
		if (ao_primeiro == null)
			return ao_segundo;
		if (ao_segundo == null)
			return ao_primeiro;
		int ln_primeiro = Array.getLength(ao_primeiro), ln_segundo = Array.getLength(ao_segundo);
		Object lo_resultado = Array.newInstance(ao_primeiro.getClass().getComponentType(), ln_primeiro + ln_segundo);
		System.arraycopy(ao_primeiro, 0, lo_resultado, 0, ln_primeiro);
		System.arraycopy(ao_segundo, 0, lo_resultado, ln_primeiro, ln_segundo);
		return (T) lo_resultado;
	}

	/** The elements from an_inicio up to an_fim, exclusive. */
	public static Object ArrayTruncate(Object ao_array, int an_inicio, int an_fim) {
		Object lo_resultado = Array.newInstance(ao_array.getClass().getComponentType(), an_fim - an_inicio);
		System.arraycopy(ao_array, an_inicio, lo_resultado, 0, an_fim - an_inicio);
		return lo_resultado;
	}

	/** The array without its null elements (same element type); null stays null. */
	@SuppressWarnings("unchecked")
	public static <T> T ArrayNullRemove(T ao_array) {
		if (ao_array == null)
			return null;
		List<Object> lo_lista = new ArrayList<>();
		for (int ln_1 = 0; ln_1 < Array.getLength(ao_array); ln_1++)
			if (Array.get(ao_array, ln_1) != null)
				lo_lista.add(Array.get(ao_array, ln_1));
		Object lo_resultado = Array.newInstance(ao_array.getClass().getComponentType(), lo_lista.size());
		for (int ln_1 = 0; ln_1 < lo_lista.size(); ln_1++)
			Array.set(lo_resultado, ln_1, lo_lista.get(ln_1));
		return (T) lo_resultado;
	}

	/** The elements joined by ";". */
	public static String ArrayToString(Object ao_array) {
		return ArrayToString(ao_array, ";");
	}

	/** The elements joined by the separator, a null element as empty text; a null array gives null. */
	public static String ArrayToString(Object ao_array, String as_separador) {
		if (ao_array == null)
			return null;
		StringBuilder ls_texto = new StringBuilder();
		for (int ln_1 = 0; ln_1 < Array.getLength(ao_array); ln_1++) {
			Object lo_elemento = Array.get(ao_array, ln_1);
			ls_texto.append(ln_1 == 0 ? "" : as_separador).append(lo_elemento == null ? "" : lo_elemento);
		}
		return ls_texto.toString();
	}

	/** True when the text is made of decimal digits only. */
	public static boolean Decimal(String as_texto) {
		return as_texto != null && !as_texto.isEmpty() && as_texto.chars().allMatch(ln_char -> ln_char >= '0' && ln_char <= '9');
	}

	/** The GTIN check digit of the digits given (weights 3 and 1 from the right). */
	public static String DigitoGtinCalcular(String as_digitos) {
		int ln_soma = 0;
		for (int ln_1 = 0; ln_1 < as_digitos.length(); ln_1++)
			ln_soma += Character.digit(as_digitos.charAt(as_digitos.length() - 1 - ln_1), 10) * (ln_1 % 2 == 0 ? 3 : 1);
		return String.valueOf((10 - ln_soma % 10) % 10);
	}

	/** The numbers from an_minimo to an_maximo, both included, in random order. */
	public static int[] Random(int an_minimo, int an_maximo) {
		List<Integer> lo_numeros = new ArrayList<>();
		for (int ln_1 = an_minimo; ln_1 <= an_maximo; ln_1++)
			lo_numeros.add(ln_1);
		Collections.shuffle(lo_numeros);
		return lo_numeros.stream().mapToInt(Integer::intValue).toArray();
	}

	/** The smaller of the two; a null side gives the other. */
	public static <T extends Comparable<? super T>> T min(T ao_primeiro, T ao_segundo) {
		if (ao_primeiro == null || ao_segundo == null)
			return ao_primeiro == null ? ao_segundo : ao_primeiro;
		return ao_segundo.compareTo(ao_primeiro) < 0 ? ao_segundo : ao_primeiro;
	}

	/** Java memory in MB: maximum, allocated, free, and the percentage of the maximum in use. */
	public static VeSDecimal[] MemoryJavaVerify() {
		Runtime lo_runtime = Runtime.getRuntime();
		long ln_mb = 1024L * 1024L;
		long ln_usada = lo_runtime.totalMemory() - lo_runtime.freeMemory();
		return new VeSDecimal[] { new VeSDecimal(lo_runtime.maxMemory() / ln_mb), new VeSDecimal(lo_runtime.totalMemory() / ln_mb), new VeSDecimal(lo_runtime.freeMemory() / ln_mb), new VeSDecimal(ln_usada * 100 / lo_runtime.maxMemory()) };
	}

	public static byte[] ObjectToByte(Object ao_objeto) throws IOException {
		return ObjectToByte(ao_objeto, false);
	}

	/** Java serialisation of the object, GZIP-compressed with ab_compactar. */
	public static byte[] ObjectToByte(Object ao_objeto, boolean ab_compactar) throws IOException {
		ByteArrayOutputStream lo_bytes = new ByteArrayOutputStream();
		try (OutputStream lo_saida = ab_compactar ? new GZIPOutputStream(lo_bytes) : lo_bytes; ObjectOutputStream lo_objeto = new ObjectOutputStream(lo_saida)) {
			lo_objeto.writeObject(ao_objeto);
		}
		return lo_bytes.toByteArray();
	}

	public static Object ByteToObject(byte[] ah_buffer) throws IOException, ClassNotFoundException {
		return ByteToObject(ah_buffer, false);
	}

	public static Object ByteToObject(byte[] ah_buffer, boolean ab_compactado) throws IOException, ClassNotFoundException {
		InputStream lo_bytes = new ByteArrayInputStream(ah_buffer);
		try (ObjectInputStream lo_objeto = new ObjectInputStream(ab_compactado ? new GZIPInputStream(lo_bytes) : lo_bytes)) {
			return lo_objeto.readObject();
		}
	}

	/**
	 * Text to a value of the class: String as is; numbers, Boolean and Character by their own
	 * rules; enums by name; BigDecimal and BigInteger with a leading sign or digits; any other
	 * class through its constructor from String. Null or empty text gives null (but "" for
	 * String).
	 */
	public static Object StringToObject(String as_texto, Class<?> ac_classe) {
		if (ac_classe == String.class)
			return as_texto;
		if (as_texto == null || as_texto.trim().isEmpty())
			return null;
		String ls_texto = as_texto.trim();
		if (ac_classe == int.class || ac_classe == Integer.class)
			return Integer.valueOf(ls_texto);
		if (ac_classe == long.class || ac_classe == Long.class)
			return Long.valueOf(ls_texto);
		if (ac_classe == short.class || ac_classe == Short.class)
			return Short.valueOf(ls_texto);
		if (ac_classe == byte.class || ac_classe == Byte.class)
			return Byte.valueOf(ls_texto);
		if (ac_classe == double.class || ac_classe == Double.class)
			return Double.valueOf(ls_texto);
		if (ac_classe == float.class || ac_classe == Float.class)
			return Float.valueOf(ls_texto);
		if (ac_classe == boolean.class || ac_classe == Boolean.class)
			return "true".equalsIgnoreCase(ls_texto) || "1".equals(ls_texto) || "S".equalsIgnoreCase(ls_texto);
		if (ac_classe == char.class || ac_classe == Character.class)
			return ls_texto.charAt(0);
		if (ac_classe == byte[].class)
			return HexaToByte(ls_texto);
		if (ac_classe.isEnum())
			return EnumGet(ac_classe, ls_texto);
		try {
			return ac_classe.getConstructor(String.class).newInstance(ls_texto);
		} catch (InvocationTargetException ex) {
			throw new IllegalArgumentException("Conteudo invalido para " + ac_classe.getSimpleName() + ": " + ls_texto, ex.getCause());
		} catch (ReflectiveOperationException ex) {
			throw new IllegalArgumentException("Tipo sem leitura de texto: " + ac_classe.getName(), ex);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object EnumGet(Class<?> ac_classe, String as_nome) {
		return Enum.valueOf((Class) ac_classe, as_nome);
	}

	/** A value as StringToObject reads it back: decimals without exponent, bytes in hex, other values by toString. */
	public static String ObjectToString(Object ao_valor) {
		if (ao_valor instanceof BigDecimal)
			return ((BigDecimal) ao_valor).toPlainString();
		if (ao_valor instanceof byte[])
			return ByteToHexa((byte[]) ao_valor);
		if (ao_valor instanceof Enum)
			return ((Enum<?>) ao_valor).name();
		return String.valueOf(ao_valor);
	}

	/**
	 * True when a value of the class is one text for StringToObject: a primitive, wrapper, number,
	 * text, enum or byte[], or a class read from String that has no public fields of its own.
	 */
	public static boolean Scalar(Class<?> ac_classe) {
		if (ac_classe.isPrimitive() || ac_classe.isEnum() || ac_classe == byte[].class || ac_classe == Boolean.class || ac_classe == Character.class || Number.class.isAssignableFrom(ac_classe) || CharSequence.class.isAssignableFrom(ac_classe))
			return true;
		try {
			ac_classe.getConstructor(String.class);
		} catch (NoSuchMethodException ex) {
			return false;
		}
		return !ac_classe.isArray() && Arrays.stream(ac_classe.getFields()).allMatch(lo_campo -> Modifier.isStatic(lo_campo.getModifiers()));
	}
}

/*
 * Stand-in for the maker's framework class lib.device.pinpad.VBIPinpadAbecs, written from its
 * callers: the tag-value form of the extended PIN-pad commands. Each field is a 4-character tag,
 * a 3-digit decimal length and the value, e.g. "0013" "012" "000000001000".
 */
package lib.device.pinpad;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import lib.type.VeSInteger;

public class VBIPinpadAbecs {

	/** First tag of the table versions, one tag a network, in hexadecimal sequence. */
	public static final String PP_TABVER = "9100";

	public static enum TRANSACTION_TYPE {
		SAQUE("01"),
		COMPRA_COM_SAQUE("09"),
		CANCELAMENTO("20");

		private final String is_codigo;

		TRANSACTION_TYPE(String as_codigo) {
			is_codigo = as_codigo;
		}

		@Override
		public String toString() {
			return is_codigo;
		}
	}

	public static String Montar(SortedMap<String, String> ao_tags) {
		StringBuilder lo_sb = new StringBuilder();
		for (Map.Entry<String, String> lo_tag : ao_tags.entrySet()) {
			String ls_valor = lo_tag.getValue() == null ? "" : lo_tag.getValue();
			if ((lo_tag.getKey().length() != 4) || (ls_valor.length() > 999)) {
				throw new IllegalArgumentException("Tag inválida (" + lo_tag.getKey() + ", " + ls_valor.length() + " caracteres)");
			}
			lo_sb.append(lo_tag.getKey()).append(String.format("%03d", ls_valor.length())).append(ls_valor);
		}
		return lo_sb.toString();
	}

	public static SortedMap<String, String> Desmontar(byte[] ah_buffer) {
		SortedMap<String, String> lo_tags = new TreeMap<String, String>();
		String ls_buffer = (ah_buffer == null) ? "" : new String(ah_buffer, StandardCharsets.ISO_8859_1);
		int ln_pos = 0;
		while (ln_pos + 7 <= ls_buffer.length()) {
			int ln_tamanho = Integer.parseInt(ls_buffer.substring(ln_pos + 4, ln_pos + 7));
			if (ln_pos + 7 + ln_tamanho > ls_buffer.length()) {
				throw new IllegalArgumentException("Resposta do PIN-pad incompleta na tag " + ls_buffer.substring(ln_pos, ln_pos + 4));
			}
			lo_tags.put(ls_buffer.substring(ln_pos, ln_pos + 4), ls_buffer.substring(ln_pos + 7, ln_pos + 7 + ln_tamanho));
			ln_pos += 7 + ln_tamanho;
		}
		return lo_tags;
	}

	/** The an_quantidade tags that follow as_inicio in hexadecimal, as_inicio included. */
	public static String[] IntervaloCriar(String as_inicio, VeSInteger an_quantidade) {
		String[] ls_tags = new String[an_quantidade.intValue()];
		int ln_inicio = Integer.parseInt(as_inicio, 16);
		for (int ln_1 = 0; ln_1 < ls_tags.length; ln_1++) {
			ls_tags[ln_1] = String.format("%04X", ln_inicio + ln_1);
		}
		return ls_tags;
	}
}

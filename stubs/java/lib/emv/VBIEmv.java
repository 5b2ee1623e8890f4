/*
 * Stand-in for the maker's framework class lib.emv.VBIEmv, written from its callers: reading a
 * BER-TLV buffer into its tags.
 */
package lib.emv;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import lib.VeSUtil;

public final class VBIEmv {

	private VBIEmv() {
	}

	/**
	 * Reads the TLV objects of the buffer in order, into tag (hex) to value (hex). Constructed
	 * objects keep their content whole. Padding bytes 00 and FF between objects are skipped.
	 */
	public static Map<String, String> TagUnformat(byte[] ah_buffer) {
		Map<String, String> lo_tags = new LinkedHashMap<>();
		int ln_pos = 0;
		while (ln_pos < ah_buffer.length) {
			if (ah_buffer[ln_pos] == 0x00 || ah_buffer[ln_pos] == (byte) 0xFF) {
				ln_pos++;
				continue;
			}
			int ln_inicio = ln_pos;
			if ((ah_buffer[ln_pos++] & 0x1F) == 0x1F)
				while (ln_pos < ah_buffer.length && (ah_buffer[ln_pos++] & 0x80) == 0x80)
					continue;
			if (ln_pos >= ah_buffer.length)
				throw new IllegalArgumentException("TLV incompleto na posicao " + ln_inicio);
			String ls_tag = VeSUtil.ByteToHexa(Arrays.copyOfRange(ah_buffer, ln_inicio, ln_pos));
			int ln_tamanho = ah_buffer[ln_pos++] & 0xFF;
			if (ln_tamanho > 0x80) {
				int ln_bytes = ln_tamanho & 0x7F;
				ln_tamanho = 0;
				for (int ln_1 = 0; ln_1 < ln_bytes && ln_pos < ah_buffer.length; ln_1++)
					ln_tamanho = (ln_tamanho << 8) | (ah_buffer[ln_pos++] & 0xFF);
			}
			if (ln_pos + ln_tamanho > ah_buffer.length)
				throw new IllegalArgumentException("TLV incompleto na tag " + ls_tag);
			lo_tags.put(ls_tag, VeSUtil.ByteToHexa(Arrays.copyOfRange(ah_buffer, ln_pos, ln_pos + ln_tamanho)));
			ln_pos += ln_tamanho;
		}
		return lo_tags;
	}
}

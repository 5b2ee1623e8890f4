/*
 * Stand-in for the maker's framework class lib.VeSKeywordValue, written from its callers: the base
 * of a keyword/value message whose keywords are the public fields of the subclass, read and
 * written by reflection.
 *
 * Text form: one "keyword=value" entry a line, lines ended by "\r\n", in field order, null fields
 * left out. A value is written in double quotes, with \" and \\ inside; it may hold line breaks.
 * An array field writes its elements separated by commas, a null element as nothing between
 * them (transacao="Cartao Vender",,"Cartao Pagar"); an empty array is "keyword=". Values are
 * written as the field types read them back (VBIDatetime as "dd/MM/yyyy HH:mm:ss.SSS", decimals
 * with a point). When read, a value may also come without quotes, up to the line end (for an
 * array, up to the next comma or line end), and blank text between entries is ignored.
 */
package lib;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public abstract class VeSKeywordValue {

	/** The keyword fields: public and not static, of this class and its superclasses. */
	private List<Field> CamposGet() {
		List<Field> lo_campos = new ArrayList<>();
		for (Class<?> lc_classe = getClass(); lc_classe != VeSKeywordValue.class; lc_classe = lc_classe.getSuperclass())
			for (Field lo_campo : lc_classe.getDeclaredFields())
				if (Modifier.isPublic(lo_campo.getModifiers()) && !Modifier.isStatic(lo_campo.getModifiers()))
					lo_campos.add(lo_campo);
		return lo_campos;
	}

	/** Sets every keyword field to null (a primitive one to its zero). */
	public void Reset() {
		for (Field lo_campo : CamposGet()) {
			if (Modifier.isFinal(lo_campo.getModifiers()))
				continue;
			try {
				Class<?> lc_tipo = lo_campo.getType();
				lo_campo.set(this, !lc_tipo.isPrimitive() ? null : lc_tipo == boolean.class ? (Object) false : lc_tipo == char.class ? (Object) '\0' : VeSUtil.StringToObject("0", lc_tipo));
			} catch (IllegalAccessException ex) {
				throw new IllegalStateException(ex);
			}
		}
	}

	/**
	 * Sets the fields named in the text; the others keep their values. Throws
	 * IllegalArgumentException for text out of form, an unknown keyword or a value its field
	 * type cannot read.
	 */
	public void Set(String as_keyword_value) throws IllegalArgumentException {
		if (as_keyword_value == null)
			return;
		String ls_texto = as_keyword_value;
		int ln_pos = 0;
		while (true) {
			while (ln_pos < ls_texto.length() && Character.isWhitespace(ls_texto.charAt(ln_pos)))
				ln_pos++;
			if (ln_pos >= ls_texto.length())
				return;
			int ln_igual = ls_texto.indexOf('=', ln_pos);
			if (ln_igual < 0)
				throw new IllegalArgumentException("Palavra-chave sem valor na posicao " + ln_pos);
			String ls_chave = ls_texto.substring(ln_pos, ln_igual).trim();
			Field lo_campo = CampoGet(ls_chave);
			boolean lb_array = lo_campo.getType().isArray() && lo_campo.getType() != byte[].class;
			List<String> lo_valores = new ArrayList<>();
			ln_pos = ln_igual + 1;
			while (true) {
				while (ln_pos < ls_texto.length() && (ls_texto.charAt(ln_pos) == ' ' || ls_texto.charAt(ln_pos) == '\t'))
					ln_pos++;
				StringBuilder ls_valor = new StringBuilder();
				if (ln_pos < ls_texto.length() && ls_texto.charAt(ln_pos) == '"') {
					for (ln_pos++; ln_pos < ls_texto.length() && ls_texto.charAt(ln_pos) != '"'; ln_pos++)
						ls_valor.append(ls_texto.charAt(ls_texto.charAt(ln_pos) == '\\' && ln_pos + 1 < ls_texto.length() ? ++ln_pos : ln_pos));
					if (ln_pos++ >= ls_texto.length())
						throw new IllegalArgumentException("Aspas nao fechadas no valor de <" + ls_chave + ">");
					lo_valores.add(ls_valor.toString());
					while (ln_pos < ls_texto.length() && (ls_texto.charAt(ln_pos) == ' ' || ls_texto.charAt(ln_pos) == '\t'))
						ln_pos++;
				} else {
					while (ln_pos < ls_texto.length() && (lb_array ? ",\r\n" : "\r\n").indexOf(ls_texto.charAt(ln_pos)) < 0)
						ls_valor.append(ls_texto.charAt(ln_pos++));
					lo_valores.add(ls_valor.toString().trim().isEmpty() ? null : ls_valor.toString().trim());
				}
				if (ln_pos < ls_texto.length() && ls_texto.charAt(ln_pos) == ',') {
					ln_pos++;
					continue;
				}
				if (ln_pos < ls_texto.length() && ls_texto.charAt(ln_pos) != '\r' && ls_texto.charAt(ln_pos) != '\n')
					throw new IllegalArgumentException("Conteudo inesperado apos o valor de <" + ls_chave + ">");
				break;
			}
			ValorSet(lo_campo, lo_valores);
		}
	}

	private Field CampoGet(String as_chave) {
		for (Field lo_campo : CamposGet())
			if (lo_campo.getName().equals(as_chave))
				return lo_campo;
		throw new IllegalArgumentException("Tag <" + as_chave + "> inexistente");
	}

	private void ValorSet(Field ao_campo, List<String> ao_valores) {
		Class<?> lc_tipo = ao_campo.getType();
		try {
			Object lo_valor;
			if (lc_tipo.isArray() && lc_tipo != byte[].class) {
				if (ao_valores.size() == 1 && ao_valores.get(0) == null)
					ao_valores.clear();
				lo_valor = Array.newInstance(lc_tipo.getComponentType(), ao_valores.size());
				for (int ln_1 = 0; ln_1 < ao_valores.size(); ln_1++)
					Array.set(lo_valor, ln_1, VeSUtil.StringToObject(ao_valores.get(ln_1), lc_tipo.getComponentType()));
			} else if (ao_valores.size() == 1) {
				lo_valor = VeSUtil.StringToObject(ao_valores.get(0), lc_tipo);
			} else {
				throw new IllegalArgumentException("Tag <" + ao_campo.getName() + "> nao aceita lista de valores");
			}
			ao_campo.set(this, lo_valor);
		} catch (IllegalAccessException | RuntimeException ex) {
			throw new IllegalArgumentException("Tag <" + ao_campo.getName() + "> com conteudo invalido: " + ex.getMessage(), ex);
		}
	}

	private static String Aspas(Object ao_valor) {
		return ao_valor == null ? "" : '"' + VeSUtil.ObjectToString(ao_valor).replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	/** The keyword/value text of the fields that are not null. */
	@Override
	public String toString() {
		StringBuilder ls_texto = new StringBuilder();
		for (Field lo_campo : CamposGet()) {
			Object lo_valor;
			try {
				lo_valor = lo_campo.get(this);
			} catch (IllegalAccessException ex) {
				throw new IllegalStateException(ex);
			}
			if (lo_valor == null)
				continue;
			ls_texto.append(lo_campo.getName()).append('=');
			if (lo_valor.getClass().isArray() && !(lo_valor instanceof byte[]))
				for (int ln_1 = 0; ln_1 < Array.getLength(lo_valor); ln_1++)
					ls_texto.append(ln_1 == 0 ? "" : ",").append(Aspas(Array.get(lo_valor, ln_1)));
			else
				ls_texto.append(Aspas(lo_valor));
			ls_texto.append("\r\n");
		}
		return ls_texto.toString();
	}
}

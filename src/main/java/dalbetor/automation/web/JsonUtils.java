/*
 * Converts a DalbeTorClientToAutomation message to and from a flat JSON object using reflection
 * over its fields. Both toJson and fromJson take their field list from CamposGet and pass each
 * value through ParaJson or DoJson. ParaJson writes BigDecimal, VeSInteger and VBIDatetime as
 * text, and DoJson parses text back into VeSInteger, VeSDecimal, VBIDatetime and Boolean. String
 * values go through Traduzir in both directions. Array fields become JSON arrays, which
 * noArrayType can collapse to a single value or rename, and fromJson accepts those forms back.
 */
package dalbetor.automation.web;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lib.type.VBIDatetime;
import lib.type.VeSDecimal;
import lib.type.VeSInteger;
import lib.type.VeSString;

import org.json.JSONArray;
import org.json.JSONObject;

import dalbetor.automation.DalbeTorClientToAutomation;

/**
 * Conversao da mensagem da automacao comercial de e para JSON. As chaves sao os nomes dos campos
 * publicos (ou o nome de WebJsonAttribute); numeros e datas vao como texto e os valores passam
 * pelas traducoes de TranslateValue / WebJsonAttribute.translateValue.
 */
public final class JsonUtils {

	/**
	 * Pattern that ParaJson uses to write VBIDatetime values; DoJson reads dates back through the
	 * VBIDatetime string constructor without this pattern.
	 */
	private static final String DATA_FORMATO = "dd/MM/yyyy HH:mm:ss";

	private JsonUtils() {
	}

	public static String toJson(DalbeTorClientToAutomation ao_automation) {
		JSONObject lo_json = new JSONObject();
		try {
			for (Field lo_campo : CamposGet()) {
				Object lo_valor = lo_campo.get(ao_automation);
				// Null fields are skipped, so their key is absent from the output rather than
				// written as JSON null.
				if (lo_valor == null)
					continue;
				WebJsonAttribute lo_atributo = lo_campo.getAnnotation(WebJsonAttribute.class);
				// The key is the annotation's name when it is non-empty; otherwise it is the Java
				// field name.
				String ls_nome = lo_atributo != null && !lo_atributo.name().isEmpty() ? lo_atributo.name() : lo_campo.getName();
				if (!lo_valor.getClass().isArray()) {
					lo_json.put(ls_nome, ParaJson(lo_campo, lo_valor));
					continue;
				}
				// Each element goes through ParaJson on its own, so a null element becomes a
				// JSONObject.NULL entry.
				JSONArray lo_array = new JSONArray();
				for (int ln = 0; ln < Array.getLength(lo_valor); ln++)
					lo_array.put(ParaJson(lo_campo, Array.get(lo_valor, ln)));
				boolean lb_sem_array = lo_atributo != null && lo_atributo.noArrayType();
				// With noArrayType, a one-element array is written as its bare element under the
				// normal key. Other lengths, including zero, stay arrays and use
				// arrayTypeAlternativeName when it is set. For example, {"x"} gives "name":"x",
				// while {"x","y"} gives "alt":["x","y"].
				if (lb_sem_array && lo_array.length() == 1)
					lo_json.put(ls_nome, lo_array.get(0));
				else
					lo_json.put(lb_sem_array && !lo_atributo.arrayTypeAlternativeName().isEmpty() ? lo_atributo.arrayTypeAlternativeName() : ls_nome, lo_array);
			}
		} catch (IllegalAccessException ex) {
			// A failure to read one of the public fields listed by CamposGet is rethrown
			// unchecked.
			throw new IllegalStateException(ex);
		}
		return lo_json.toString();
	}

	/** Aceita para cada campo a chave do atributo, o nome do campo ou o nome alternativo de array; valor unico vira array de um elemento. */
	public static DalbeTorClientToAutomation fromJson(String as_json) {
		// Malformed input makes the JSONObject constructor throw before any field is set.
		JSONObject lo_json = new JSONObject(as_json);
		// Fields that are missing or null in the JSON keep whatever value this new object was
		// constructed with.
		DalbeTorClientToAutomation lo_automation = new DalbeTorClientToAutomation();
		try {
			for (Field lo_campo : CamposGet()) {
				WebJsonAttribute lo_atributo = lo_campo.getAnnotation(WebJsonAttribute.class);
				Object lo_valor = null;
				// Candidate keys are tried in order: annotation name, field name, then array
				// alternative name. Empty names are skipped, and the first key that is present and
				// non-null wins.
				for (String ls_nome : new String[] { lo_atributo == null ? "" : lo_atributo.name(), lo_campo.getName(), lo_atributo == null ? "" : lo_atributo.arrayTypeAlternativeName() })
					if (lo_valor == null && !ls_nome.isEmpty() && !lo_json.isNull(ls_nome))
						lo_valor = lo_json.get(ls_nome);
				if (lo_valor == null)
					continue;
				Class<?> lc_tipo = lo_campo.getType();
				if (lc_tipo.isArray()) {
					// A bare value for an array field becomes a one-element array, which is the
					// inverse of the noArrayType collapse in toJson.
					JSONArray lo_array = lo_valor instanceof JSONArray ? (JSONArray) lo_valor : new JSONArray().put(lo_valor);
					// The destination array has the JSON array's length, and each element is
					// converted against the component type rather than the array type.
					Object lo_destino = Array.newInstance(lc_tipo.getComponentType(), lo_array.length());
					for (int ln = 0; ln < lo_array.length(); ln++)
						Array.set(lo_destino, ln, DoJson(lo_campo, lc_tipo.getComponentType(), lo_array.get(ln)));
					lo_campo.set(lo_automation, lo_destino);
				} else
					lo_campo.set(lo_automation, DoJson(lo_campo, lc_tipo, lo_valor));
			}
		} catch (IllegalAccessException ex) {
			throw new IllegalStateException(ex);
		}
		return lo_automation;
	}

	/**
	 * Lists the fields both directions use: public, non-static, and not annotated with
	 * ignore=true. getDeclaredFields leaves out inherited fields, so those are never serialized.
	 */
	private static List<Field> CamposGet() {
		List<Field> lo_campos = new ArrayList<Field>();
		for (Field lo_campo : DalbeTorClientToAutomation.class.getDeclaredFields()) {
			WebJsonAttribute lo_atributo = lo_campo.getAnnotation(WebJsonAttribute.class);
			if (Modifier.isPublic(lo_campo.getModifiers()) && !Modifier.isStatic(lo_campo.getModifiers()) && (lo_atributo == null || !lo_atributo.ignore()))
				lo_campos.add(lo_campo);
		}
		return lo_campos;
	}

	/**
	 * Null array elements become JSONObject.NULL. toPlainString writes a BigDecimal of 1E+3 as
	 * "1000". Types not listed here, such as Boolean or Integer, pass through unchanged as JSON
	 * natives.
	 */
	private static Object ParaJson(Field ao_campo, Object ao_valor) {
		if (ao_valor == null)
			return JSONObject.NULL;
		if (ao_valor instanceof String)
			return Traduzir(ao_campo, (String) ao_valor, false);
		if (ao_valor instanceof BigDecimal)
			return ((BigDecimal) ao_valor).toPlainString();
		if (ao_valor instanceof VeSInteger)
			return ao_valor.toString();
		if (ao_valor instanceof VBIDatetime)
			return ((VBIDatetime) ao_valor).toString(DATA_FORMATO);
		return ao_valor;
	}

	/**
	 * Parsing uses the trimmed string form of the JSON value, so both "12" and 12 are accepted for
	 * numbers. Boolean.valueOf gives false for any text other than "true", in any case. Types not
	 * listed here receive the raw JSON value.
	 */
	private static Object DoJson(Field ao_campo, Class<?> ac_tipo, Object ao_valor) {
		if (ao_valor == null || ao_valor == JSONObject.NULL)
			return null;
		String ls_valor = ao_valor.toString().trim();
		if (ac_tipo == String.class)
			return Traduzir(ao_campo, ao_valor.toString(), true);
		if (ac_tipo == VeSInteger.class)
			return new VeSInteger(new BigDecimal(ls_valor).toBigIntegerExact().toString());
		if (ac_tipo == VeSDecimal.class)
			return new VeSDecimal(ls_valor);
		if (ac_tipo == VBIDatetime.class)
			return new VBIDatetime(ls_valor);
		if (ac_tipo == Boolean.class || ac_tipo == boolean.class)
			return Boolean.valueOf(ls_valor);
		return ao_valor;
	}

	/** ab_do_json: valor do JSON para o client; senao do client para o JSON. */
	private static String Traduzir(Field ao_campo, String as_valor, boolean ab_do_json) {
		TranslateValue lo_traducao = ao_campo.getAnnotation(TranslateValue.class);
		WebJsonAttribute lo_atributo = ao_campo.getAnnotation(WebJsonAttribute.class);
		// A field with neither TranslateValue nor translateValue=true passes through unchanged.
		if (lo_traducao == null && (lo_atributo == null || !lo_atributo.translateValue()))
			return as_valor;
		if (lo_traducao != null) {
			// Options are compared case-insensitively. From JSON, the trimmed value is compared
			// with from; toward JSON, the value with accents removed and trimmed is compared with
			// to. The first match returns its counterpart.
			for (TranslateOption lo_opcao : lo_traducao.options())
				if (ab_do_json ? lo_opcao.from().equalsIgnoreCase(as_valor.trim()) : lo_opcao.to().equalsIgnoreCase(VeSString.AcentoTirar(as_valor).trim()))
					return ab_do_json ? lo_opcao.to() : lo_opcao.from();
			if (lo_traducao.ignoreDefaultTranslation())
				return as_valor;
		}
		// The default toward JSON removes accents, trims, lowercases and turns each space into an
		// underscore, so "Cartao Vender" becomes "cartao_vender".
		if (!ab_do_json)
			return VeSString.AcentoTirar(as_valor).trim().toLowerCase().replace(' ', '_');
		StringBuilder ls_retorno = new StringBuilder();
		// The default from JSON splits on runs of underscores or spaces and title-cases each word,
		// so "CARTAO__vender" becomes "Cartao Vender". An empty piece left by a leading underscore
		// is skipped.
		for (String ls_palavra : as_valor.trim().split("[_ ]+"))
			if (!ls_palavra.isEmpty())
				ls_retorno.append(ls_retorno.length() == 0 ? "" : " ").append(Character.toUpperCase(ls_palavra.charAt(0))).append(ls_palavra.substring(1).toLowerCase());
		return ls_retorno.toString();
	}
}

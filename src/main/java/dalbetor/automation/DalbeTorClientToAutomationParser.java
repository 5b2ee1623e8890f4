/*
 * Renders a DalbeTorClientToAutomation as a flat "name:value" list by reflecting over its declared
 * instance fields. It skips nulls, empty arrays and arrays whose elements are all null. Two static
 * rule maps decide masking: a keyword map, looked up by the object's
 * automacao_coleta_palavra_chave, masks the collected value in automacao_coleta_informacao, and a
 * per-field map masks credential fields under their own names. Masked text normally becomes one
 * mask character per digit. The rule maps are shared static state, so removerRegraMascaramento
 * changes every later parse call.
 */
package dalbetor.automation;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lib.type.VBIDatetime;
import lib.type.VeSDecimal;
import lib.type.VeSInteger;

/**
 * Turns a DalbeTorClientToAutomation into readable text of the form "Tag:valor, Tag:valor". Null
 * and all-null array fields are left out, and card and administration credentials are masked.
 */
public class DalbeTorClientToAutomationParser {

    /**
     * Only one of these can prefix a given name, so the HashSet's unordered iteration does not
     * change the result.
     */
    private static final Set<String> PREFIXOS_REMOVER = new HashSet<>(
        Arrays.asList("transacao_", "automacao_")
    );

    /**
     * Keyed by the collection keyword, and every target is automacao_coleta_informacao. So when
     * the keyword names, for example, the card number, the value collected for it is hidden even
     * though its own field name is not in the per-field map.
     */
    private static final Map<String, MascaramentoConfig> REGRAS_MASCARAMENTO = new HashMap<>();
    /**
     * Keyed by field name, with each rule targeting that same field, so these credentials are
     * masked whenever present, whatever the keyword is.
     */
    private static final Map<String, MascaramentoConfig> REGRAS_MASCARAMENTO_COLETA = new HashMap<>();

    static {
        REGRAS_MASCARAMENTO.put(
            "transacao_cartao_numero",
            new MascaramentoConfig("automacao_coleta_informacao", '*')
        );

        REGRAS_MASCARAMENTO.put(
            "cartao_numero",
            new MascaramentoConfig("automacao_coleta_informacao", '*')
        );

        REGRAS_MASCARAMENTO.put(
            "cartao_codigo_seguranca",
            new MascaramentoConfig("automacao_coleta_informacao", '*')
        );

        REGRAS_MASCARAMENTO.put(
            "transacao_cartao_codigo_seguranca",
            new MascaramentoConfig("automacao_coleta_informacao", '*')
        );

        REGRAS_MASCARAMENTO.put(
            "cartao_validade",
            new MascaramentoConfig("automacao_coleta_informacao", '*')
        );

        REGRAS_MASCARAMENTO.put(
            "transacao_cartao_validade",
            new MascaramentoConfig("automacao_coleta_informacao", '*')
        );

        REGRAS_MASCARAMENTO.put(
            "transacao_administracao_usuario",
            new MascaramentoConfig("automacao_coleta_informacao", '*')
        );

        REGRAS_MASCARAMENTO.put(
            "transacao_administracao_senha",
            new MascaramentoConfig("automacao_coleta_informacao", '*')
        );

        REGRAS_MASCARAMENTO_COLETA.put(
            "transacao_cartao_numero",
            new MascaramentoConfig("transacao_cartao_numero", '*')
        );

        REGRAS_MASCARAMENTO_COLETA.put(
            "cartao_numero",
            new MascaramentoConfig("cartao_numero", '*')
        );

        REGRAS_MASCARAMENTO_COLETA.put(
            "cartao_codigo_seguranca",
            new MascaramentoConfig("cartao_codigo_seguranca", '*')
        );

        REGRAS_MASCARAMENTO_COLETA.put(
            "transacao_cartao_codigo_seguranca",
            new MascaramentoConfig("transacao_cartao_codigo_seguranca", '*')
        );

        REGRAS_MASCARAMENTO_COLETA.put(
            "cartao_validade",
            new MascaramentoConfig("cartao_validade", '*')
        );

        REGRAS_MASCARAMENTO_COLETA.put(
            "transacao_cartao_validade",
            new MascaramentoConfig("transacao_cartao_validade", '*')
        );

        REGRAS_MASCARAMENTO_COLETA.put(
            "transacao_administracao_usuario",
            new MascaramentoConfig("transacao_administracao_usuario", '*')
        );

        REGRAS_MASCARAMENTO_COLETA.put(
            "transacao_administracao_senha",
            new MascaramentoConfig("transacao_administracao_senha", '*')
        );
    }

    public static StringBuilder parse(DalbeTorClientToAutomation objeto) {
        StringBuilder resultado = new StringBuilder();
        
        if (objeto == null) {
            return resultado;
        }

        // Only fields declared on the runtime class are listed, not inherited ones. Their order
        // follows getDeclaredFields, which Java does not promise to be declaration order.
        Field[] campos = objeto.getClass().getDeclaredFields();
        boolean primeiro = true;

        for (Field campo : campos) {
            try {
                if (Modifier.isStatic(campo.getModifiers())) {
                    continue;
                }

                campo.setAccessible(true);
                Object valor = campo.get(objeto);
                if (valor == null) {
                    continue;
                }

                // The keyword is the same for the whole object, but configMascaramento is rebuilt
                // on each iteration, so one field's rule never carries over to the next field.
                String palavraChave = objeto.automacao_coleta_palavra_chave;
                MascaramentoConfig configMascaramento = null;

                if (palavraChave != null && REGRAS_MASCARAMENTO.containsKey(palavraChave)) {
                    configMascaramento = REGRAS_MASCARAMENTO.get(palavraChave);
                }

                if (valor.getClass().isArray()) {
                    if (Array.getLength(valor) == 0) {
                        continue;
                    }

                    boolean temConteudo = false;
                    for (int indice = 0; indice < Array.getLength(valor); indice++) {
                        if (Array.get(valor, indice) != null) {
                            temConteudo = true;
                            break;
                        }
                    }

                    if (!temConteudo) {
                        continue;
                    }
                }

                String nomeTag = formatarNomeTag(campo.getName());

                // The keyword rule applies only to its own target field; any other field falls
                // back to its per-field rule. Example: with keyword "transacao_cartao_numero" and
                // both automacao_coleta_informacao and transacao_cartao_numero set, both are
                // masked, the first through the keyword rule and the second through the field
                // rule.
                if ((configMascaramento == null || !campo.getName().equals(configMascaramento.campoParaMascarar))
                        && REGRAS_MASCARAMENTO_COLETA.containsKey(campo.getName())) {
                    configMascaramento = REGRAS_MASCARAMENTO_COLETA.get(campo.getName());
                }

                String valorFormatado;
                if (configMascaramento != null && campo.getName().equals(configMascaramento.campoParaMascarar)) {
                    valorFormatado = aplicarMascaramento(
                        formatarValor(valor),
                        configMascaramento
                    );
                } else {
                    valorFormatado = formatarValor(valor);
                }

                // The flag is cleared only after a field is appended, so skipped fields never add
                // a stray separator.
                if (!primeiro) {
                    resultado.append(", ");
                }

                resultado.append(nomeTag).append(":").append(valorFormatado);

                primeiro = false;
            } catch (IllegalAccessException e) {
                continue;
            }
        }

        return resultado;
    }

    /**
     * Keeps only the digits and emits one mask character for each, so separators and array
     * brackets vanish. For example, "12/30" becomes "****", and a value with no digits becomes an
     * empty string.
     */
    private static String aplicarMascaramento(String valor, MascaramentoConfig config) {
        if (valor == null || valor.isEmpty()) {
            return valor;
        }

        try {
            String numeroLimpo = valor.replaceAll("[^0-9]", "");
            return mascararTodosCaracteres(numeroLimpo, config.caractereMascara);
        } catch (Exception e) {
            return mascaramentoSimples(valor, config.caractereMascara);
        }
    }

    private static String mascararTodosCaracteres(String valor, char caractereMascara) {
        if (valor == null || valor.isEmpty()) {
            return valor;
        }

        StringBuilder resultado = new StringBuilder();
        for (int i = 0; i < valor.length(); i++) {
            resultado.append(caractereMascara);
        }

        return resultado.toString();
    }

    /**
     * Masks positions 4 through length-5, so "ABCDEFGHIJ" becomes "ABCD**GHIJ". That window is
     * empty for values of up to eight characters, so those come back unchanged.
     */
    private static String mascaramentoSimples(String valor, char caractereMascara) {
        if (valor == null || valor.length() <= 4) {
            return valor;
        }

        StringBuilder resultado = new StringBuilder();
        for (int i = 0; i < valor.length(); i++) {
            if (i >= 4 && i < valor.length() - 4) {
                resultado.append(caractereMascara);
            } else {
                resultado.append(valor.charAt(i));
            }
        }

        return resultado.toString();
    }

    /**
     * Drops one known prefix, then removes each underscore and upper-cases the letter after it.
     * The first letter stays as it is, so "transacao_cartao_numero" becomes "cartaoNumero" and
     * "transacao_comprovante_1via" becomes "comprovante1via".
     */
    private static String formatarNomeTag(String nomeOriginal) {
        String nome = nomeOriginal;
        
        for (String prefixo : PREFIXOS_REMOVER) {
            if (nome.startsWith(prefixo)) {
                nome = nome.substring(prefixo.length());
                break;
            }
        }

        StringBuilder resultado = new StringBuilder();
        boolean proximaMaiuscula = false;

        for (int i = 0; i < nome.length(); i++) {
            char caractere = nome.charAt(i);
            
            if (caractere == '_') {
                proximaMaiuscula = true;
                continue;
            }

            // A character after an underscore that is not lowercase, such as a digit, is copied
            // unchanged and still clears the flag.
            if (proximaMaiuscula && Character.isLowerCase(caractere)) {
                resultado.append(Character.toUpperCase(caractere));
                proximaMaiuscula = false;
            } else {
                resultado.append(caractere);
                proximaMaiuscula = false;
            }
        }

        return resultado.toString();
    }

    /**
     * Arrays are rendered recursively as "[a, b]" with null elements dropped, so nested arrays
     * nest their brackets; every other value is rendered with its toString.
     */
    private static String formatarValor(Object valor) {
        if (valor == null) {
            return "";
        }

        if (valor.getClass().isArray()) {
            StringBuilder arrayStr = new StringBuilder();
            arrayStr.append("[");
            
            boolean primeiroElemento = true;
            int length = Array.getLength(valor);
            for (int i = 0; i < length; i++) {
                Object elemento = Array.get(valor, i);
                if (elemento != null) {
                    if (!primeiroElemento) arrayStr.append(", ");
                    arrayStr.append(formatarValor(elemento));
                    primeiroElemento = false;
                }
            }
            
            arrayStr.append("]");
            return arrayStr.toString();
        }

        if (valor instanceof VBIDatetime) {
            return ((VBIDatetime) valor).toString();
        }
        
        if (valor instanceof VeSInteger) {
            return ((VeSInteger) valor).toString();
        }
        
        if (valor instanceof VeSDecimal) {
            return ((VeSDecimal) valor).toString();
        }

        return valor.toString();
    }
    /**
     * Affects only the keyword map, because the per-field rules still mask the credential fields
     * by name. Removing a keyword therefore only stops the masking of automacao_coleta_informacao
     * for that keyword, and the change holds for every later parse call in the JVM.
     */
    public static void removerRegraMascaramento(String palavraChave) {
        REGRAS_MASCARAMENTO.remove(palavraChave);
    }

    /**
     * Pairs the name of the field whose text is masked with the character written at each masked
     * position.
     */
    private static class MascaramentoConfig {
        final String campoParaMascarar;
        final char caractereMascara;

        public MascaramentoConfig(String campoParaMascarar, char caractereMascara) {
            this.campoParaMascarar = campoParaMascarar;
            this.caractereMascara = caractereMascara;
        }
    }

    /**
     * Since java.lang.reflect.Array is not imported, an unqualified Array in this class resolves
     * to this delegate.
     */
    private static class Array {
        public static int getLength(Object array) {
            return java.lang.reflect.Array.getLength(array);
        }

        public static Object get(Object array, int index) {
            return java.lang.reflect.Array.get(array, index);
        }
    }
}

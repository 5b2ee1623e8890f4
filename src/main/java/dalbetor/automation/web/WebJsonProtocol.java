package dalbetor.automation.web;

import java.util.Date;
import java.util.Objects;

import lib.type.VeSInteger;

import org.json.JSONException;
import org.json.JSONObject;

import dalbetor.automation.DalbeTorClientToAutomation;

/**
 * Protocolo JSON da Automação Comercial
 *
 */
public class WebJsonProtocol {
    /**
     * Se o protocolo JSON está sendo usado
     */
    private static boolean jsonSupported = false;

    /**
     * This flag is a process-wide static that every isJsonValid call overwrites, so the last
     * buffer checked decides the answer.
     */
    public static boolean jsonSupported() {
        return WebJsonProtocol.jsonSupported;
    }

    /**
     * Indica se a string é um JSON válido
     *
     * @param buffer String para ser comparado. Exemplo: <code>{ "servico": "consultardadosvalorpago", "retorno": "1", "sequencial": "0"}</code>
     * @return Se a string é um JSON válido
     */
    public static boolean isJsonValid(String buffer) {
        try {
            new JSONObject(buffer);
            WebJsonProtocol.jsonSupported = true;
        } catch (JSONException e) {
            WebJsonProtocol.jsonSupported = false;
        }

        return WebJsonProtocol.jsonSupported;
    }

    public static String toJson(DalbeTorClientToAutomation automation) {
        return JsonUtils.toJson(automation);
    }

    public static DalbeTorClientToAutomation fromJson(String json) {
        DalbeTorClientToAutomation automation;

        automation = JsonUtils.fromJson(json);

        if (Objects.nonNull(automation.servico)) {
            // "confirmar" and "desfazer" both become "executar", with retorno 0 and 9. Any other
            // non-null service gets retorno 1. A null service keeps the parsed retorno.
            if (Objects.equals(automation.servico, "confirmar")) {
                automation.retorno = new VeSInteger(Long.valueOf(0));
                automation.servico = "executar";
            } else if (Objects.equals(automation.servico, "desfazer")) {
                automation.retorno = new VeSInteger(Long.valueOf(9));
                automation.servico = "executar";
            } else {
                automation.retorno = new VeSInteger(Long.valueOf(1));
            }
        }

        // Only when retorno is null or one and no sequencial arrived is the current epoch time in
        // milliseconds used as sequencial.
        if ((Objects.isNull(automation.retorno) || Objects.equals(automation.retorno, VeSInteger.ONE)) && Objects.isNull(automation.sequencial)) {
            automation.sequencial = new VeSInteger(new Date().getTime());
        }

        return automation;
    }
}

/*
 * Runs terminal activation through a pair of files in the .active directory: a worker thread waits
 * for a request file, reads the document, subscription code and processing mode from it, checks
 * the subscription and registers the terminal through the integration client, then writes a
 * success or error response file. awaitActive blocks its caller on a latch until that thread
 * stops. The thread keeps looping, writing an error response and waiting for a fresh request file,
 * until an activation succeeds or an IO error or interrupt ends it. The request file is deleted
 * after every read, so each pass needs a new one.
 */
package dalbetor.client.graphic;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import lib.VBIMain;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dalbetor.client.active.ActiveClientIntegration;
import dalbetor.client.active.ActiveDataIntegration;
import dalbetor.client.active.ActiveResponse;
import dalbetor.client.active.IActiveTerminalIntegration;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.DalbeTorUtil;

public class ClientBackgroundActivePdv {

    protected static final Logger LOGGER = LoggerFactory.getLogger(ClientBackgroundActivePdv.class);
    IActiveTerminalIntegration activeClient;
    /**
     * Set by the worker thread only on success and read by awaitActive after the latch opens; the
     * latch's countDown and await order that write before the read. If the thread ends without
     * success, the field keeps its earlier value, null on a fresh instance.
     */
    ActiveDataIntegration activeDataIntegration;

    public ClientBackgroundActivePdv(ActiveClientIntegration activeClient) {
        this.activeClient = activeClient;
    }

    public ActiveDataIntegration awaitActive() throws InterruptedException {
        // One count, released in the finally block, so the caller wakes on success as well as
        // after an IOException or InterruptedException.
        CountDownLatch latch = new CountDownLatch(1);
        new Thread(() -> {
            try {
                boolean readFile;
                do {
                    // Reset each pass; only a successful activation clears it and ends the loop.
                    readFile = true;
                    // Blocks, polling once a second, until an external writer creates the request
                    // file.
                    final FileIntegration request = FileRequest.readFromFile();
                    // Defaults for failures that set nothing else, such as verifyTerminal
                    // returning null because a request field is missing; this tag maps to status
                    // 04.
                    String mensagem = "Falha no processo de ativação";
                    String tagMensagem = "error_generic";
                    final String hostName = VBIMain.HOST_NAME;
                    final List<String> listMac = DalbeTorUtil.getPhysicalMacAddresses();
                    // Only the first physical MAC address is sent to the service and stored in the
                    // result.
                    final String hostMac = listMac.get(0);
                    boolean sucessoAtivacao = false;
                    // A mode that is not a key of MODO_PROCESSAMENTO skips both service calls and
                    // reports status 02.
                    if (DalbeTorClientUtil.MODO_PROCESSAMENTO.containsKey(request.getModoProcessamento())) {
                        ActiveResponse activeResponse = FileRequest.verifyTerminal(request, activeClient);
                        if (activeResponse != null) {
                            // Identifier and processing types both present mean the subscription
                            // was found; otherwise the service's own message and tag go to the
                            // error file.
                            if (activeResponse.getIdentifier() != null && activeResponse.getProcessingTypes() != null) {
                                // The subscription must allow the requested mode, else status 03
                                // is reported without registering.
                                if (activeResponse.getProcessingTypes().contains(request.getModoProcessamento())) {
                                    activeResponse = FileRequest.addTerminal(request.getDocumento(), request.getCodigoAssinatura(), request.getModoProcessamento(),
                                            hostName, hostMac, VBIMain.OS_NAME, VBIMain.ApplicationVersionGet().toString(), activeClient);
                                    // Registration counts as done only when merchant, store and
                                    // terminal are all returned.
                                    if (activeResponse.getMerchant() != null && activeResponse.getStore() != null && activeResponse.getTerminal() != null) {
                                        sucessoAtivacao = true;
                                    } else {
                                        mensagem = activeResponse.getMessage();
                                        tagMensagem = activeResponse.getTagMessage();
                                    }
                                } else {
                                    mensagem = "Modo de processamento não disponivel na configuração do terminal";
                                    tagMensagem = "invalid_configuration_mode_processing";
                                }
                            } else {
                                mensagem = activeResponse.getMessage();
                                tagMensagem = activeResponse.getTagMessage();
                            }
                        }
                        if (activeResponse != null && sucessoAtivacao) {
                            // The success file is written before the result object is built, so a
                            // write failure ends the thread with the field still unset.
                            FileResponse.writeMessageSucess(hostName, hostMac, activeResponse.getMerchant(), activeResponse.getStore(), activeResponse.getTerminal(), activeResponse.getMessage(), activeResponse.getTerminalId());
                            activeDataIntegration = new ActiveDataIntegration(activeResponse.getIdentifier(), activeResponse.getMerchant(), activeResponse.getStore(), activeResponse.getTerminal(),
                                    request.getModoProcessamento(), activeResponse.isRequireActivation(), activeResponse.getMessage(), sucessoAtivacao);
                            activeDataIntegration.hostMac(hostMac);
                            readFile = false;
                        }
                    } else {
                        mensagem = "Modo de processamento inválido";
                        tagMensagem = "invalid_mode_processing";
                    }
                    // Every failed pass writes an error response and then loops back to wait for
                    // the next request file.
                    if (readFile) {
                        FileResponse.writeMessageError(mensagem, tagMensagem);
                    }
                } while (readFile);
            } catch (IOException | InterruptedException e) {
                LOGGER.error("Erro ao ler o arquivo: ", e);
            } finally {
                latch.countDown();
            }
        }).start();

        // No timeout: the caller waits for as long as no valid request arrives.
        latch.await();
        return activeDataIntegration;
    }

    public static class FileRequest {
        /**
         * Relative path, resolved against the process working directory; FileResponse uses the
         * same directory.
         */
        private static final String PATH = ".active/";
        private static final String FILE_NAME = "request.atv";

        public static FileIntegration readFromFile() throws IOException, InterruptedException {
            final File file = new File(PATH + FILE_NAME);
            final File directory = new File(PATH);
            // The directory is created so the external writer has somewhere to place the request.
            if (!directory.exists() && directory.mkdirs()) {
                LOGGER.info("diretorio {} criado", directory.getAbsolutePath());
            }
            // aguarda o arquivo de requisição ser criado
            while (!file.exists()) {
                // Waiting on the current thread's monitor for one second acts as a one-second
                // sleep; an interrupt propagates as InterruptedException.
                synchronized (Thread.currentThread()) {
                    Thread.currentThread().wait(TimeUnit.SECONDS.toMillis(1));
                }
            }
            LOGGER.info("iniciando leitura de arquivo de ativacao");
            // Parsed in Properties key=value format; a missing key yields null, which
            // verifyTerminal later rejects.
            final Properties request = new Properties();
            try (final BufferedReader reader = new BufferedReader(new FileReader(file))) {
                request.load(reader);
                final String documento = request.getProperty("documento");
                final String codigoAssinatura = request.getProperty("codigo_assinatura");
                final String modoProcessamento = request.getProperty("modo_processamento");

                return new FileIntegration(documento, codigoAssinatura, modoProcessamento);
            } finally {
                // Deleted in finally even if parsing fails, so the same request is never read
                // twice; the delete result is only logged.
                LOGGER.info("leitura finalizada {}", file.delete());
            }
        }

        /**
         * Returns null when any of the three fields is missing. The document is stripped of
         * everything but ASCII letters, digits and spaces before the lookup, e.g.
         * "12.345.678/0001-90" becomes "12345678000190".
         */
        public static ActiveResponse verifyTerminal(FileIntegration request, IActiveTerminalIntegration activeClient) {
            if (request.getDocumento() != null && request.getCodigoAssinatura() != null && request.getModoProcessamento() != null) {
                final String documento = request.getDocumento().replaceAll("[^0-9A-Za-z ]", "");

                return activeClient.getTerminalSubscription(documento, request.getCodigoAssinatura());
            }

            return null;
        }

        public static ActiveResponse addTerminal(String documento, String codigoAssinatura, String modoProcessamento,
                                                  String hostName, String hostMac, String osName, String versaoAplicacao,
                                                  IActiveTerminalIntegration activeClient) {

            // Device type is always "PDV", and the mode is passed after it, not in this method's
            // parameter order.
            return activeClient.postActiveTerminal(documento, codigoAssinatura, hostName, hostMac, osName, "PDV", modoProcessamento, versaoAplicacao);
        }
    }

    public static class FileResponse {
        private static final String PATH = ".active/";
        private static final String FILE_NAME = "response.atv";

        /**
         * Maps the tag to a status code, default 1 for unknown or null tags:
         * "no_license_available" gives 7, written as "07". Properties rejects null values, so a
         * null message throws NullPointerException before anything is written.
         */
        public static void writeMessageError(String message, String tag) throws IOException {
            final Properties response = new Properties();
            int codigoMensagem = 1;

            response.put("mensagem", message);
            // A null tag, possible when the service response has none, keeps status 01.
            switch (tag == null ? "" : tag) {
                case "invalid_mode_processing": codigoMensagem = 2; break;
                case "invalid_configuration_mode_processing": codigoMensagem = 3; break;
                case "error_generic": codigoMensagem = 4; break;
                case "company_not_found": codigoMensagem = 5; break;
                case "terminal_activation": codigoMensagem = 6; break;
                case "no_license_available" : codigoMensagem = 7; break;
                case "host_and_mac_already_used" : codigoMensagem = 8; break;
                case "subscription_not_found" :  codigoMensagem = 9; break;
            }

            // Zero-padded to two digits, e.g. 3 becomes "03".
            response.put("status", String.format("%02d", codigoMensagem));

            final StringBuilder messageResponse = new StringBuilder();
            // Lines are built by hand rather than with Properties.store, so values are not escaped
            // and no timestamp comment is added; key order follows Hashtable iteration, not
            // insertion order.
            response.forEach((key, value) -> messageResponse.append(key).append("=").append(value).append("\n"));

            writeToFile(messageResponse.toString());
        }

        public static void writeMessageSucess(String hostName, String hostMac, String merchant, String store, String terminal, String message, String terminalId) throws IOException {
            // Every value must be non-null under the same Properties rule; "00" is the only
            // success status, apart from the 01 to 09 error codes.
            final Properties response = new Properties();
            response.put("hostname", hostName);
            response.put("mac_address", hostMac);
            response.put("estabelecimento", merchant);
            response.put("loja", store);
            response.put("terminal", terminal);
            response.put("terminal_id", terminalId);
            response.put("mensagem", message);
            response.put("status", "00");

            final StringBuilder messageResponse = new StringBuilder();
            response.forEach((key, value) -> messageResponse.append(key).append("=").append(value).append("\n"));

            writeToFile(messageResponse.toString());
        }

        /**
         * FileWriter without append replaces any previous response file.
         */
        public static void writeToFile(String response) throws IOException {
            final File directory = new File(PATH);
            if (!directory.exists() && directory.mkdirs()) {
                LOGGER.info("diretorio {} criado", directory.getAbsolutePath());
            }

            final File file = new File(PATH + FILE_NAME);
            try (final BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
                writer.write(response);
            }
        }
    }

    /**
     * Immutable holder of the three request values; any of them may be null when its key was
     * absent.
     */
    public static class FileIntegration {
        private final String documento;
        private final String codigoAssinatura;

        private final String modoProcessamento;

        public FileIntegration(String documento, String codigoAssinatura, String modoProcessamento) {
            this.documento = documento;
            this.codigoAssinatura = codigoAssinatura;
            this.modoProcessamento = modoProcessamento;
        }

        public String getDocumento() {
            return documento;
        }

        public String getCodigoAssinatura() {
            return codigoAssinatura;
        }

        public String getModoProcessamento() {
            return modoProcessamento;
        }
    }
}

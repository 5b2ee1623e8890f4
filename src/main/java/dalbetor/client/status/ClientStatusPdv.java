/*
 * Starts a background thread that answers status queries exchanged through files in a ".status/"
 * directory under the working directory. Each pass blocks until "request.sts" appears, loads it as
 * properties, deletes it and turns its "comando" value into a Command. The thread then writes
 * "response.sts" as key=value lines: either the full terminal details or only the status string.
 * statusObter computes the status with a fixed precedence. Any exception in a pass is logged, and
 * the loop goes back to waiting for the next request.
 */
package dalbetor.client.status;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dalbetor.client.graphic.IVSPagueClient;
import dalbetor.structure.DalbeTorConfiguracaoData;

public class ClientStatusPdv {

    /**
     * The request's "comando" value is upper-cased before Command.valueOf, so "status" and
     * "Status" both map to STATUS.
     */
    public enum Command {
        TODOS, STATUS
    }

    protected final static Logger LOGGER = LoggerFactory.getLogger(ClientStatusPdv.class);

    public static void loadStatusPdv(IVSPagueClient client, String clientVersao) {
        Thread threadStatusPdv = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // This call blocks, polling once a second, until a request file exists.
                    FileIntegration request = FileRequest.readFromFile();
                    // A request without "comando", or with TODOS, gets the full terminal details
                    // when the transaction manager, its server link and its datastore all exist,
                    // and otherwise the status alone.
                    if (request.getCommand() == null || request.getCommand() == Command.TODOS) {
                        String status = statusObter(client);
                        // These checks come before DatastoreGet() so the configuration lookup is
                        // reached only when the whole chain is present.
                        if (client.getTransactionManager() != null && client.getTransactionManager().io_client_to_server != null && client.getTransactionManager().DatastoreGet() != null) {
                            DalbeTorConfiguracaoData dalbeTorConfiguracaoData = client.getTransactionManager().DatastoreGet().ConfiguracaoDataGet();
                            FileResponse.writeAllInformartions(client.getEstabelecimento(), client.getLoja(),
                                    client.getTerminal(),
                                    dalbeTorConfiguracaoData.io_cfg_loja.getCnpjCpf(),
                                    clientVersao, client.getProcessingMode(), status);
                        } else {
                            FileResponse.writeStatus(status);
                        }
                    } else if (Command.STATUS.name().equalsIgnoreCase(request.getCommand().name())) {
                        FileResponse.writeStatus(statusObter(client));
                    }
                } catch (Exception exception) {
                    // This catch also takes the IllegalArgumentException from Command.valueOf for
                    // an unknown comando value. Because the request file is already deleted in
                    // readFromFile's finally block, that request is not read again.
                    LOGGER.error("erro ao abrir o arquivo de {}", "request.sts", exception);
                }
            }
        }, client.getClientId() + ".ThreadStatusPdv");
        threadStatusPdv.start();
    }

    /**
     * Precedence is processing, then active, then waiting. For example, an active client with a
     * transaction in progress reports EM_PROCESSAMENTO, and a client with no transaction manager
     * reports AGUARDANDO_ATIVACAO.
     */
    private static String statusObter(IVSPagueClient client) {
        if (client.getTransactionManager() != null) {
            // This reads io_client_to_server only when it exists, like the guard in the
            // full-details branch.
            if (client.getTransactionManager().isProcessingTransaction() || (client.getTransactionManager().io_client_to_server != null && client.getTransactionManager().io_client_to_server.isAtivacaoProcessar())) {
                return "EM_PROCESSAMENTO";
            }
            if (client.isActive()) {
                return "ATIVO";
            }
        }
        return "AGUARDANDO_ATIVACAO";
    }

    public static class FileResponse {

        /**
         * This path is relative, so it resolves against the process's working directory.
         */
        private static final String PATH = ".status/";
        private static final String FILE_NAME = "response.sts";

        /**
         * The result of mkdirs is only logged. If the directory cannot be created, the FileWriter
         * below fails with an IOException.
         */
        public static void writeToFile(String content) throws IOException {
            File diretorio = new File(PATH);
            if (!diretorio.exists()) {
                if (diretorio.mkdirs()) {
                    LOGGER.info("diretorio {} criado", diretorio.getAbsolutePath());
                }
            }
            File file = new File(PATH + FILE_NAME);
            // FileWriter opens without append, so each response replaces the previous file's
            // content.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
                writer.write(content);
            }
        }

        public static void writeAllInformartions(String estabelecimento, String loja, String terminal,
                                                 String documento, String versaoClient, String modoProcessamento, String status) throws IOException {
            // LinkedHashMap keeps insertion order, so the lines appear in this fixed order.
            // StringBuilder.append writes a null value as the text "null".
            Map<String, String> response = new LinkedHashMap<>();
            response.put("estabelecimento", estabelecimento);
            response.put("loja", loja);
            response.put("terminal", terminal);
            response.put("documento", documento);
            response.put("tef_versao", versaoClient);
            response.put("modo_processamento", modoProcessamento);
            response.put("status", status);
            StringBuilder messageResponse = new StringBuilder();
            response.forEach((key, value) -> messageResponse.append(key).append("=").append(value).append("\n"));
            writeToFile(messageResponse.toString());
        }

        /**
         * This writes a single line such as "status=ATIVO".
         */
        public static void writeStatus(String status) throws IOException {
            Map<String, String> response = new LinkedHashMap<>();
            response.put("status", status);
            StringBuilder messageResponse = new StringBuilder();
            response.forEach((key, value) -> messageResponse.append(key).append("=").append(value).append("\n"));
            writeToFile(messageResponse.toString());
        }

    }

    public static class FileRequest {

        private static final String PATH = ".status/";
        private static final String FILE_NAME = "request.sts";

        public static FileIntegration readFromFile() throws IOException, InterruptedException {
            File file = new File(PATH + FILE_NAME);
            File diretorio = new File(PATH);
            if (!diretorio.exists()) {
                if (diretorio.mkdirs()) {
                    LOGGER.info("diretorio {} criado", diretorio.getAbsolutePath());
                }
            }
            // Polls once per second until a request file appears
            for (; ; ) {
                if (file.exists()) {
                    break;
                } else {
                    // Object.wait requires holding the monitor of the object it is called on, so
                    // this block locks the current thread object. The timed wait then acts as a
                    // one-second pause.
                    synchronized (Thread.currentThread()) {
                        Thread.currentThread().wait(TimeUnit.SECONDS.toMillis(1));
                    }
                }
            }
            LOGGER.debug("iniciando leitura de arquivo de status de pdv");
            Properties request = new Properties();
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                request.load(reader);
                String comando = request.getProperty("comando");
                String aplicacao = request.getProperty("aplicacao");
                if (comando != null) {
                    return new FileIntegration(Command.valueOf(comando.toUpperCase()), aplicacao);
                }
                return new FileIntegration(null, aplicacao);
            } finally {
                try {
                    LOGGER.debug("arquivo deletado {}", file.delete());
                } catch (Exception ex) {
                    LOGGER.error("erro ao deletar arquivo de status de pdv", ex);
                }
            }
        }
    }

    /**
     * This class is an immutable pair holding the parsed command, which may be null, and the
     * optional "aplicacao" value.
     */
    public static class FileIntegration {
        private final String aplicacao;
        private final Command comando;

        public FileIntegration(Command comando, String aplicacao) {
            this.comando = comando;
            this.aplicacao = aplicacao;
        }

        public Command getCommand() {
            return comando;
        }

        public String getAplicacao() {
            return aplicacao;
        }
    }
}

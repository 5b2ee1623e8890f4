/*
 * Serves one accepted client socket. run tunes the socket and completes a TLS handshake when the
 * socket is an SSLSocket. It then probes the first bytes to confirm the peer is still there, wraps
 * the socket, and builds a client application from the main program's arguments. The resulting
 * instance is registered in a shared map under a generated id. Probe bytes that are not a numeric
 * header are held for a single read through getReadTemporary. Through callback, the instance is
 * later removed from the map, finalized and its fields nulled by reflection.
 */
package dalbetor.client;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;

import lib.type.VeSDecimal;
import lib.type.VeSInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dalbetor.client.graphic.VSPagueClient;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.interaction.VSPagueClientToServerMain;

public class VSPagueClientMainInstance implements Runnable, InstanceCallback {

    private static final Logger LOGGER = LoggerFactory.getLogger(VSPagueClientMainInstance.class);
    private final Socket socket;
    private static Integer requestCount = 0;
    /**
     * The id is "vspg-id-" followed by the last 8 characters of a random 36-character UUID string
     * (substring from index 28), for example "vspg-id-" plus "1a2b3c4d".
     */
    private final String instanceId = new StringBuilder("vspg-id-").append(java.util.UUID.randomUUID().toString().substring(28)).toString();
    /**
     * Number of bytes the probe in connectionBreakedValidate tries to read before the connection
     * wrapper takes over the stream.
     */
    private static final int SIZE_HEADER = 4;
    /**
     * Set only when the probed bytes are not numeric, and cleared by the first getReadTemporary
     * call that finds it set.
     */
    private ByteBuffer byteBufferTemporary;

    /* Instancias */
    public static final Map<String, DalbeTorClient> INSTANCES = new ConcurrentHashMap<>();

    private static int defaultLayoutConf;
    /*
     * Configuracao de conexoes para todas as instancias
     */
    private static lib.comm.structure.VeSCommSocketConfiguration CONFIGURATION_SOCKET;

    static {
        // A failure building the default configuration becomes a RuntimeException, which makes
        // loading this class fail.
        try {
            CONFIGURATION_SOCKET = new lib.comm.structure.VeSCommSocketConfiguration();
            // This idle limit is cloned into each connection wrapper and copied into each outgoing
            // server configuration.
            CONFIGURATION_SOCKET.in_break_idle_time = 180; //sem comunicacao por 180s (3 minutos)
        } catch (lib.xml.VBIXmlException ex) {
            throw new RuntimeException(new StringBuilder("Problema ao criar a configuracao padrao para instancias automaticas: ").append(lib.type.VeSException.MessageGet(ex)).toString());
        }
    }

    VSPagueClientMainInstance(Socket socket) {
        if (socket != null) {
            this.socket = socket;
        } else {
            this.socket = null;
        }
    }

    @Override
    public void run() {
        try {
            socket.setKeepAlive(true);
            socket.setTrafficClass(0x08);
            socket.setTcpNoDelay(true);
            socket.setReuseAddress(true);
            // Linger on with zero timeout makes close reset the connection at once instead of
            // waiting for unsent data.
            socket.setSoLinger(true, 0);
            // Bounds the probe read to 3 seconds. A silent peer is then treated as broken and the
            // socket is closed.
            socket.setSoTimeout(3000);

            if (socket instanceof SSLSocket) {
                final SSLSocket lo_socket_ssl = (SSLSocket) socket;
                // Only TLS 1.1 and 1.2 are offered. A failed handshake surfaces as
                // SSLHandshakeException and closes the socket without logging.
                lo_socket_ssl.setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
                lo_socket_ssl.startHandshake();
            }
            // The probe must run before the wrapper is built because it consumes up to SIZE_HEADER
            // bytes from the input stream.
            boolean isError = connectionBreakedValidate(socket);
            if (!isError) {

                final VeSDecimal[] ln_memory = lib.VeSUtil.MemoryJavaVerify();
                // Logs entries 1 and 2 of the memory result multiplied by 1024, entry 3 as a
                // percentage, and the static request counter.
                LOGGER.info(new StringBuilder("Memory/Request=").append(ln_memory[1].intValue() * 1024).append("|").append(ln_memory[2].intValue() * 1024).append("|").append(ln_memory[3]).append("%|").append(requestCount).toString());

                // Each connection gets a clone, so changes made by one wrapper do not reach the
                // shared default configuration.
                VSCommSocket lo_comm = new VSCommSocket(this.socket, CONFIGURATION_SOCKET.clone());
                lo_comm.Connect(null, 50);

                final VSPagueClientCommandLine lo_command_line = new VSPagueClientCommandLine(VSPagueClientMain.ARGUMENTS);
                /* Recupera os argumentos padrao para envio ao Servidor X$Pague */
                String[] ls_arguments = new String[]{
                        lo_command_line.ServerHostArgumentGet()
                        , lo_command_line.ValueGet(lo_command_line.ServerHostArgumentGet())
                        , lo_command_line.ServerDefaultPortArgumentGet()
                        , lo_command_line.ValueGet(lo_command_line.ServerDefaultPortArgumentGet())
                        , lo_command_line.EstabelecimentoLojaTerminal()};
                // Holds just five entries: the host flag and value, the port flag and value, and
                // the establishment/store/terminal value.
                VSPagueClientCommandLine lo_command_instance = new VSPagueClientCommandLine(ls_arguments);

                final VSPagueClient lo_client = new VSPagueClient(this.instanceId, "V$PagueClient", lo_command_instance.ArgumentsGet(), lo_command_instance, VSPagueClientToServerMain.class);

                // This second configuration describes the outgoing server link. Host and port come
                // from the main arguments, and SSL is required with self-signed certificates
                // refused.
                final lib.comm.structure.VeSCommSocketConfiguration lo_cfg_instance = new lib.comm.structure.VeSCommSocketConfiguration();
                lo_cfg_instance.is_host = lo_command_line.ValueGet(lo_command_line.ServerHostArgumentGet());
                lo_cfg_instance.in_port = new VeSInteger(lo_command_line.ValueGet(lo_command_line.ServerDefaultPortArgumentGet()));

                lo_cfg_instance.in_mode = new VeSInteger(0L);
                lo_cfg_instance.in_break_idle_time = CONFIGURATION_SOCKET.in_break_idle_time;
                lo_cfg_instance.in_reconnect_automatic_delay = null;

                lo_cfg_instance.ib_secure_socket_layer = true;
                lo_cfg_instance.ib_certificate_self_signed = false;

                // Trace is enabled only when the main program's arguments contain the trace flag.
                lo_cfg_instance.ib_trace = lo_command_line.ArgumentExists(lo_command_instance.ServerTraceArgumentGet());
                lo_cfg_instance.in_reconnect_wait_time = 10000L;

                DalbeTorClient lo_instance = null;
                // If AplicacaoInstanciar throws, nothing is registered and the outer catch closes
                // the socket. Only a non-null instance is put in the map.
                try {
                    lo_instance = lo_client.AplicacaoInstanciar(lo_comm, lo_cfg_instance, this);
                } finally {
                    if (lo_instance != null) {
                        /* Registra a instancia */
                        INSTANCES.put(instanceId, lo_instance);
                    }
                }
            } else {
                this.disconnect(socket);
            }
        } catch (SSLHandshakeException | SocketTimeoutException e) {
            this.disconnect(socket);
        } catch (Throwable e) {
            this.disconnect(socket);
            LOGGER.debug("Erro ao instanciar: {}", e.getMessage());
        }
    }

    //CASO ACONTEÇA ERRO DE CONEXÃO SOCKET, DEVE DISCONECTAR
    private void disconnect(final Socket socket) {
        // Errors while closing are swallowed so that disconnect never throws out of run's catch
        // blocks.
        try {
            socket.close();
        } catch (final Throwable e) {}
    }

    //TESTE JDK BUG DE  FIN WAIT
    private boolean connectionBreakedValidate(final Socket socket) throws IOException {
        // Returns true when the single read yields no bytes or times out. One read may return
        // fewer than SIZE_HEADER bytes.
        final InputStream in = socket.getInputStream();
        boolean connectionBreaked = true;
        int sizeRead = 0;
        byte[] bytesLidos = new byte[SIZE_HEADER];
        try {
            sizeRead = in.read(bytesLidos);
            if (sizeRead > 0) {
                connectionBreaked = false;
                // For example, "0042" parses as a number and is discarded as a length header,
                // while text such as "ABCD" is kept for the reader.
                boolean isSize = isNumber(bytesLidos);
                /**
                 * SE FOR VALIDO DEVE DESCARTAR, PORQUE TEM LENGTH NO INICIO DOS DADOS
                 * CASO NAO SEJA, LIBERAR PARA LEITURA
                 */
                if (!isSize) {
                    byteBufferTemporary = ByteBuffer.allocate(bytesLidos.length);
                    byteBufferTemporary.put(bytesLidos);
                    byteBufferTemporary.flip();
                }
            }
        } catch (final SocketTimeoutException ex) {
            // A timeout leaves connectionBreaked true. Other exceptions are logged and rethrown to
            // run, whose Throwable handler closes the socket.
            LOGGER.error("socket timeout exception");
        } catch (final Exception ex) {
            LOGGER.error("erro", ex);
            throw ex;
        }

        return connectionBreaked;
    }

    /**
     * Implementacao de socket.
     *
     */
    private final class VSCommSocket extends lib.comm.VeSCommSocket {

        /**
         * Construtor para uma conexao.
         *
         * @param ao_socket Instancia do Socket
         * @param ao_configuration Configuracao de conexao socket
         */
        public VSCommSocket(final Socket ao_socket, final lib.comm.structure.VeSCommSocketConfiguration ao_configuration) {
            // The library constructor takes an array of configurations, so the single
            // configuration is wrapped in a one-element array.
            super(new lib.comm.structure.VeSCommSocketConfiguration[]{ao_configuration}, ao_socket);
        }

        /**
         * Desconecta.
         *
         * @param ao_connection Conexao para ser desconectados todos os Sockets
         */
        @Override
        protected void Disconnect(final lib.comm.VeSComm.VeSCommConnection ao_connection) {
            // DisconnectAll runs even when the base Disconnect throws, so every connection of this
            // wrapper ends together.
            try {
                super.Disconnect(ao_connection);
            } finally {
                /* Finalizar a execucao do instance */
                this.DisconnectAll();
            }
        }
    }

    /**
     * Finaliza o client.
     */
    private void cleanInstance() {
        // Removing first means a repeated callback finds no entry and only logs an error.
        final DalbeTorClient lo_client = INSTANCES.remove(instanceId);
        LOGGER.info("INSTANCES {}", INSTANCES.size());
        LOGGER.info("lo_client {} {}", lo_client, instanceId);
        try {
            if (lo_client != null) {
                try {
                    lo_client.io_transaction_manager.Finalize();
                } finally {
                    // Fields are nulled even when Finalize throws. Any exception is then logged by
                    // the outer catch.
                    this.AllObjectsReflectionNull(lo_client);
                }
            } else {
                LOGGER.error(new StringBuilder("Instancia nao encontrada na lista: ").append(instanceId).toString());
            }
        } catch (Throwable ex) {
            LOGGER.error(ex.getMessage(), ex);
        } finally {
            // Memory is logged whether or not cleanup succeeded.
            final VeSDecimal[] ln_memory = lib.VeSUtil.MemoryJavaVerify();
            LOGGER.info(new StringBuilder("Memory=").append(ln_memory[1].intValue() * 1024).append("|").append(ln_memory[2].intValue() * 1024).append("|").append(ln_memory[3]).append("%").toString());
        }
    }

    /**
     *
     * @param <a_object_param>
     * @param ao_object Objeto para ser removida referencia em todos os campos,
     * inclusive dos objetos aninhados
     */
    private final <a_object_param> void AllObjectsReflectionNull(final a_object_param ao_object) {
        // Collects the public fields of the runtime class, including inherited public ones, plus
        // every declared field of its direct superclass.
        final List<Field> lo_lst_fields = new java.util.ArrayList<>();
        /* Carrega todos os campos da classe */
        lo_lst_fields.addAll(Arrays.asList(ao_object.getClass().getFields()));
        lo_lst_fields.addAll(Arrays.asList(ao_object.getClass().getSuperclass().getDeclaredFields()));
        for (final Field lo_field : lo_lst_fields) {
            // Access is forced first so that private superclass fields can be read and written.
            lo_field.setAccessible(true);
            if (!Modifier.isStatic(lo_field.getModifiers()) && !Modifier.isFinal(lo_field.getModifiers())) {
                final Class lo_class = lo_field.getType();
                try {
                    Object lo_value = lo_field.get(ao_object);
                    // Primitive fields are skipped because setting them to null would throw
                    // IllegalArgumentException. Each reference is nulled before recursing into its
                    // old value, so a reference cycle meets a null field and stops.
                    if (lo_value != null && !lo_class.isPrimitive()) {
                        lo_field.set(ao_object, null);
                        this.AllObjectsReflectionNull(lo_value);
                        lo_value = lo_field.get(ao_object);
                    }
                } catch (IllegalArgumentException ex) {
                    // A failing field is logged and the loop continues with the remaining fields.
                    LOGGER.info(new StringBuilder("1. Problema no campo ").append(lo_field.getName()).append(": ").append(lib.type.VeSException.MessageGet(ex)).toString());
                } catch (IllegalAccessException ex) {
                    LOGGER.info(new StringBuilder("2. Problema no campo ").append(lo_field.getName()).append(": ").append(lib.type.VeSException.MessageGet(ex)).toString());
                } catch (Throwable e) {
                    LOGGER.info(new StringBuilder("3. Problema no campo ").append(lo_field.getName()).append(": ").append(lib.type.VeSException.MessageGet(e)).toString());
                }
            }
        }
    }

    /**
     * Decodes the bytes with the platform default charset. Returns true only when the whole text
     * parses as an int, signs included.
     */
    private boolean isNumber(final byte[] number) {
        try {
            Integer.parseInt(new String(number));
        } catch (final NumberFormatException e) {
            return false;
        }
        return true;
    }

    @Override
    public void callback() {
        cleanInstance();
    }

    @Override
    public byte[] getReadTemporary() {
        // Returns an empty array when no probe bytes were held. Otherwise it copies them once and
        // drops the buffer, so a second call returns empty.
        if (byteBufferTemporary == null) {
            return new byte[0];
        } else {
            final byte[] temporary = new byte[byteBufferTemporary.array().length];
            byteBufferTemporary.get(temporary);
            byteBufferTemporary = null;
            return temporary;
        }
    }

    /**
     * Returns 0 until a value is set.
     */
    public static Integer getDefaultLayoutConf() {
        return defaultLayoutConf;
    }

    /**
     * Passing null throws NullPointerException when it is unboxed into the static int.
     */
    public static void setDefaultLayoutConf(Integer defaultLayoutConf) {
        VSPagueClientMainInstance.defaultLayoutConf = defaultLayoutConf;
    }

    /**
     * Id da pseudo instancia. O fato de ser artificial deve se ao fato de que
     * multiplos terminais podem ser alocados em uma unica instancia cliente.
     *
     * @return instanceId
     */
    public String getInstanceId() {
        return instanceId;
    }
}

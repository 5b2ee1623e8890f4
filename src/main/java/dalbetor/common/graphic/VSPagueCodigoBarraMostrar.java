/*
 * Shows a payment QR code and runs a given method while the customer reads it. The constructor
 * stores the total wait in seconds and, only when DalbeTorClient.VISIBLE is set, creates the
 * progress window. Run first sends the image to a connected pinpad, whose errors are only logged.
 * In headless mode it then passes the QR data to the automation client and checks the reply. In
 * visible mode it starts a countdown thread that writes the remaining time into the window and
 * into contadorTimeout. Run then executes the method, either through the window or directly, and
 * stops the countdown.
 */
package dalbetor.common.graphic;

import image.VBIImage;

import java.time.Duration;

import lib.VeSUtil;
import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.graphic.window.VeSWindowProgress;
import lib.thread.VBIThread;
import lib.type.VeSInteger;
import lib.type.VeSMethod;
import lib.type.VeSNumber;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dalbetor.automation.DalbeTorClientToAutomation;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.client.lib.graphic.window.ClientWindowQrcodeProgress;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorClientException;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Exibe o QRCode de pagamento e aguarda a sua leitura.
 */
public final class VSPagueCodigoBarraMostrar {

  // LOG DA CLASSE
  private static final Logger LOGGER = LoggerFactory.getLogger( VSPagueCodigoBarraMostrar.class );

  /**
   * Janela de progresso do recebimento
   */
  private VeSWindowProgress io_window;

  /**
   * Thread de contagem
   */
  private VBIThread thdContadorTela;

  /**
   * Tempo restante da contagem, em milissegundos
   */
  private long contadorTimeout;

  /**
   * Tempo total para realizar leitura do QRCode
   */
  private int tempoTotal;

  /**
   * an_tempo is the total wait in seconds; when not VISIBLE, io_window stays null, so Cancel
   * returns false and all the work happens in the headless branches.
   */
  public VSPagueCodigoBarraMostrar( DalbeTorClientTransactionManager ao_transaction_manager, VeSInteger an_tempo, Boolean ab_cancell_transaction, VBIImage ao_qrcode_pinpad ) throws Exception {
    LOGGER.debug( "a" );

    this.tempoTotal = an_tempo.intValue();

    DalbeTorTransacao lo_transacao = ao_transaction_manager.TransactionGet();

    LOGGER.debug( "d" );

    if( DalbeTorClient.VISIBLE ) {
      io_window = new ClientWindowQrcodeProgress( "Pagamento com Carteira Digital", "Não feche esta janela!", ab_cancell_transaction, ao_qrcode_pinpad, lo_transacao.ih_codigo_barra, lo_transacao.in_codigo_barra, lo_transacao.is_codigo_barra );
      // Sets the question asked when the user tries to close the window; Run clears it with null
      // before cancelling the window once the method has finished.
      io_window.CloseQuestionSet( "Deseja encerrar esta operação de pagamento?" );
    }
  }// [F.I] - VSPagueCodigoBarraMostrar

  /***
   * Exibe o QRCode
   *
   * @param transactionManager Gerenciador de transações
   *
   * @param imagemQrcode Imagem QrCode a ser exibida
   *
   * @throws Exception Exceção genérica.
   */
  private void qrcodeExibir( DalbeTorClientTransactionManager transactionManager, VBIImage imagemQrcode ) throws Exception {

    // Enviar QR-Code
    VeSPinpadCompartilhado pinpad = transactionManager.io_client.PinpadGet();

    if( pinpad != null ) {
      // Sending to the pinpad is skipped when it is not connected or there is no image, and any
      // exception there is logged without stopping the payment.
      if( pinpad.Connected() && imagemQrcode != null ) {
        try {
          final String nomeMedia = pinpad.MultimidiaCarregarApresentar( imagemQrcode.toByteArray(), "   LER QRCODE   \r   NO TERMINAL  " );
          if( nomeMedia != null ) {
            pinpad.MultimidiaExcluir( nomeMedia );
          }
        }
        catch( final Exception ex ) {
          LOGGER.warn( "Erro de comunicacao com pinpad.", ex );
        }
      }
    }

    DalbeTorTransacao transacao = transactionManager.TransactionGet();

    LOGGER.debug( "d" );

    if( !DalbeTorClient.VISIBLE ) {
      LOGGER.debug( "r" );

      DalbeTorClientToAutomation sendAutomation = new DalbeTorClientToAutomation( "" );

      if( imagemQrcode == null ) {
        sendAutomation.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED;
        sendAutomation.automacao_coleta_mensagem = new String[]{ "SEM QRCODE PARA EXIBIÇÃO" };
      }
      else {
        sendAutomation.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION;
        // The type and message arrays are parallel: the label QRCODE as TXT, the image bytes as
        // hexadecimal text typed PNG, and the barcode text as TXT; when there is no barcode, both
        // third entries are null.
        sendAutomation.automacao_coleta_mensagem_tipo = new String[]{ "TXT", "PNG", transacao.is_codigo_barra == null ? null : "TXT" };
        sendAutomation.automacao_coleta_mensagem = new String[]{ "QRCODE", VeSUtil.ByteToHexa( imagemQrcode.toByteArray() ), transacao.is_codigo_barra == null ? null : transacao.is_codigo_barra };
      }

      // tempoTotal is in seconds and Send gets milliseconds, for example 120 becomes 120000.
      transactionManager.io_client_to_server.io_client_automation_interaction.Send( sendAutomation, tempoTotal * 1000, true, null );

      try {
        // A failed reply check is rethrown as a new DalbeTorClientException with code 30007, which
        // stops Run before the method is invoked.
        transactionManager.io_client_to_server.io_client_automation_interaction.RespostaAplicacaoComercialConsistir( sendAutomation.automacao_coleta_sequencial, DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION );
      }
      catch( DalbeTorClientException ae_exception ) {
        throw new DalbeTorClientException( "Transação interrompida inesperadamente.", 30007 );
      }

    }
    else {
      // In visible mode only the countdown starts here; the QR code was already given to the
      // window in the constructor.
      this.ThreadContadorTempoTela( new VeSInteger( tempoTotal ) );
    }

  }// [F.I] - qrcodeExibir


  /**
   * Cancelar transação.
   */
  public boolean Cancel() {
    LOGGER.debug( "a" );

    if( io_window != null ) {
      return io_window.Cancel();
    }

    return false;

  }// [F.F] - Cancel

  /**
   * Executar método
   */
  public final void Run( VeSMethod ao_metodo, DalbeTorClientTransactionManager transactionManager, VBIImage imagemQrCode ) throws VeSWindowProgress.VeSWindowProgressException, Exception {
    this.Run( ao_metodo, null, transactionManager, imagemQrCode );
  }// [F.F] - Run

  /**
   * Executar método
   */
  public final void Run( VeSMethod ao_metodo, Object[] ao_object, DalbeTorClientTransactionManager transactionManager, VBIImage imagemQrCode ) throws VeSWindowProgress.VeSWindowProgressException, Exception {
    // Runs before the method, so the pinpad display and the headless automation exchange finish,
    // or throw, before ao_metodo starts.
    qrcodeExibir( transactionManager, imagemQrCode );

    LOGGER.debug( "a" );

    if( DalbeTorClient.VISIBLE ) {
      try {
        // The method runs under the progress window; the close question is then cleared before the
        // window is cancelled.
        io_window.MethodExecute( ao_metodo, ao_object );
        io_window.CloseQuestionSet( null );
        io_window.Cancel();
      }
      catch( Exception ex ) {
        throw ex;
      }
      finally {
        // Stops the countdown whether the method returned or threw; the thread is null when the
        // time was zero or the countdown never started.
        if( thdContadorTela != null ) {
          thdContadorTela.Interrupt( null );
        }
      }
    }
    else {
      // In headless mode the method is invoked directly; ao_object is null when called through the
      // shorter overload.
      ao_metodo.Invoke( ao_object );
    }

    LOGGER.debug( "z" );

  }// [F.F] - Run

  /**
   * Contador de tempo em tela
   *
   * @param an_time_tempo tempo da contagem, em segundos
   */
  final private void ThreadContadorTempoTela( final VeSInteger an_time_tempo ) {
    // A time of zero starts no thread, so thdContadorTela stays null.
    if( an_time_tempo.compareTo( 0L ) != 0 ) {

      thdContadorTela = new VBIThread( "TimeQrCode", false, false, true, false, new Runnable() {
        @Override
        public void run() {
          OperatorTimerWait( io_window, an_time_tempo );
        }
      } );

      thdContadorTela.Start();

    }
  }// [F.I] - ThreadContadorTempoTela

  /**
   * Mostrando tempo para leitura do qrcode em tela
   *
   * @param ao_window janela onde o tempo é exibido
   * @param an_timer tempo da contagem, em segundos
   */
  final private void OperatorTimerWait( VeSWindowProgress ao_window, VeSInteger an_timer ) {

    try {
      LOGGER.debug( "Iniciando contagem do tempo.." );

      long ln_min;
      long ln_seg;
      long ln_time;

      // Counts from an_timer down to 0 inclusive, one second per step, stopping early on cancel or
      // interrupt; for example, 90 first shows [01:30] (toMinutes 1, remaining 30 seconds) and
      // last shows [00:00].
      for( ln_time = an_timer.intValue(); ln_time > -1 && !ao_window.Canceled() && !( Thread.currentThread().isInterrupted() ); ln_time-- ) {

        final Duration lo_tempo = Duration.ofSeconds( ln_time );

        ln_min = lo_tempo.toMinutes();
        ln_seg = lo_tempo.minusMinutes( ln_min ).getSeconds();

        // The remaining time of the current step in milliseconds, for example 90000 for 90
        // seconds; it is written by this thread and read through getContadorTimeout.
        contadorTimeout = lo_tempo.toMillis();

        ao_window.ProgressMessageSet( new StringBuilder().append( "Aguardando leitura do QRCode [" ).append( VeSNumber.format( ln_min, "00" ) ).append( ":" ).append( VeSNumber.format( ln_seg, "00" ) ).append( "]" ).toString() );

        // An interrupt during sleep throws InterruptedException, which jumps to the catch, so
        // Aguarde... is not shown in that case.
        Thread.sleep( 1000 );
      }

      // Reached after the count passes zero, or when the loop check sees a cancel or the interrupt
      // flag.
      ao_window.ProgressMessageSet( "Aguarde..." );

    }
    catch( Exception ex ) {
      LOGGER.debug( "Erro ao fazer contagem do tempo", ex );
    }

  }// [F.F] - OperatorTimerWait


  /**
   * Obtem contadorTimeout
   *
   * @return contadorTimeout
   */
  public long getContadorTimeout() {
    return contadorTimeout;
  }

  /**
   * Obtem tempo total
   *
   * @return tempoTotal
   */
  public int getTempoTotal() {
    return tempoTotal;
  }

}// [F.F] - VSPagueCodigoBarraMostrar

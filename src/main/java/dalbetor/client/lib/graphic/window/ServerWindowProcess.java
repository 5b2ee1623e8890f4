package dalbetor.client.lib.graphic.window;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

import lib.device.DeviceProgressCallback;
import lib.graphic.VeSButton;
import lib.graphic.VeSGui;
import lib.graphic.VeSLabel;
import lib.graphic.window.IWindowProgress;
import lib.graphic.window.VeSWindowProgress;

/**
 * Cria uma janela para Processamento de Informações
 */
public final class ServerWindowProcess extends VeSWindowProgress
{
    /**
     * Read by the inner Window constructor. It must therefore be assigned before createWindow is
     * called.
     */
    boolean imageShow;
    // ---------------------------------------------------------------------------------------------------
    /**
     * Cria a Janela de Processamento
     * @param message   Mensagem de Progresso
     * @param visible   Se falso, a janela não será imediatamente visível
     * @param imageShow Exibe a imagem de transação em andamento
     */
    public ServerWindowProcess(String message, boolean visible, boolean imageShow)
    {
        // The parent is built without creating this window. It is created below, after imageShow
        // is set, because the Window constructor reads that flag.
        super(null, null, message, false, visible);
        this.imageShow = imageShow;
        // No title, no main text, no cancel, and -1 so no progress bar, only the message and
        // optionally the image.
        this.setWindow(this.createWindow(null, null, message, false, visible, -1));
    }
    // ---------------------------------------------------------------------------------------------------
    private final String is_close_question = null;                                                          // Solicita Confirmação do Operador para Encerrar a Posição
    /**
     * Re-exports the Swing constant so callers can use it without importing WindowConstants.
     */
    public static final int DO_NOTHING_ON_CLOSE = WindowConstants.DO_NOTHING_ON_CLOSE;                      // Evento (DO_NOTHING_ON_CLOSE - Não faz nada ao fechar a Janela)
    // ...................................................................................................
    /** Exceção de cancelamento do processo */
    public static class VeSWindowProgressException extends DeviceProgressCallback.ProgressException
    {
        private static final long serialVersionUID = 3452125913737053675L;

        /**
         * Construtor Padrão
         */
        public VeSWindowProgressException()
        {
            // Default message for an operator cancellation.
            super("Processo cancelado pelo operador"); // Cancelando Processo Operador INTERNACIONALIZAR
        }
        /**
         * Atribui uma Mensagem Customizada
         * @param as_message Mensagem Customizada
         */
        public VeSWindowProgressException(String as_message)
        {
            super(as_message);
        }
    }
    // ---------------------------------------------------------------------------------------------------
    @Override
    protected IWindowProgress createWindow(String as_title, String as_process, String as_progress, boolean ab_cancel_allow, boolean ab_visible, int anBarMaximum)
    {
        // The bar maximum goes to the constructor and is applied again through ProgressBarSet,
        // which hides the bar for -1.
        final Window lo_window = new Window(as_title, as_process, as_progress, anBarMaximum);
        lo_window.ProgressBarSet(anBarMaximum);
        
        return lo_window;
    }
    // ---------------------------------------------------------------------------------------------------
    private final class Window extends VeSWindowResponse implements VeSGui, IWindowProgress
    {
        private static final long serialVersionUID = 5815633701493040296L;
        // ----------------------------------------------------------------------------------------------------
        private final Container io_ctn;
        /**
         * Start at 0 and are replaced with the real size in the constructor.
         */
        private int  in_width  = 0;
        private int  in_height = 0;
        /**
         * Screen size is read once. Resize centres against it.
         */
        private final Dimension io_dms_screen_size = Toolkit.getDefaultToolkit().getScreenSize();
        
        private final VeSLabel io_lbl_message_progress;
        private final VeSButton io_btn_cancelar;
        private JProgressBar io_pgb_progress = null;
        
        
        /**
         * Criando a Janela para Response (Executar processos Remotos)
         * @param as_title          Título da Janela
         * @param as_process        Processamento
         */
        private Window(String as_title, String as_process)
        {
            // Without detail text.
            this(as_title, as_process, null);
        }
        /**
         * Criando a Janela para Response (Executar processos Remotos)
         * @param as_title          Título da Janela
         * @param as_process        Processamento
         * @param as_progress       Detalhe da Etapa do Processo
         */
        private Window(String as_title, String as_process, String as_progress)
        {
            // A bar maximum of 0 makes the bar indeterminate once ProgressBarSet is called with
            // it.
            this(as_title, as_process, as_progress, 0);
        }
        private Window(String as_title, String as_process, String as_progress, int an_pgb_maximum)
        {
            super(as_title, ClientGui.dimensionServerWindowProgressDefault.width, ClientGui.dimensionServerWindowProgressDefault.height);
            
            // The logical size starts equal to the actual size from the default dimension.
            this.in_height = super.getHeight(); // FIXAR TAMANHO DA JANELA
            this.in_width = super.getWidth();
            
            this.io_ctn = this.getContentPane();
                       
            // The main message label is local, so its text is fixed once the constructor ends.
            // Only the secondary label is exposed by getLabelMessageProgress.
            final VeSLabel io_lbl_message_process = new VeSLabel(20, 10, this.getWidth()-30, 30, JLabel.CENTER, JLabel.CENTER, null, ClientGui.fontServerWindowProgress1tTextDefaul, "");                                                                                         // Label de Progresso (Esta é a Mensagem Principal, normalmente o Progresso)
            // Secondary band, 50 pixels tall, starting 10 pixels below the main band's bottom.
            this.io_lbl_message_progress = new VeSLabel(20, 50, this.getWidth()-30, 50, JLabel.CENTER, JLabel.CENTER, null, ClientGui.fontServerWindowProgress2TextDefault, "");                                    // Label de Progresso (Esta é a Mensagem Secundário, normalmente Apoio ao Progresso)
            // Fixed 200 by 40 button, centred, at y 130. Clicking it runs the cancel path.
            this.io_btn_cancelar = new VeSButton((this.getWidth() - 200)/2, 130, 200, 40, ClientGui.fontButtonDefault, "Cancelar", 'C', null, (ae) -> this.setUnvisible()); // Criar o botão Cancelar
            
            this.setResizable(false);
            // Null layout: all bounds are absolute, and nothing reflows on resize.
            this.io_ctn.setLayout(null);
            
            // Null texts keep the empty labels.
            if (as_process != null)
            {
                io_lbl_message_process.setText(as_process);                                // Atribui o texto no Label
            }
            if (as_progress != null)
            {
                this.io_lbl_message_progress.setText(as_progress);                                 // Atribui o texto no Label
            }
	    
	    
            this.io_pgb_progress = new JProgressBar();
            // Bar spans the width minus 30 pixels on each side, 60 tall, placed 120 pixels above
            // the window's bottom edge.
            this.io_pgb_progress.setBounds(30, this.getHeight() - 120, this.getWidth() - 60, 60);
            this.io_pgb_progress.setFont(ClientGui.fontButtonDefault);
            this.io_pgb_progress.setBackground(Color.GRAY);
            // Reads the outer imageShow, which the constructors set before createWindow.
            if(imageShow == true)
            {
            // Loaded from the classpath root. The image is placed at the top left as a 106-pixel
            // square.
            URL url = this.getClass().getResource("/images/transacao_andamento.png");
            ImageIcon imageIcon = new ImageIcon(url);
            JLabel io_lbl_image = new JLabel();
            io_lbl_image.setIcon(imageIcon);
            io_lbl_image.setBounds(10, 10, 106, 106);
            io_lbl_image.setHorizontalAlignment(JLabel.CENTER);
            io_lbl_image.setVerticalAlignment(JLabel.CENTER);
            
            // Added before the labels.
            this.io_ctn.add(io_lbl_image);
            }
            
            this.io_ctn.add(io_lbl_message_process);
            this.io_ctn.add(this.io_lbl_message_progress);
            this.io_ctn.add(this.io_pgb_progress);
            this.io_ctn.add(this.io_btn_cancelar);
            
            // Requests focus directly during construction, not through the event queue.
            this.requestFocus(); // Faz com que a janela ganhe o foco (Exibição)
        }
        // ...............................................................................................................................................................
        // ................................................................
        // Torna a janela invisível
        //
        private final void setUnvisible()
        {
            if 
            (is_close_question == null
            || VBIWindowMessage.Show(null, is_close_question, 0, new Object[]{VBIWindowMessage.YES_OPTION, VBIWindowMessage.NO_OPTION}, VBIWindowMessage.NO_OPTION) == VBIWindowMessage.YES_OPTION)
            {
                // The cancel flag is set before closing so that code observing the close sees the
                // cancellation.
                ServerWindowProcess.this.ib_cancel = true;
                ServerWindowProcess.this.WindowClose();
                
                // Only the worker thread gets an interrupt. Stopping depends on that thread
                // honouring it.
                if (ServerWindowProcess.this.io_thread != null)                          // Se a Thread foi enviada e está ainda "VIVA"
                    ServerWindowProcess.this.io_thread.interrupt();                             // Interrompe o Processamento
            }
        }
                   
        /**
         * Routes the window's close request by the configured close operation.
         */
        @Override
        protected final void Close()
        {
            final VeSGui lo_gui = this;
            
            switch (lo_gui.CloseOperationGet())
            {
                // DO_NOTHING and HIDE fall through to the parent's close handling. Any other
                // operation cancels the process.
                case WindowConstants.DO_NOTHING_ON_CLOSE:        // Do Nothing
                case WindowConstants.HIDE_ON_CLOSE:
                    super.Close();
                break;
                
                default:
                    this.setUnvisible();                        // Torna a Janela Invisível
            }
        }
        // ----------------------------------------------------------------------------------------------------
        public void ProgressBarSet(int an_bar_value)
        {
            this.io_pgb_progress.setVisible(an_bar_value != -1);                                    // A barra de progresso é visível somente se o valor for != -1
            if (this.io_pgb_progress.isVisible())                                                   // Se foi informada a barra de progresso
            {
                if (an_bar_value > 0)
                {
                    this.io_pgb_progress.setMaximum(an_bar_value);
                    this.io_pgb_progress.setStringPainted(true);
                }
                else
                    this.io_pgb_progress.setIndeterminate(true);
            }
            else
            {
                // With the bar hidden, the logical height drops by the 60-pixel bar plus 10, so 70
                // in total.
                this.in_height -= this.io_pgb_progress.getHeight() + 10;
                // The button moves to 80 pixels above the real window bottom. This is based on
                // getHeight(), not on the reduced logical height.
                this.io_btn_cancelar.setLocation(this.io_btn_cancelar.getX(), this.getHeight() - 80);
            }
        }
        // ----------------------------------------------------------------------------------------------------
        public VeSButton getButtonCancel()
        {
            return this.io_btn_cancelar;
        }
        // ----------------------------------------------------------------------------------------------------
        public void CancelAllowSet(boolean ab_cancel_allow)
        {
            this.io_btn_cancelar.setVisible(ab_cancel_allow);
            if (this.io_btn_cancelar.isVisible())
            {
                // When cancel is allowed, Enter presses Cancel and closing the window hides it.
                this.getRootPane().setDefaultButton(this.io_btn_cancelar);
                this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
            }
            else
            {
                // When cancel is not allowed, a detached default button keeps Enter from
                // cancelling, and the close button is ignored.
                this.getRootPane().setDefaultButton(new VeSButton(null));
                this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            }
        }
        // ---------------------------------------------------------------------------------------------------
        public VeSLabel getLabelMessageProgress()
        {
            return this.io_lbl_message_progress;
        }
        // ---------------------------------------------------------------------------------------------------
        public JProgressBar getProgressBar()
        {
            return this.io_pgb_progress;
        }
        // ---------------------------------------------------------------------------------------------------
        public int getHeigth()
        {
            return this.in_height;
        }
        // ---------------------------------------------------------------------------------------------------
        @Override
        public void setWidth(int width)
        {
            this.in_width = width;
        }
        // ---------------------------------------------------------------------------------------------------
        @Override
        public void setHeigth(int heigth)
        {
            this.in_height = heigth;
        }
        // ---------------------------------------------------------------------------------------------------
        @Override
        public Dimension getDimention()
        {
            return this.io_dms_screen_size;
        }
        // ---------------------------------------------------------------------------------------------------
        @Override
        public void toCenter()
        {
            this.ToCenter(); // Centraliza ao entrar em Execução
        }
        // ---------------------------------------------------------------------------------------------------
        
        /**
         * MANTENHA ASSIM PARA NÃO DAR ERRO(ESTÁ REFERENCIADO VIA CÓDIGO) 
         * @return 
         */
        public Container getContainer()
        {
            return this.io_ctn;
        }
        // ---------------------------------------------------------------------------------------------------

        
    }
    // ---------------------------------------------------------------------------------------------------
    /**
     * Cria a Janela de ShowMessage
     * @param as_title  Título da Barra de Progresso
     * @param as_process Texto do Processamento (SERÁ EXIBIDA PARA O OPERADOR/USUÁRIO)
     * @param ab_cancel_allow Se o Usuário pode Cancelar
     */
    public ServerWindowProcess( String as_title, String as_process, boolean ab_cancel_allow)
    {
        // No detail text, no image, no progress bar.
        this(as_title, as_process, null, ab_cancel_allow);
    }
    // ..................................................................................................
    /**
     * Cria a Janela de ShowMessage
     * @param as_title  Título da Barra de Progresso
     * @param as_process Texto do Processamento (SERÁ EXIBIDA PARA O OPERADOR/USUÁRIO)
     * @param ab_cancel_allow Se o Usuário pode Cancelar
     */
    public ServerWindowProcess( String as_title, String as_process, boolean ab_cancel_allow, boolean ab_visible)
    {
        // No detail text and no progress bar. The visibility is passed on.
        this(as_title, as_process, null, ab_cancel_allow, ab_visible);
    }
    // ..................................................................................................
    /**
     * Cria a Janela de ShowMessage
     * @param as_title        Título da Barra de Progresso
     * @param as_process      Texto do Processamento (SERÁ EXIBIDA PARA O OPERADOR/USUÁRIO)
     * @param as_progress     Informa a Mensagem Detalhada sobre o Progresso do Processamento (não permite atualizar após executar o Method)
     */
    public ServerWindowProcess( String as_title, String as_process, String as_progress)
    {
        // Cancel is allowed, and there is no progress bar.
        this(as_title, as_process, as_progress, true);
    }
    // ..................................................................................................
    /**
     * Cria a Janela de ShowMessage
     * @param as_title        Título da Barra de Progresso
     * @param as_progress     Informa a Mensagem Detalhada sobre o Progresso do Processamento (não permite atualizar após executar o Method)
     */
    public ServerWindowProcess( String as_title, String as_process, String as_progress, int an_bar_maximum)
    {
        // Cancel is allowed, and the window is visible with the given bar maximum.
        this(as_title, as_process, as_progress, true, an_bar_maximum);
    }
    // ..................................................................................................
    /**
     * Cria a Janela de ShowMessage
     * @param as_title        Título da Barra de Progresso
     * @param as_progress     Informa a Mensagem Detalhada sobre o Progresso do Processamento (não permite atualizar após executar o Method)
     * @param ab_cancel_allow Se o processo permite interrupção pelo operador
     */
    public ServerWindowProcess( String as_title, String as_process, String as_progress, boolean ab_cancel_allow)
    {
        // -1 means the window has no progress bar.
        this(as_title, as_process, as_progress, ab_cancel_allow, -1);
    }
    // ..................................................................................................
    /**
     * Cria a Janela de ShowMessage
     * @param as_title        Título da Barra de Progresso
     * @param as_progress     Informa a Mensagem Detalhada sobre o Progresso do Processamento (não permite atualizar após executar o Method)
     * @param ab_cancel_allow Se o processo permite interrupção pelo operador
     * @param an_bar_maximum  Valor Máximo Atribuído a Barra de Progresso (Se == -1 então não possui a Barra) (Se == 0 então o processamento é Indefinido)
     */
    public ServerWindowProcess( String as_title, String as_process, String as_progress, boolean ab_cancel_allow, int an_bar_maximum)
    {
        // Visible immediately.
        this(as_title, as_process, as_progress, ab_cancel_allow, true, an_bar_maximum);
    }
    // ..................................................................................................
    /**
     * Cria a Janela de ShowMessage
     * @param as_title            Título da Barra de Progresso
     * @param as_progress         Informa a Mensagem Detalhada sobre o Progresso do Processamento (não permite atualizar após executar o Method)
     * @param ab_cancel_allow     Se o processo permite interrupção pelo operador
     */
    public ServerWindowProcess( String as_title, String as_process, String as_progress, boolean ab_cancel_allow, boolean ab_visible)
    {
        // -1 means the window has no progress bar.
        this(as_title, as_process, as_progress, ab_cancel_allow, ab_visible, -1);
    }
    // ..................................................................................................
    /**
     * Cria a Janela de ShowMessage
     * @param as_title            Título da Janela de Progresso
     * @param as_process          Texto do Processamento (SERÁ EXIBIDA PARA O OPERADOR/USUÁRIO)
     * @param as_progress         Informa a Mensagem Detalhada sobre o Progresso do Processamento (não permite atualizar após executar o Method)
     * @param ab_cancel_allow     Se o processo permite interrupção pelo operador
     * @param an_bar_maximum      Valor Máximo Atribuído a Barra de Progresso (Se == -1 então não possui a Barra) (Se == 0 então o processamento é Indefinido)
     * @param ab_visible          Se falso, a janela não será imediatamente visível
     */
    public ServerWindowProcess( String as_title, String as_process, String as_progress, boolean ab_cancel_allow, boolean ab_visible, int an_bar_maximum)
    {
        // The parent receives the texts, but this window is created below by createWindow.
        super(as_title, as_process, as_progress, ab_cancel_allow, ab_visible);
        
        // Must be set before createWindow, because the Window constructor reads it. These
        // constructors never show the image.
        this.imageShow = false;
        this.setWindow(this.createWindow(as_title, as_process, as_progress, ab_cancel_allow, ab_visible, an_bar_maximum)); // Coloca a Janela Criada
    }
    // ---------------------------------------------------------------------------------------------------
    public void Resize( int an_width, int an_height )
    {
        if
        (
            this.getWindow() != null
        )
        {
            this.getWindow().setWidth(an_width);
            this.getWindow().setHeigth(an_height);
            this.getWindow().setBounds(((int)((this.getWindow().getDimention().getWidth()) - an_width  ) / 2), ((int)((this.getWindow().getDimention().getHeight()) - an_height) / 2), an_width, an_height);
        }
    }
    // ---------------------------------------------------------------------------------------------------
}

/*
 * Builds a Swing progress window that shows the operator a QR code, a numeric token and a
 * "Copia-e-cola" text while a transaction runs, with an optional Cancel button that stops the
 * background work. After the parent constructor returns, the outer constructor reads the window's
 * width and stacks the optional blocks downward from a running y cursor. The inner Window holds
 * the two message labels, a progress bar and the Cancel button. Cancelling by button, or by
 * closing the window when HIDE_ON_CLOSE is set, goes through setUnvisible. That method may ask the
 * operator through operatorQuestion before it sets the shared ib_cancel flag, closes the window
 * and interrupts io_thread. Resize centres the window on the screen size the Window captured when
 * it was built.
 */
package dalbetor.client.lib.graphic.window;

import image.VBIImage;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import lib.graphic.VeSButton;
import lib.graphic.VeSGui;
import lib.graphic.VeSLabel;
import lib.graphic.VeSPanel;
import lib.graphic.VeSTextArea;
import lib.graphic.window.IWindowProgress;
import lib.graphic.window.VeSWindowProgress;
import lib.type.VeSInteger;

/**
 * Final subclass whose createWindow override supplies the inner Window type and whose constructor
 * adds the QR content below the standard message area, starting at y = 220.
 */
public final class ClientWindowQrcodeProgress extends VeSWindowProgress
{
    // ---------------------------------------------------------------------------------------------------
    public ClientWindowQrcodeProgress(String as_title, String as_message_process, Boolean ab_cancel_allow, VBIImage aio_qrcode, String as_qrcode_image, VeSInteger aio_qrcode_number, String as_pix)
    {
        // Passes null progress text, visible = true and a bar maximum of -1.
        super(as_title, as_message_process, null, ab_cancel_allow, true, -1);                                // Não possui a barra de progresso
        
        // Read right after super returns, so the window must already exist here; this width sizes
        // and centres every block below.
        final int ln_width_janela = this.getWindow().getWidth();                                    // Largura da janela
        // Running y cursor: each block is placed at it and then moves it down by its own height
        // plus a 4 px gap, so an omitted block leaves no hole.
        int ln_top_qrcode_recue = 220;                                                              // Top do Objeto
        final int ln_qrcode_size_janela = 300;                                                      // Largura/Altura do Código de Barras
        
        // ------------------------------------------------------------------
        // Mensagem de Aviso
        //
        if (as_qrcode_image != null)                                                                // Se o Código de Barras gráfico foi informado
        {
            // Height of the warning line; it is also added to the QR panel height, giving 300 + 32
            // = 332.
            final int ln_text_height = 32;
            // Shown only when as_qrcode_image is non-null and spans the full window width at y =
            // 220; the picture itself is taken from aio_qrcode, scaled to 300 x 300 by
            // VBIImage.resize, with empty label text so only the icon shows.
            final VeSLabel lo_lbl_aviso = new VeSLabel(0, ln_top_qrcode_recue, ln_width_janela, ln_text_height, JLabel.CENTER, JLabel.TOP, null, "LEIA O QRCODE E AGUARDE O PROCESSAMENTO DA TRANSAÇÃO"); // INTERNACIONALIZAR
            lo_lbl_aviso.setHorizontalTextPosition(JLabel.CENTER);                                  // Centraliza no Horizontal
            lo_lbl_aviso.setVerticalTextPosition(JLabel.TOP);                                       // Texto no topo
            lo_lbl_aviso.setFont(ClientGui.fontWindowProcessar1LabelDefault);
            this.ComponentAdd(lo_lbl_aviso);
            
            // ------------------------------------------------------------------
            // Qrcode IMAGEM
            //
            ln_top_qrcode_recue += lo_lbl_aviso.getHeight() + 4; // RECUO
            //
            final VeSLabel lo_lbl_codigo_barras_imagem = new VeSLabel(0, 0, ln_qrcode_size_janela, ln_qrcode_size_janela + ln_text_height, JLabel.CENTER, JLabel.CENTER, VBIImage.resize(aio_qrcode, ln_qrcode_size_janela, ln_qrcode_size_janela), ""); // Imagem centralizada
            lo_lbl_codigo_barras_imagem.setFont(ClientGui.fontWindowProcessarComponentTextDefault);
            // 
            final VeSPanel lo_pnl_codigo_barras_imagem = new VeSPanel();
            // Centred horizontally at x = width/2 - 150, e.g. 730/2 - 150 = 215, and placed at y =
            // 220 + 32 + 4 = 256; at 332 px tall it moves the cursor to 256 + 336 = 592.
            lo_pnl_codigo_barras_imagem.setBounds((ln_width_janela / 2) - (ln_qrcode_size_janela / 2), ln_top_qrcode_recue, ln_qrcode_size_janela, ln_qrcode_size_janela  + ln_text_height); // Centralizado na janela
            lo_pnl_codigo_barras_imagem.setFont(ClientGui.fontWindowProcessarComponentTextDefault);
            lo_pnl_codigo_barras_imagem.add(lo_lbl_codigo_barras_imagem); 
            this.ComponentAdd(lo_pnl_codigo_barras_imagem);
            //
            ln_top_qrcode_recue += lo_pnl_codigo_barras_imagem.getHeight() + 4; // RECUO
        }
        
        // ------------------------------------------------------------------
        // TOKEN Númerico para Digitação
        //
        if (aio_qrcode_number != null)
        {
            // TITULO
            final VeSLabel lo_lbl_codigo_barra_numero = new VeSLabel("Token"); // INTERNACIONALIZAR
            // Token heading and field appear only when aio_qrcode_number is non-null; both start 8
            // px from the left and are width - 24 wide, and the 40 px heading advances the cursor
            // by 44.
            lo_lbl_codigo_barra_numero.setBounds(8, ln_top_qrcode_recue, ln_width_janela - 24, 40);
            lo_lbl_codigo_barra_numero.setFont(ClientGui.fontWindowProcessarComponentTextDefault);
            lo_lbl_codigo_barra_numero.setHorizontalAlignment(VeSLabel.LEFT);
            this.ComponentAdd(lo_lbl_codigo_barra_numero);
            //
            ln_top_qrcode_recue += lo_lbl_codigo_barra_numero.getHeight() + 4;
            
            // Read-only area showing aio_qrcode_number.toString() inside a 50 px scroll pane,
            // after which the cursor moves by 54.
            final VeSTextArea lo_txa_codigo_barra_numero = new VeSTextArea();
            lo_txa_codigo_barra_numero.setFont(ClientGui.fontWindowProcessarComponentTextDefault);
            lo_txa_codigo_barra_numero.setEditable(false);
            lo_txa_codigo_barra_numero.setText(aio_qrcode_number.toString());                       // Informa o Código de Barras Numérico
            final JScrollPane lo_spn_codigo_barra_numero = new JScrollPane(lo_txa_codigo_barra_numero);
            lo_spn_codigo_barra_numero.setBounds(8, ln_top_qrcode_recue, ln_width_janela - 24, 50);
            this.ComponentAdd(lo_spn_codigo_barra_numero);
            //
            ln_top_qrcode_recue += lo_spn_codigo_barra_numero.getHeight() + 4;
        }
        
        
        // ------------------------------------------------------------------
        // Código de Barras TEXTO
        //
        if (as_pix != null) 
        {
            // Titulo
            final VeSLabel lo_lbl_codigo_barra_texto = new VeSLabel("Copia-e-cola");
            // Last block, shown only for a non-null as_pix: a heading and a 90 px read-only area.
            // It does not advance the cursor, so a block added after it must first add the pane
            // height plus 4.
            lo_lbl_codigo_barra_texto.setBounds(8, ln_top_qrcode_recue, ln_width_janela - 24, 40);
            lo_lbl_codigo_barra_texto.setFont(ClientGui.fontWindowProcessarComponentTextDefault);
            lo_lbl_codigo_barra_texto.setHorizontalAlignment(VeSLabel.LEFT);
            this.ComponentAdd(lo_lbl_codigo_barra_texto);
            //
            ln_top_qrcode_recue += lo_lbl_codigo_barra_texto.getHeight() + 4;
            
            final VeSTextArea lo_txa_codigo_barra_texto = new VeSTextArea();
            lo_txa_codigo_barra_texto.setFont(ClientGui.fontWindowProcessarComponentTextDefault);
            lo_txa_codigo_barra_texto.setEditable(false);
            lo_txa_codigo_barra_texto.setText(as_pix);           // Informa o Código de Texto
            lo_txa_codigo_barra_texto.setSize(ln_width_janela - 24, 90);
            final JScrollPane lo_spn_codigo_barra_texto = new JScrollPane(lo_txa_codigo_barra_texto);
            lo_spn_codigo_barra_texto.setBounds(8, ln_top_qrcode_recue, ln_width_janela - 24, 90);
            this.ComponentAdd(lo_spn_codigo_barra_texto);
        }
        
     
    }
    // ---------------------------------------------------------------------------------------------------
    protected Object operatorQuestion() 
    { 
        // Shows getMessageCloseOperator as the text with Yes/No buttons and NO_OPTION as the last
        // argument; setUnvisible compares the returned object with YES_OPTION, so any other answer
        // keeps the window open.
        return VBIWindowMessage.Show
        (
            null,
            this.getMessageCloseOperator(),
            0,
            new Object[]{VBIWindowMessage.YES_OPTION, VBIWindowMessage.NO_OPTION},
            VBIWindowMessage.NO_OPTION
        ); 
    }
    // ---------------------------------------------------------------------------------------------------
    @Override
    protected IWindowProgress createWindow(String as_title, String as_process, String as_progress, boolean ab_cancel_allow, boolean ab_visible, int anBarMaximum)
    {
        // The Window constructor does not configure the bar itself; ProgressBarSet applies the
        // maximum right after, and this class's constructor passes -1, which hides the bar.
        final Window lo_window = new Window(as_title, as_process, as_progress, anBarMaximum);
        lo_window.ProgressBarSet(anBarMaximum);
        
        return lo_window;
    }
    // ---------------------------------------------------------------------------------------------------
    private final class Window extends lib.graphic.window.VeSWindowResponse implements VeSGui, IWindowProgress
    {
        private static final long serialVersionUID = 5815633701493040296L;
        // ----------------------------------------------------------------------------------------------------
        private final Container io_ctn;
        /**
         * Tracked size, separate from the real frame size: setWidth/setHeigth store into it,
         * getHeigth returns it, and ProgressBarSet shrinks in_height when the bar is hidden. It
         * starts at 730 x 350 whatever size super gives the frame.
         */
        private int  in_width  = 730;
        private int  in_height = 350;
        /**
         * Screen size read once when the Window is built; Resize centres against this stored
         * value.
         */
        private final Dimension io_dms_screen_size = Toolkit.getDefaultToolkit().getScreenSize();
        
        private final VeSLabel io_lbl_message_process;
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
            // Chains to the three-argument form with no progress text, which in turn passes a bar
            // maximum of 0.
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
            this(as_title, as_process, as_progress, 0);
        }
        // .............................................................................................
        private Window(String as_title, String as_process, String as_progress, int an_pgb_maximum)
        {
            // Frame size comes from ClientGui.dimensionClientWindowQrcodeProgressDefault; the
            // component positions use the width and height read just below, not
            // in_width/in_height.
            super(as_title, ClientGui.dimensionClientWindowQrcodeProgressDefault.width, ClientGui.dimensionClientWindowQrcodeProgressDefault.height);
            
            this.io_ctn = this.getContentPane();
            final int ln_width  = this.getWidth();
            final int ln_height = this.getHeight();
            
            this.io_lbl_message_process = new VeSLabel("");                                                                                         // Label de Progresso (Esta é a Mensagem Principal, normalmente o Progresso)
            this.io_lbl_message_process.setBounds(20, 20, ln_width-40, 45);
            this.io_lbl_message_process.setHorizontalAlignment(JLabel.CENTER);
            this.io_lbl_message_process.setOpaque(false);
            this.io_lbl_message_process.setVerticalAlignment(JLabel.CENTER);
            this.io_lbl_message_process.setHorizontalTextPosition(JLabel.CENTER);
            this.io_lbl_message_process.setVerticalTextPosition(JLabel.CENTER);
            this.io_lbl_message_process.setFont(ClientGui.fontClientWindowProgress1tTextDefaul);
            
            this.io_lbl_message_progress = new VeSLabel("");                                    // Label de Progresso (Esta é a Mensagem Secundário, normalmente Apoio ao Progresso)
            // Secondary line placed 40 px below the primary one; both are centred across width -
            // 40.
            this.io_lbl_message_progress.setBounds(20, 60, ln_width-40, 45);
            this.io_lbl_message_progress.setHorizontalAlignment(JLabel.CENTER);
            this.io_lbl_message_progress.setVerticalAlignment(JLabel.CENTER);
            this.io_lbl_message_progress.setOpaque(false);
            this.io_lbl_message_progress.setHorizontalTextPosition(JLabel.CENTER);
            this.io_lbl_message_progress.setVerticalTextPosition(JLabel.CENTER);
            this.io_lbl_message_progress.setFont(ClientGui.fontClientWindowProgress3TextDefault);
            
            // Centred for a 200 px wide button, 40 px above the bottom edge. Clicking runs
            // setUnvisible, the same method Close uses for any operation other than
            // DO_NOTHING_ON_CLOSE.
            this.io_btn_cancelar = new VeSButton((ln_width - 200)/2, ln_height - 40, ClientGui.buttonDimensionDefault.width, ClientGui.buttonDimensionDefault.height, ClientGui.fontButtonDefault, "Cancelar", 'C', null, (ae) -> this.setUnvisible()); // Criar o botão Cancelar
            
            this.setResizable(false);
            // The bounds set on each child only hold with a null layout; a layout manager would
            // reposition them.
            this.io_ctn.setLayout(null);
            
            // With null texts the labels stay empty, as created.
            if (as_process != null)
            {
                this.io_lbl_message_process.setText(as_process);                                // Atribui o texto no Label
            }
            if (as_progress != null)
            {
                this.io_lbl_message_progress.setText(as_progress);                                 // Atribui o texto no Label
            }
            
            this.io_pgb_progress = new JProgressBar();
            // Centred 300 x 30 bar at y = 110; ProgressBarSet later relies on this height and y
            // when it hides the bar.
            this.io_pgb_progress.setBounds((ln_width - 300)/2, 110, 300, 30);
            
            this.io_ctn.add(this.io_lbl_message_process);
            this.io_ctn.add(this.io_lbl_message_progress);
            this.io_ctn.add(this.io_pgb_progress);
            this.io_ctn.add(this.io_btn_cancelar);
            
            // Deferred with invokeLater, so the focus request runs on the event dispatch thread
            // after the events already queued.
            SwingUtilities.invokeLater(this::requestFocus);                                 // Faz com que a janela ganhe o foco (Exibição)
        }
        // ...............................................................................................................................................................
        // ................................................................
        // Torna a janela invisível
        //
        private final void setUnvisible()
        {
            // Cancels only when no close message is set or the operator answers Yes; a null
            // getMessageCloseOperator skips the dialog through the short-circuit ||.
            if 
            (ClientWindowQrcodeProgress.this.getMessageCloseOperator() == null 
            || ClientWindowQrcodeProgress.this.operatorQuestion() == lib.graphic.window.VBIWindowMessage.YES_OPTION)
            {
                // ib_cancel is set before the interrupt, so a thread that notices the interrupt
                // can already read the flag as true.
                ClientWindowQrcodeProgress.this.ib_cancel = true;
                ClientWindowQrcodeProgress.this.WindowClose();
                
                // With no thread set there is nothing to stop, but the window is still closed and
                // flagged as cancelled.
                if (ClientWindowQrcodeProgress.this.io_thread != null)                          // Se a Thread foi enviada e está ainda "VIVA"
                    ClientWindowQrcodeProgress.this.io_thread.interrupt();                             // Interrompe o Processamento
            }
        }
                   
        @Override
        protected final void Close()
        {
            final VeSGui lo_gui = this;
            
            // The operation read here is the one CancelAllowSet chooses through
            // setDefaultCloseOperation.
            switch (lo_gui.CloseOperationGet())
            {
                // DO_NOTHING goes to the default close handling of the parent. Any other operation,
                // HIDE included (set when cancel is allowed), is treated as a cancel request.
                case WindowConstants.DO_NOTHING_ON_CLOSE:        // Do Nothing
                    super.Close();
                break;
                
                case WindowConstants.HIDE_ON_CLOSE:
                default:
                    this.setUnvisible();                        // Torna a Janela Invisível
            }
        }
        // ----------------------------------------------------------------------------------------------------
        public void ProgressBarSet(int an_bar_value)
        {
            // -1 hides the bar; e.g. 100 sets the maximum to 100 and paints the percentage text,
            // while 0 or any other negative value switches to indeterminate mode.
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
                // With the bar hidden, the tracked height drops by 30 + 10 = 40 (350 becomes 310)
                // and Cancel moves up to y = 110 + 25 = 135. Each further call with -1 subtracts
                // another 40, and the real frame size is not changed here.
                this.in_height -= this.io_pgb_progress.getHeight() + 10;
                this.io_btn_cancelar.setLocation(this.io_btn_cancelar.getX(), this.io_pgb_progress.getY() + 25);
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
            final int ln_height = this.in_height;
            if (this.io_btn_cancelar.isVisible())
            {
                // When cancel is allowed, Enter presses Cancel and closing the window cancels too.
                this.getRootPane().setDefaultButton(this.io_btn_cancelar);
                this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
            }
            else
            {
                // Replaces the default button with a new one that is not added to the window, so
                // Enter no longer triggers Cancel; closing then goes to the parent's Close
                // handling instead of setUnvisible.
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
            // Returns the tracked in_height, which can differ from the frame's getHeight().
            return this.in_height;
        }
        // ---------------------------------------------------------------------------------------------------
        @Override
        public void setWidth(int width)
        {
            // Stores the tracked value only; Resize follows it with setBounds to change the frame.
            this.in_width = width;
        }
        // ---------------------------------------------------------------------------------------------------
        @Override
        public void setHeigth(int heigth)
        {
            // Stores the tracked value only; Resize follows it with setBounds to change the frame.
            this.in_height = heigth;
        }
        // ---------------------------------------------------------------------------------------------------
        @Override
        public Dimension getDimention()
        {
            // Screen size, not window size; Resize uses it for centring.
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
         * MANTENHA ASSIM PARA NÃO DAR ERRO (ESTÁ REFERENCIADO VIA CÓDIGO) 
         * @return 
         */
        public Container getContainer()
        {
            return this.io_ctn;
        }
        // ---------------------------------------------------------------------------------------------------

        
    }
    // ---------------------------------------------------------------------------------------------------
    
    public void Resize( int an_width, int an_height )
    {
        // Does nothing when there is no window; otherwise it updates the tracked size before
        // moving and resizing the frame.
        if
        (
            this.getWindow() != null
        )
        {
            this.getWindow().setWidth(an_width);
            this.getWindow().setHeigth(an_height);
            // Centres on the captured screen size with x = (screenW - w) / 2, e.g. a 1920 x 1080
            // screen and 730 x 350 give x = 595, y = 365; a window larger than the screen gets
            // negative coordinates.
            this.getWindow().setBounds(((int)((this.getWindow().getDimention().getWidth()) - an_width  ) / 2), ((int)((this.getWindow().getDimention().getHeight()) - an_height) / 2), an_width, an_height);
        }
    }
    // ---------------------------------------------------------------------------------------------------
}

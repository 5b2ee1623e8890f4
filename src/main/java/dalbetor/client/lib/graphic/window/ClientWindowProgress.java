package dalbetor.client.lib.graphic.window;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import lib.graphic.VeSButton;
import lib.graphic.VeSGui;
import lib.graphic.VeSLabel;
import lib.graphic.window.IWindowProgress;
import lib.graphic.window.VeSWindowProgress;

/**
 * display the progress window
 *
 */
public final class ClientWindowProgress extends VeSWindowProgress {

  /**
   * @param as_title window on title
   * @param as_process window in message
   */
  public ClientWindowProgress(String as_title, String as_process) {
    super( as_title, as_process);
  }

  /**
   * @param as_title window on title
   * @param as_process window in message
   * @param ab_cancel_allow defines whether it will allow cancel
   */
  public ClientWindowProgress(String as_title, String as_process, boolean ab_cancel_allow) {
    super( as_title, as_process, ab_cancel_allow);
  }

  /**
   * @param as_title window on title
   * @param as_process window in message
   * @param ab_cancel_allow defines whether it will allow cancel
   * @param ab_visible defines whether the window will be visible when initializing
   */
  public ClientWindowProgress(String as_title, String as_process, boolean ab_cancel_allow, boolean ab_visible) {
    super(as_title, as_process, ab_cancel_allow, ab_visible);
  }

  public ClientWindowProgress(String as_title, String as_process, String as_progress) {
    super(as_title, as_process, as_progress);
  }

  public ClientWindowProgress(String as_title, String as_process, String as_progress, int an_bar_maximum) {
    super(as_title, as_process, as_progress, an_bar_maximum);
  }

  public ClientWindowProgress(String as_title, String as_process, String as_progress, boolean ab_cancel_allow) {
    super(as_title, as_process, as_progress, ab_cancel_allow);
  }

  public ClientWindowProgress(String as_title, String as_process, String as_progress, boolean ab_cancel_allow, int an_bar_maximum) {
    super(as_title, as_process, as_progress, ab_cancel_allow, an_bar_maximum);
  }

  public ClientWindowProgress(String as_title, String as_process, String as_progress, boolean ab_cancel_allow, boolean ab_visible) {
    super(as_title, as_process, as_progress, ab_cancel_allow, ab_visible);
  }

  public ClientWindowProgress(String as_title, String as_process, String as_progress, boolean ab_cancel_allow, boolean ab_visible, int an_bar_maximum) {
    super(as_title, as_process, as_progress, ab_cancel_allow, ab_visible, an_bar_maximum);
  }

  /**
   * asks the user whether to close the window or not <br>
   * default value of no
   * @return the chosen option
   */
  protected Object operatorQuestion() {
    // The option array and the default are both NO_OPTION, so pressing Enter or closing the dialog
    // declines the close.
    return VBIWindowMessage.Show(null, getMessageCloseOperator(), 0, new Object[]{VBIWindowMessage.YES_OPTION, VBIWindowMessage.NO_OPTION}, VBIWindowMessage.NO_OPTION);
  }

  /**
   * a method we can take advantage of the objects self build
   * @param as_messageWindow window on title
   * @param as_messageWindowProcess window in message
   * @param as_messageWindowProgress message with the progress of the process
   * @param ab_cancel if true to enable canceling the process
   * @param ab_visible defines if its the window will start visible or not
   * @param maximum defines to maximum progress bar
   * @return one window default
   */
  protected IWindowProgress createWindow(String as_messageWindow, String as_messageWindowProcess, String as_messageWindowProgress, boolean ab_cancel, boolean ab_visible, int maximum) {

    // The cancel flag and visibility arguments are not passed here; the caller applies them to the
    // returned window.
    Window lib_window = new Window(as_messageWindow, as_messageWindowProcess, as_messageWindowProgress, maximum);

		/*Defines progress bar*/
    lib_window.ProgressBarSet(maximum);

    return lib_window;
  }

  /**
   * Window default
   *
   */
  private final class Window extends lib.graphic.window.VeSWindowResponse implements VeSGui, IWindowProgress {

    private static final long serialVersionUID = 5815633701493040296L;

    private final Container io_ctn;

    /**Default width*/
    private int in_width = 730;

    /**Default height*/
    private int in_height = 350;

    /**screen size */
    private final Dimension io_dms_screen_size = Toolkit.getDefaultToolkit().getScreenSize();

    /**
     *
     * Message that shows the general process is happening
     *
     **/
    private final VeSLabel io_lbl_message_process;

    /**
     *
     * Message showing the progress of the ongoing process
     *
     **/
    private final VeSLabel io_lbl_message_progress;

    /**button to cancel */
    private final VeSButton io_btn_cancelar;

    /**
     * progress bar default
     */
    private JProgressBar io_pgb_progress = null;

    /**
     * @param as_title message of the Windows
     * @param as_process message of the process
     */
    private Window(String as_title, String as_process) {
      this(as_title, as_process, null);
    }

    /**
     * @param as_title message of the Windows
     * @param as_process message of the process
     * @param as_progress message of the progess
     */
    private Window(String as_title, String as_process, String as_progress) {
      this(as_title, as_process, as_progress, 0);
    }

    /**
     * @param as_title message on title Windows
     * @param as_process message of the process
     * @param as_progress message of Progess
     * @param an_pgb_maximum progress bar maximum
     */
    private Window(String as_title, String as_process, String as_progress, int an_pgb_maximum) {

      // The title is the only caller value used here; window size always comes from ClientGui, and
      // the layout below depends on it.
      super(as_title, ClientGui.dimensionClientWindowProgressDefault.width, ClientGui.dimensionClientWindowProgressDefault.height);

      io_ctn = getContentPane();

      // Read after super so that the positions below use the real frame size rather than the
      // in_width and in_height defaults.
      int windowWidth = getWidth();
      int windowHeight = getHeight();

      io_lbl_message_process = new VeSLabel("");
      io_lbl_message_process.setBounds(20, 20, windowWidth - 40, 30);
      io_lbl_message_process.setHorizontalAlignment(SwingConstants.CENTER);
      io_lbl_message_process.setOpaque(false);
      io_lbl_message_process.setVerticalAlignment(SwingConstants.CENTER);
      io_lbl_message_process.setHorizontalTextPosition(SwingConstants.CENTER);
      io_lbl_message_process.setVerticalTextPosition(SwingConstants.CENTER);
      io_lbl_message_process.setFont(ClientGui.fontClientWindowProgress1tTextDefaul);

      io_lbl_message_progress = new VeSLabel("");
      io_lbl_message_progress.setBounds(20, 60, windowWidth - 40, 30);
      io_lbl_message_progress.setHorizontalAlignment(SwingConstants.CENTER);
      io_lbl_message_progress.setVerticalAlignment(SwingConstants.CENTER);
      io_lbl_message_progress.setOpaque(false);
      io_lbl_message_progress.setHorizontalTextPosition(SwingConstants.CENTER);
      io_lbl_message_progress.setVerticalTextPosition(SwingConstants.CENTER);
      io_lbl_message_progress.setFont(ClientGui.fontClientWindowProgress2TextDefault);

      // The x position assumes a button 200 wide; with the 190 default width, the button sits 5
      // pixels left of centre.
      io_btn_cancelar = new VeSButton((windowWidth - 200) / 2, windowHeight - 40, ClientGui.buttonDimensionDefault.width, ClientGui.buttonDimensionDefault.height, ClientGui.fontButtonDefault, "Cancelar", 'C', null, a -> setUnvisible());

      setResizable(false);

      // Absolute layout: every child must keep the bounds set above, or it will not appear.
      io_ctn.setLayout(null);

      // A null message leaves the label empty rather than showing the text "null".
      if (as_process != null) io_lbl_message_process.setText(as_process);

      if (as_progress != null) io_lbl_message_progress.setText(as_progress);

      io_pgb_progress = new JProgressBar();
      io_pgb_progress.setBounds(30, getHeight() - 120, getWidth() - 60, 60);
      io_pgb_progress.setFont(ClientGui.fontButtonDefault);
      io_pgb_progress.setBackground(Color.GRAY);

      io_ctn.add(io_lbl_message_process);
      io_ctn.add(io_lbl_message_progress);
      io_ctn.add(io_pgb_progress);
      io_ctn.add(io_btn_cancelar);

      // Deferred to the event thread so focus is requested after construction finishes.
      SwingUtilities.invokeLater(this::requestFocus);
    }

    /**
     * Cancels and closes the window, asking the operator first when a close message is set
     */
    private final void setUnvisible() {
      // With no close message set, the window cancels at once; otherwise it cancels only on an
      // explicit YES.
      if (ClientWindowProgress.this.getMessageCloseOperator() == null || ClientWindowProgress.this.operatorQuestion() == lib.graphic.window.VBIWindowMessage.YES_OPTION) {
        // The cancel flag is set before the worker thread is interrupted, so the worker sees the
        // cancel when it handles the interrupt.
        ClientWindowProgress.this.ib_cancel = true;
        ClientWindowProgress.this.WindowClose();
        if (ClientWindowProgress.this.io_thread != null) ClientWindowProgress.this.io_thread.interrupt();
      }
    }

    protected final void Close() {
      // With HIDE or DO_NOTHING, close is handled by the parent class; any other close operation
      // goes through the cancel path with its confirmation.
      switch (CloseOperationGet()) {
        case WindowConstants.DO_NOTHING_ON_CLOSE:
        case WindowConstants.HIDE_ON_CLOSE: {
          super.Close();
          break;
        }
        default: {
          setUnvisible();
        }
      }
    }

    /**
     * @param an_bar_value value for the progress bar
     */
    public void ProgressBarSet(int an_bar_value) {

      // -1 is the only value that hides the bar; 0 and negatives other than -1 leave it shown but
      // indeterminate.
      io_pgb_progress.setVisible(an_bar_value != -1);

      if (io_pgb_progress.isVisible()) {

        if (an_bar_value > 0) {
          io_pgb_progress.setMaximum(an_bar_value);
          io_pgb_progress.setStringPainted(true);
        } else {
          io_pgb_progress.setIndeterminate(true);
        }
      } else {

        // Only the stored height shrinks; the frame is not resized here, so the change shows only
        // once Resize uses it.
        in_height -= io_pgb_progress.getHeight() + 10;

        // The button moves up into the space the hidden bar leaves, 25 pixels below the bar's top.
        io_btn_cancelar.setLocation(io_btn_cancelar.getX(), io_pgb_progress.getY() + 25);
      }
    }

    /**
     * @return button Cancel
     */
    public VeSButton getButtonCancel() {
      return io_btn_cancelar;
    }

    /**
     * define to allow cancel
     *
     * @param ab_cancel enable cancel
     */
    public void CancelAllowSet(boolean ab_cancel) {

      io_btn_cancelar.setVisible(ab_cancel);

      int ln_height = in_height;

      if (io_btn_cancelar.isVisible()) {

        // A visible cancel button becomes the default, so Enter cancels, and the close box hides
        // the window instead of being ignored.
        getRootPane().setDefaultButton(io_btn_cancelar);
        setDefaultCloseOperation(HIDE_ON_CLOSE);
      } else {
        // A fresh button replaces the default so Enter cannot trigger a hidden cancel.
        getRootPane().setDefaultButton(new VeSButton(null));
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      }
    }

    public VeSLabel getLabelMessageProgress() {
      return io_lbl_message_progress;
    }

    public JProgressBar getProgressBar() {
      return io_pgb_progress;
    }

    public int getHeigth() {
      return in_height;
    }

    public void setWidth(int width) {
      this.in_width = width;
    }

    public void setHeigth(int heigth) {
      this.in_height = heigth;
    }

    public Dimension getDimention() {
      return this.io_dms_screen_size;
    }

    public void toCenter() {
      ToCenter();
    }

    public Container getContainer() {
      return io_ctn;
    }
  }

  public void Resize(int an_width, int an_heigth) {

    if (getWindow() != null) {
      getWindow().setWidth(an_width);
      getWindow().setHeigth(an_heigth);
      // Centres on the full screen size; for example, on a 1920x1080 screen an 800x400 window goes
      // to (560, 340).
      getWindow().setBounds(
          (getWindow().getDimention().width - an_width) / 2, // Center
          (getWindow().getDimention().height - an_heigth) / 2, // Center
          an_width, // Width
          an_heigth // Heigth
      );
    }
  }

  @Override
  public void ProgressMessageSet(String as_progress_message) {

    // long messages widen the window
    if (getWindow() != null) {

      // At 74 or more characters the width grows by half each call, e.g. 980 to 1470, so repeated
      // long messages keep widening it.
      if (as_progress_message != null && as_progress_message.length() >= 74) {
        // Only the stored width changes here; toCenter then positions the frame.
        getWindow().setWidth((int) (getWindow().getWidth() * 1.5));
        getWindow().toCenter();
      }
    }
    super.ProgressMessageSet(as_progress_message);
  }
}

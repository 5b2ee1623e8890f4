/*
 * A stepwise entry window: Enter on the amount reveals the card type, and Enter on the type either
 * confirms or, for debit, reveals a withdrawal amount. Each step writes its value straight into
 * the transaction and enlarges the window, from 100 to 150 to 200 pixels tall. Confirm and Cancel
 * both close the window and set the flag that callers read through WasConfirmed after it closes.
 */
package dalbetor.client.graphic.transacao.cartao;

import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

import lib.graphic.VeSComboBox;
import lib.graphic.VeSLabel;
import lib.graphic.field.VeSFieldMoney;

import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.client.lib.graphic.window.VeSWindowResponse;
import dalbetor.common.DalbeTorClientUtil;

/**
 * Tela Valor da Transação
 */
public final class VSPagueWindowValorTransacao extends VeSWindowResponse {
      
  private VeSFieldMoney io_txf_valor;
  
  private VeSComboBox io_cbx_tipo_cartao;   
  
  private VeSFieldMoney io_txf_valor_saque;  
  
  private int in_key_pressed = -1;
      
  final VeSLabel io_lbl_rotulo_tipo_cartao;
  
  final VeSLabel io_lbl_rotulo_valor_saque;
          
    
  private static final int LABEL1_H = 20;
  private static final int TEXTFIELD_H = 40;
  
  
  //Font
  private static final Font FONTE_LABEL = new Font(
          null,
          Font.BOLD, 
          15);
  
  private static final Font FONTE_TEXTFIELD = new Font(
          null,
          Font.BOLD, 
          30);
  
  private final DalbeTorClientTransactionManager io_transaction_manager;
  
  private static final String WINDOW_TITLE = "Valor da Transa\u00e7\u00e3o";
  
  private boolean ib_confirm;
  
  
  public VSPagueWindowValorTransacao(DalbeTorClientTransactionManager ao_transaction_manager) {
    
    super(WINDOW_TITLE, 300, 100);

    // The title-bar close does nothing by itself, so the window is left through Escape or the
    // Enter steps.
    this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        
    this.io_transaction_manager = ao_transaction_manager;
    
    //Label Valor
    VeSLabel lo_lb_rotulo = new VeSLabel(10, 13, 50, 30, "Valor:");
    
    lo_lb_rotulo.setFont(FONTE_LABEL);
    
    //Campo Valor
    this.io_txf_valor = new VeSFieldMoney(90, 10, 180, TEXTFIELD_H);    
    this.io_txf_valor.setColumns(9);
    this.io_txf_valor.setFont(FONTE_TEXTFIELD);
    this.io_txf_valor.setHorizontalAlignment(JTextField.CENTER);
    
    
    this.io_ctn.add(lo_lb_rotulo);
    this.io_ctn.add(this.io_txf_valor);
    
        
    // The listener uses the label and combo fields assigned further down the constructor; they are
    // set before any key event can arrive.
    io_txf_valor.addKeyListener(new KeyAdapter() {
      
      @Override
      public void keyPressed(KeyEvent ao_evt) {        
       
        switch (ao_evt.getKeyCode()) {
          
          // Stores the amount, consumes the key event and reveals the card-type step.
          case KeyEvent.VK_ENTER:
          
            //Valor preenchido, exibir o tipo de cartão            
            io_transaction_manager.TransactionGet().in_valor = io_txf_valor.getVeSDecimal();
            ao_evt.consume();
            
            setSize(300, 150);
            io_lbl_rotulo_tipo_cartao.setVisible(true);            
            io_cbx_tipo_cartao.setVisible(true);
            io_cbx_tipo_cartao.requestFocus();
            repaint();
            break;
                        
          case KeyEvent.VK_ESCAPE:
            
            // This calls the overridden dispose, so Escape counts as a cancel.
            dispose();
            ao_evt.consume();
          break;
        }
        
      };
      
    });
     
    io_lbl_rotulo_tipo_cartao = new VeSLabel(10, 66, 70, 30, "Cart\u00e3o:");
    
    io_lbl_rotulo_tipo_cartao.setFont(FONTE_LABEL);
    io_lbl_rotulo_tipo_cartao.setVisible(false);
    
    //Combobox tipo_cartao de crédito/débito
    this.io_cbx_tipo_cartao = new VeSComboBox();
    
    io_cbx_tipo_cartao.addKeyListener(new KeyAdapter() {

      @Override     
      public void keyPressed(KeyEvent ao_event) {

        switch (ao_event.getKeyCode()) {
          case KeyEvent.VK_ENTER:
            
            // Only debit goes on to the withdrawal field; any other type hides it and confirms at
            // once.
            io_transaction_manager.TransactionGet().
                TransacaoCartaoGet().is_tipo = io_cbx_tipo_cartao.getSelectedItem().toString();
                  
            setSize(300, 200);
            
            if (io_transaction_manager.TransactionGet().
                TransacaoCartaoGet().is_tipo.equals(DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO)) {
            
              io_lbl_rotulo_valor_saque.setVisible(true);
              io_txf_valor_saque.setVisible(true);
              
              io_txf_valor_saque.requestFocus();
            } else {             
              io_lbl_rotulo_valor_saque.setVisible(false);
              io_txf_valor_saque.setVisible(false);
              
              Confirm();
            }
            
            break;         
                
          // The 2 and 8 keys move the selection down and up, clamped at the ends; for example,
          // with two items and index 1 selected, 2 leaves it at 1.
          case KeyEvent.VK_2:
          case KeyEvent.VK_NUMPAD2:
            
            //Seta pra baixo
            
            in_key_pressed = KeyEvent.VK_ENTER;
            
            if (io_cbx_tipo_cartao.getModel().getSize() > 0) {
              
              if (io_cbx_tipo_cartao.getSelectedIndex() < 
                  io_cbx_tipo_cartao.getModel().getSize() - 1) {

                io_cbx_tipo_cartao.setSelectedIndex(io_cbx_tipo_cartao.getSelectedIndex() + 1);
              }
            }
            break;
          case KeyEvent.VK_8:
          case KeyEvent.VK_NUMPAD8:
            
            //Seta pra cima
            
            in_key_pressed = KeyEvent.VK_ENTER;
            
            if (io_cbx_tipo_cartao.getModel().getSize() > 0) {
              
              if (io_cbx_tipo_cartao.getSelectedIndex() > 0) {
                io_cbx_tipo_cartao.setSelectedIndex(io_cbx_tipo_cartao.getSelectedIndex() - 1);
              }
            }
            break;
        }
      };
    });
    
    this.io_cbx_tipo_cartao.setBounds(90, 66, 180, TEXTFIELD_H);
    
    // Credit and debit are the only choices offered.
    this.io_cbx_tipo_cartao.addItem(DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO);
    this.io_cbx_tipo_cartao.addItem(DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO);
    this.io_cbx_tipo_cartao.setVisible(false);  
        
    this.io_ctn.add(this.io_lbl_rotulo_tipo_cartao);
    this.io_ctn.add(this.io_cbx_tipo_cartao);
    
    //Label Valor do Saque    
    this.io_lbl_rotulo_valor_saque = new VeSLabel(10, 120, 70, 30, "Saque:");
    
    io_lbl_rotulo_valor_saque.setFont(FONTE_LABEL);
    io_lbl_rotulo_valor_saque.setVisible(false);
    
    //Campo Valor do Saque
    this.io_txf_valor_saque = new VeSFieldMoney(90, 120, 180, TEXTFIELD_H);
    
    io_txf_valor_saque.selectAll();
    io_txf_valor_saque.setColumns(9);
    io_txf_valor_saque.setFont(FONTE_TEXTFIELD);
    io_txf_valor_saque.setHorizontalAlignment(JTextField.CENTER);    
    io_txf_valor_saque.addKeyListener(new KeyAdapter() {
      
      @Override
      public void keyPressed(KeyEvent ao_event) {  
        
        switch (ao_event.getKeyCode()) {
          
          case KeyEvent.VK_ENTER:
          
            
            // Stores the withdrawal amount and confirms.
            io_transaction_manager.TransactionGet().in_valor_saque = io_txf_valor_saque.getVeSDecimal();
                   
            Confirm();
            
            break;
        }
      
      };
      
    });
    
    this.io_ctn.add(this.io_lbl_rotulo_valor_saque);
    this.io_ctn.add(this.io_txf_valor_saque);
  }
  
  public final void InternalShow() {

    this.setVisible(true);
  }
  
  /**
   * Calls super.dispose directly, because the overridden dispose calls back into Cancel.
   */
  private final void Cancel() {

    this.ib_confirm = false;
    super.dispose();
  }
  
  private final void Confirm() {

    this.ib_confirm = true;
    super.dispose();
  }  
  
  /**
   * Any outside dispose call is treated as a cancel. Confirm avoids this by calling super.dispose
   * itself.
   */
  public final void dispose() {

    this.Cancel();
  }

  public final boolean WasConfirmed() {

    // This is false until Confirm runs.
    return this.ib_confirm;
  }
}

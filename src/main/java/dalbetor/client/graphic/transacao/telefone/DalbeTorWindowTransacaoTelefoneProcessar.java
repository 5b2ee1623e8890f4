/*
 * A transaction window is built for phone recharges. Its constructors chain down to one that
 * passes a component list and fixed layout numbers to the base class. Before the base
 * initialization runs, Inicializar makes sure the manager's current transaction and io_parameters
 * each hold a phone transaction record. When the client is not visible, it also registers this
 * window with the manager.
 */
package dalbetor.client.graphic.transacao.telefone;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorTransacaoComponenteManipular;
import dalbetor.client.graphic.transacao.VSPagueConfiguraTransacao;
import dalbetor.client.graphic.transacao.VSPagueListaTransacaoNataxaPagamento;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoDocumentoNumero;
import dalbetor.client.graphic.transacao.DalbeTorWindowTransacaoProcessar;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.structure.DalbeTorTransacao;

@SuppressWarnings("serial")
public final class DalbeTorWindowTransacaoTelefoneProcessar extends DalbeTorWindowTransacaoProcessar
  {
    public DalbeTorWindowTransacaoTelefoneProcessar(String as_title, DalbeTorClientTransactionManager ao_transaction_manager)
      {
        // Starts without an existing transaction; null is passed on as the parameters object.
        this(as_title, ao_transaction_manager, null);
      }


    public DalbeTorWindowTransacaoTelefoneProcessar(String as_title, DalbeTorClientTransactionManager ao_transaction_manager,
                                                    DalbeTorTransacao ao_transaction)
      {
        // A new array of new components is built for each window, so no component instance is
        // shared between windows.
        this(as_title, new DalbeTorTransacaoComponenteManipular[]
            {
                new VSPagueListaTransacaoNataxaPagamento(), new VSPagueConfiguraTransacao(),
                new DalbeTorCampoTransacaoDocumentoNumero(), new DalbeTorCampoTelefoneDDD(), new DalbeTorListaOperadora(),
                new DalbeTorCampoTelefone(), new DalbeTorCampoTelefoneDigitoVerificador(), new DalbeTorListaValoresFixos(),
                new DalbeTorCampoTelefoneValorRecarregar(), new DalbeTorListaCategoriaRecarga(),
                new DalbeTorListaTelefonePagamentoTipo(), new DalbeTorBotaoTelefoneRecarregarProcessar()
            }, ao_transaction_manager, ao_transaction);
      }


    public DalbeTorWindowTransacaoTelefoneProcessar(String as_title,
                                                    DalbeTorTransacaoComponenteManipular[] ao_component,
                                                    DalbeTorClientTransactionManager ao_transaction_manager,
                                                    DalbeTorTransacao ao_parameters)
      {
        // Callers of this constructor choose the title, components, manager and parameters; the
        // other arguments are fixed.
        super(as_title, 600, 50, 180, 10, ao_transaction_manager, ao_parameters, ao_component);
      }


    @Override
    protected final void Inicializar(DalbeTorTransacaoComponenteManipular[] componentList) throws IllegalStateException
      {
        // Takes the transaction currently held by the manager, which is a different object from
        // io_parameters.
        DalbeTorTransacao lo_transaction = io_transaction_manager.TransactionGet();

        // Adds the record only when it is missing, so an existing phone record is kept when the
        // window initializes again.
        if (lo_transaction.TransacaoTelefoneGet() == null)
          {
            lo_transaction.TransacaoTelefoneAdd();
          }

        // The same check is made separately on io_parameters, so each of the two objects gets its
        // own record.
        if (io_parameters.TransacaoTelefoneGet() == null)
          {
            io_parameters.TransacaoTelefoneAdd();
          }

        // When DalbeTorClient.VISIBLE is false, the manager gets a reference to this window;
        // otherwise io_wn_processar is left as it was.
        if (!DalbeTorClient.VISIBLE)
          {
            io_transaction_manager.io_wn_processar = this;
          }

        // Runs last, after both phone records exist.
        super.Inicializar(componentList);
      }
  }

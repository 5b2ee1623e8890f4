package dalbetor.automation;
import java.util.Observer;

import lib.VeSUtil;
import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.type.VBIDatetime;
import lib.type.VeSInteger;
import lib.type.VeSString;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.client.interaction.DalbeTorTransactionInteraction;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.structure.DalbeTorConfiguracaoParametro;
import dalbetor.structure.DalbeTorValorLojaRedeConfiguracao;

public abstract class DalbeTorClientAutomationInteraction implements DalbeTorTransactionInteraction, Runnable, Observer
{
   private final DalbeTorClientTransactionManager io_transaction_manager;
   protected VeSInteger in_sequencial_ultimo;

   private final void CargaTabelaGet(DalbeTorClientToAutomation ao_automation)
   {
      DalbeTorConfiguracaoParametro[] lo_cfg_parametro = io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_parametro;

      for (DalbeTorConfiguracaoParametro lo_parametro : lo_cfg_parametro)
      {
         // Parameters without chip entries add nothing to the pinpad tables.
         if ((lo_parametro.io_valor_loja_rede.io_chip != null) && (lo_parametro.io_valor_loja_rede.io_chip.length > 0))
         {
            // Per-network arrays are allocated once, on the first parameter that has chip entries,
            // sized to every known network so any EMV index can be written directly.
            if (ao_automation.pinpad_rede == null)
            {
               // Starting version for the comparison below, so the first configured version that
               // is later replaces it.
               ao_automation.pinpad_tabela_versao = new VBIDatetime("0101000100", "ddMMyyyySS");
               ao_automation.pinpad_rede = new String[VeSPinpadCompartilhado.REDES.length];
               ao_automation.pinpad_rede_emv_tag_mandatoria = new String[VeSPinpadCompartilhado.REDES.length];
               ao_automation.pinpad_rede_emv_tag_opcional = new String[VeSPinpadCompartilhado.REDES.length];
               ao_automation.pinpad_tabela_aid = new String[VeSPinpadCompartilhado.REDES.length];
               ao_automation.pinpad_tabela_certificado_revogado = new String[VeSPinpadCompartilhado.REDES.length];
               ao_automation.pinpad_tabela_chave_publica = new String[VeSPinpadCompartilhado.REDES.length];
            }

            // Keeps the latest table version seen across all networks; a null configured version
            // leaves the current value unchanged, so the result never moves backwards.
            ao_automation.pinpad_tabela_versao = ((lo_parametro.io_valor_loja_rede.io_configuracao.id_tabela_versao != null) && lo_parametro.io_valor_loja_rede.io_configuracao.id_tabela_versao.After(ao_automation.pinpad_tabela_versao)) ? lo_parametro.io_valor_loja_rede.io_configuracao.id_tabela_versao : ao_automation.pinpad_tabela_versao;
            // The EMV identification is used as the array slot, so it must lie in 0 to
            // REDES.length - 1; a value outside that range throws ArrayIndexOutOfBoundsException.
            int ln_adquirente_emv = lo_parametro.io_valor_loja_rede.io_configuracao.in_emv_identificacao.intValue();
            // Two parameters sharing an EMV identification overwrite each other; the last one in
            // the configuration wins.
            ao_automation.pinpad_rede[ln_adquirente_emv] = lo_parametro.io_valor_loja_rede.is_rede;
            ao_automation.pinpad_tabela_aid[ln_adquirente_emv] = VeSUtil.ArrayToString(lo_parametro.io_valor_loja_rede.is_parametros_AID);
            // Public keys and revoked certificates stay null when absent, while the AID table is
            // always converted.
            ao_automation.pinpad_tabela_chave_publica[ln_adquirente_emv] = lo_parametro.io_valor_loja_rede.is_chaves_publicas != null ? VeSUtil.ArrayToString(lo_parametro.io_valor_loja_rede.is_chaves_publicas) : null;
            ao_automation.pinpad_tabela_certificado_revogado[ln_adquirente_emv] = lo_parametro.io_valor_loja_rede.is_certificados_revogados != null ? VeSUtil.ArrayToString(lo_parametro.io_valor_loja_rede.is_certificados_revogados) : null;

            // One entry per chip, in configuration order, so mandatory and optional tags stay
            // aligned by position.
            String[] ls_tag_mandatoria = new String[lo_parametro.io_valor_loja_rede.io_chip.length];
            String[] ls_tag_opcional = new String[lo_parametro.io_valor_loja_rede.io_chip.length];
            int ln_chip = 0;
            for (DalbeTorValorLojaRedeConfiguracao.Chip lo_chip : lo_parametro.io_valor_loja_rede.io_chip)
            {
               ls_tag_mandatoria[ln_chip] = lo_chip.is_tags_mandatory;
               ls_tag_opcional[ln_chip] = lo_chip.is_tags_optional;
               ln_chip++;
            }

            ao_automation.pinpad_rede_emv_tag_mandatoria[ln_adquirente_emv] = VeSUtil.ArrayToString(ls_tag_mandatoria);
            ao_automation.pinpad_rede_emv_tag_opcional[ln_adquirente_emv] = VeSUtil.ArrayToString(ls_tag_opcional);
         }
      }
   }

   private final void ServicoAtivar(DalbeTorClientToAutomation ao_automation)
   {
      ao_automation.retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION;
      ao_automation.sequencial = in_sequencial_ultimo;
      ao_automation.servico = DalbeTorClientUtil.SERVICO_CLIENT_ATIVAR;

      Send(ao_automation, null, false, null);
   }

   private final void ServicoConsultar(DalbeTorClientToAutomation ao_automation)
   {
      try
      {
         io_transaction_manager.io_datastore.Back(0);

         String[] ls_transacao = TransacoesHabilitadasRetornar();
         // Pending administration and general statement are always listed first, ahead of the
         // enabled transactions.
         ls_transacao = (String[])VeSUtil.ArrayConcatenate(new String[] { DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE, DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO_GERAL }, ls_transacao);
         // Accents are removed from the joined list before it is split on commas again.
         ao_automation.transacao = VeSString.Split(VeSString.AcentoTirar(VeSUtil.ArrayToString(ls_transacao, ",").toString()), ",");

         ParametrosHabilitadosProcessar(ao_automation);

         ao_automation.transacao_taxa = TransacaoTaxaRetornar();
         ao_automation.servico = DalbeTorClientUtil.SERVICO_CLIENT_CONSULTAR;
         ao_automation.sequencial = in_sequencial_ultimo;

         Send(ao_automation, null, false, null);
         // The pending-consult flag is cleared only after a successful send; on an exception it
         // stays set.
         io_transaction_manager.io_client.ib_servico_consultar = false;
      }
      catch (Exception ex)
      {
         // Any failure while building the reply is reported as an undefined error instead of
         // propagating.
         ParametrosInvalidosRetornar(ex, DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED);
      }
   }

   private final void ServicoDesativar(DalbeTorClientToAutomation ao_automation)
   {
      ao_automation.retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION;
      ao_automation.sequencial = in_sequencial_ultimo;
      ao_automation.servico = DalbeTorClientUtil.SERVICO_CLIENT_DESATIVAR;

      Send(ao_automation, null, false, null);
   }
}

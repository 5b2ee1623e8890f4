package dalbetor.structure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import lib.VeSUtil;
import lib.type.VeSInteger;
import dalbetor.common.DalbeTorUtil;
import dalbetor.common.type.DalbeTorMessageOld;

public class DalbeTorConfiguracaoClient extends DalbeTorConfiguracaoPesquisar
{
   /**
    * Narrows ParametrosIndexGet() to the entries whose BIN range holds this card and that fit the
    * transaction's network, card brand and card type. It then drops entries whose product is off
    * for their network, sorts the rest and stores them again with the distinct network indexes.
    * Throws if the BIN prefix is not decimal or if nothing is left at either stage.
    */
   private void BINFiltrar(String as_cartao_numero)
       throws DalbeTorConfiguracaoPesquisarException 
   {
      /* Obtêm o BIN */
      String  ls_cartao_numero = (as_cartao_numero.length() > 6 ? as_cartao_numero.substring(0, 6) : as_cartao_numero);

      /* Se não for decimal retorna erro */
      if (!VeSUtil.Decimal(ls_cartao_numero))
      	throw new DalbeTorConfiguracaoPesquisarException(RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(30),false));

      /* Pesquisa os parâmetros pelo BIN */
      int             ln = 0, ln_length;
      // Built once per run of equal-length BINs, so every entry in that run is compared against
      // the same prefix.
      VeSInteger      lo_card_bin;
      // Collects the index pairs of every entry that survives, across all networks, before the
      // product filter.
      ArrayList       lo_temp = new ArrayList();
      // Keyed by the entry's own network name. Each value is the list of index pairs that matched
      // for that network, so several networks can answer the same BIN.
      Hashtable       lo_table_aux = new Hashtable();
      Enumeration     lo_enum_redes;
      // Turns true as soon as any matching entry is flagged as a specific product. From then on
      // only entries with that flag pass the product filter below.
      boolean         lb_produto_especifico = false;

      // Only DalbeTorConfiguracaoPesquisarException reaches the caller unchanged. Any other
      // failure, such as a null field in the configuration, is wrapped with the BIN prefix in the
      // message.
      try {
		/* Percorre todos os parâmetros */
		while (ln < ParametrosIndexGet().length) 
		{
			/* Ignora a configuração sem BIN inicial */    
			if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_bin_de == null)
			{
				// Entries with no starting BIN never match, so they are skipped before their
				// length is read.
				++ln;
				continue;
			}
    	
			/* Tamanho deste BIN */
			ln_length   = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_bin_de.length();
			// The prefix length follows this BIN's length, with 6 digits as the least. For card
			// 4111111111111111, a BIN of length 6 compares "411111", a BIN of length 8 compares
			// "41111111", and a BIN of length 4 still compares 6 digits. A card no longer than the
			// BIN is compared whole.
			lo_card_bin = new VeSInteger(as_cartao_numero.length() > ln_length ? (ln_length < 6 ? as_cartao_numero.substring(0, 6) : as_cartao_numero.substring(0, ln_length)) : as_cartao_numero);

			/* Enquanto o tamanho for o mesmo */
			while ((ln < ParametrosIndexGet().length) && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_bin_de != null) && (ln_length == ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_bin_de.length())) 
			{
				/* Se está na faixa */
				if ((lo_card_bin.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_bin_de) >= 0) && (lo_card_bin.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_bin_ate) <= 0) && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_administradora != null) && ((io_transaction.is_rede == null) || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.is_rede.contains(io_transaction.is_rede)) && ((io_transaction.TransacaoCartaoGet().is_administradora == null) || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_administradora.toUpperCase().contains(io_transaction.TransacaoCartaoGet().is_administradora.toUpperCase())) && ((io_transaction.TransacaoCartaoGet().is_tipo == null) || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_cartao_tipo.toUpperCase().equals(io_transaction.TransacaoCartaoGet().is_tipo.toUpperCase()))) 
				{
					/* Se ainda não existir é porque ainda não encontrou */
					if (!lo_table_aux.containsKey(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_rede)) 
						lo_table_aux.put(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_rede, new ArrayList());

					/* Verifica se existe produto especifico */
					lb_produto_especifico = (lb_produto_especifico ? lb_produto_especifico : (((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_produto_especifico == null) || !ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_produto_especifico) ? false : true));

					/* Adiciona o novo índice */
					((ArrayList) lo_table_aux.get(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_rede)).add(ParametrosIndexGet()[ln]);
				}

            /* Próxima */
            ++ln;
         }
      }

		/* Pode possuir mais de uma rede */
		lo_enum_redes = lo_table_aux.keys();

		/* Percorre as redes com a lista de administradoras e tipo de cartão */
		while (lo_enum_redes.hasMoreElements()) 
		{
			/* Obtêm o índice da lista */
			ArrayList   lo_parametro_list = (ArrayList) lo_table_aux.get(lo_enum_redes.nextElement());
			// Networks come out in Hashtable order, not in configuration order. The list is sorted
			// again before it is stored, so this order does not reach the caller.
			ArrayList   lo_temp_aux       = new ArrayList();

			/* Adiciona linha a linha */
			for (int[] ln_index : (ArrayList<int[]>) lo_parametro_list)	
				lo_temp_aux.add(ln_index);

            /* Adiciona no temporário */
            lo_temp.addAll(lo_temp_aux);
         }

         /* Se não encontrou retorna erro */
         if (lo_temp.isEmpty()) 
         	throw new DalbeTorConfiguracaoPesquisarException(new StringBuilder((ContainsAcquirer(DalbeTorUtil.TRANSACAO_REDE_USEREDE) ? "OPERAÇÃO NAO PERMITIDA\n" : "")).append((ContainsAcquirer(DalbeTorUtil.TRANSACAO_REDE_CIELO) ? RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(47),true) : DalbeTorMessageOld.MessageGet(47).toString().toUpperCase())).append("\n").append("\n").append((io_transaction.is_rede != null ? new StringBuilder("Cartão ").append(as_cartao_numero.substring(0, 6)).append(" não habilitado para a ").append(io_transaction.is_rede).toString() : new StringBuilder("Cartão ").append(as_cartao_numero.substring(0, 6)).append(" não está cadastrado para as redes ativas no momento").toString())).toString());

			// Holds the arrays of brand and card type pairs, keyed by "brand\type".
			Hashtable   lo_htb_administrador = new Hashtable();
			// Maps "brand\type" to the preferred network name. A missing key means no preference.
			Hashtable   lo_htb_prioridade = new Hashtable();
			// One row per matching entry. Each row is the {parameter index, store-parameter index}
			// pair used to reach the configuration.
			int[][]     ln_cartao_index = new int[lo_temp.size()][];
			
			lo_temp.toArray(ln_cartao_index);
			// The list is reused to collect the entries that pass the product filter.
			lo_temp.clear();
			// The filter loop walks the rows in runs that share the same parameter index. It needs
			// at least one row, which the empty-list throw above ensures.
			int       ln_rede;
			String    ls_rede;
			// Shared by the brand loop and the filter loop, so it must be back at 0 before the
			// filter starts.
			int       ln_index = 0;
				
			/* Se não informou a rede deve montar um HTB para pesquisar a administradora e cartão tipo crédito ou débito */
			if (io_transaction.is_rede == null) 
			{
				/* Carrega um HTB com a chave e array das administradoras para selecionar a rede*/
				for (; ln_index < ln_cartao_index.length; ln_index++) 
				{
					// Key is "brand\type", for example "VISA\CREDITO". Entries with the same brand
					// and card type across networks fold into one key, so routing is asked once
					// per pair.
					lo_htb_administrador.put(new StringBuilder(String.valueOf(ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_administradora))
											.append("\\")
											.append(ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_cartao_tipo).toString(),
											new String[] {ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_administradora, ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_cartao_tipo });
				}

				/* Roteamento por administradora e tipo de cartão */
				Enumeration<String[]>   lo_parametros = lo_htb_administrador.elements();
				// A network is recorded only when routing returns one. A pair with no preferred
				// network keeps entries from every network.
				while (lo_parametros.hasMoreElements()) 
				{
					/* Pega a da administradora e tipo de cartão por administradora */
					String[]   lo_chave = (String[]) lo_parametros.nextElement();
					
					/* Pesquisa a rede com a administradora e tipo de cartão*/
					ls_rede = AdministradoraRedeRoteamentoGet(ln_cartao_index,as_cartao_numero,lo_chave[0],lo_chave[1]);

					/* Se achou a rede */
					if (ls_rede != null) 
					{
						/* Grava a rede preferencial */
						lo_htb_prioridade.put(lo_chave[0]+"\\"+lo_chave[1],ls_rede);
					}
				}
				
				/* Seta no início da localização */
				ln_index = 0;
			}
			
			// A cancellation skips the preferred-network check, so the entry on the network where
			// the sale was made can still be found.
			boolean lb_transacao_cancelamento = DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(TransacaoGet().is_tipo);

			/* Filtra os dados localizados */
			do
			{
				/* Obtêm rede */
				ln_rede = ln_cartao_index[ln_index][0];
				
				/* Adiciona a informação de vínculo com a rede */
				for (; ((ln_index < ln_cartao_index.length) && (ln_cartao_index[ln_index][0] == ln_rede)); ln_index++ ) 
				{
					/* Se administradora e cartão tipo está na rede de prioridade */
					if ((lb_transacao_cancelamento ||
						(lo_htb_prioridade.get(new StringBuilder(String.valueOf(ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_administradora))
											  .append("\\")
											  .append(ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_cartao_tipo).toString()) == null) ||
						(lo_htb_prioridade.get(new StringBuilder(String.valueOf(ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_administradora))
											  .append("\\")
											  .append(ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_cartao_tipo).toString())
						.equals(ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.is_rede))) &&
						
						/* Se o tipo de cartão for crédito e crédito estiver disponível no parâmetro */
						((DalbeTorUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equals(ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_cartao_tipo) && (((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_credito == null) || ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_credito))) ||
						/* Ou se o tipo de cartão for débito e débito estiver disponível no parâmetro */
						(DalbeTorUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equals(ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_cartao_tipo) && (((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_debito == null) || ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_debito)))) &&
						
						/* Se não exigiu produto específico ou mesmo exigiu e possui produto específico */ 
						 (!lb_produto_especifico || (lb_produto_especifico && ((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].ib_produto_especifico != null) && ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].ib_produto_especifico))) )
					{
						/* Se o produto for crédito */
						if (ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_produto.contains(DalbeTorUtil.TRANSACAO_CARTAO_TIPO_CREDITO)) 
						{
							/* Se a rede está configurada para crédito */
							if ((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_credito == null) || ((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_credito != null) && ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_credito)) 
							{
								/* Adiciona os índices encontrados ao vetor temporário */
								lo_temp.add(ln_cartao_index[ln_index]);
							}
						}

						/* Se o produto for débito e a rede estiver com débito habilitado */
						else if (ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_produto.contains(DalbeTorUtil.TRANSACAO_CARTAO_TIPO_DEBITO)) 
						{
							// In these product checks a null network flag counts as enabled; only
							// an explicit false drops the entry. The branches are tried in order,
							// so a product text holding both the credit and the debit word is
							// checked as credit only.
							if ((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_debito == null) || ((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_debito != null) && ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_debito)) 
							{
								/* Adiciona os índices encontrados ao vetor temporário */
							    lo_temp.add(ln_cartao_index[ln_index]);
							}
						}
						
						/* Se o produto for CDC e a rede estiver com CDC habilitado */
						else if (ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_produto.contains(DalbeTorUtil.TRANSACAO_PRODUTO_TIPO_CDC)) 
						{
							// CDC entries are kept unless the network's CDC flag is explicitly
							// false.
							if ((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_CDC == null) || ((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_CDC != null) && ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_CDC)) 
							{
								/* Adiciona os índices encontrados ao vetor temporário */
							    lo_temp.add(ln_cartao_index[ln_index]);
							}
						}

						/* Se o produto for consulta AVS e a rede estiver com AVS habilitado */
						else if (ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_produto.contains(DalbeTorUtil.TRANSACAO_PRODUTO_TIPO_CONSULTA_AVS)) 
						{
							// AVS lookup entries are kept unless the network's AVS flag is
							// explicitly false.
							if ((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_avs == null) || ((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_avs != null) && ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_avs)) 
							{
								/* Adiciona os índices encontrados ao vetor temporário */
							    lo_temp.add(ln_cartao_index[ln_index]);
							}
						}

						/* Se o produto for voucher e a rede estiver com voucher habilitado */
						else if (ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_produto.contains(DalbeTorUtil.TRANSACAO_PRODUTO_TIPO_VOUCHER)) 
						{
							// Voucher entries are kept unless the network's voucher flag is
							// explicitly false.
							if ((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_voucher == null) || ((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_voucher != null) && ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_voucher)) 
							{
								/* Adiciona os índices encontrados ao vetor temporário */
							    lo_temp.add(ln_cartao_index[ln_index]);
							}
						}

						/* Se o produto for private label e a rede estiver com private label habilitado */
						else if (ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_produto.contains(DalbeTorUtil.TRANSACAO_PRODUTO_TIPO_PRIVATE_LABEL_VENDA)) 
						{
							// Private label entries are kept unless the network's private label
							// flag is explicitly false.
							if ((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_private_label == null) || ((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_private_label != null) && ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_private_label)) 
							{
								/* Adiciona os índices encontrados ao vetor temporário */
							    lo_temp.add(ln_cartao_index[ln_index]);
							}
						}

						/* Se for crediário */
						else if (ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_produto.toUpperCase().contains("CREDIARIO") || ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_produto.toUpperCase().contains("CREDIÁRIO")) 
						{
							/* Se o tipo de cartão é débito */
							if (DalbeTorUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equals(ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_cartao_tipo) ||
							/* Verifica se a rede aceita crediário */
							(((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_transacao_crediario == null) || 
								((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_transacao_crediario != null) && 
								ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_transacao_crediario))) && 
								/* Verifica se o BIN aceita crediário */
								((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].ib_crediario == null) ||
	                             ((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].ib_crediario != null) &&
	                             ( ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].ib_crediario && ( DalbeTorUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equals(ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_cartao_tipo) ) ) ) ) ) 
							{
								/* Adiciona os índices encontrados ao vetor temporário */
								lo_temp.add(ln_cartao_index[ln_index]);
							}
						}

						/* Produto genérico */
						else 
						{
							/* Adiciona os índices encontrados ao vetor temporário */
							lo_temp.add(ln_cartao_index[ln_index]);
						}
					}
				}
			}
			while (ln_index < ln_cartao_index.length);
			
			// This list is empty only when every BIN match failed the product or network checks,
			// which has its own message.
			if (!lo_temp.isEmpty()) 
			{
				/* Ordena */
				Collections.sort(lo_temp,getBinSorterComparator());		

				/* Retorna os índices encontrados */
				ParametrosIndexSet(new int[lo_temp.size()][]);
				// The stored index now holds only the sorted survivors, and later searches start
				// from this list.
				lo_temp.toArray(ParametrosIndexGet());
				
				/* Obtêm a lista de redes */
				lo_temp.clear();
				
				// Collects each network index once, in order of first appearance after sorting.
				// The network with the first entry becomes RedeIndexGet()[0].
				for (ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++) 
				{
					// Boxed so that contains compares by value.
					Integer  ln_rede_index = new Integer(ParametrosIndexGet()[ln_index][0]);
					
					// Skips a network index that is already in the list.
					if (!lo_temp.contains(ln_rede_index)) 
						lo_temp.add(ln_rede_index);
				}

	            /* Redes */
				RedeIndexSet((int[]) DalbeTorUtil.ListToArray(lo_temp, new int[lo_temp.size()]));
				// Called once the index lists are stored and before the AMEX pre-authorization
				// check, which can still throw.
				EstadoProximoIr(false);

				/* Se for pré-autorização na rede AMEX */
				if (DalbeTorUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_SOLICITAR.equals(TransacaoGet().is_tipo) &&
					ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.is_rede.equals(DalbeTorUtil.TRANSACAO_REDE_AMEX))
				{
					/* Localiza rede configurada para realizar pré-autorização no bin informado */
					int[][]      ln_parametros = (int[][]) getParametroStates().get(0);
					// Uses the prefix of at most 6 digits checked at the start, unlike the
					// per-length prefix above. For 4111111111111111 this is "411111".
					VeSInteger   ln_bin = new VeSInteger(ls_cartao_numero);

	   				/* Obtêm a lista de parâmetros */
					lo_temp.clear();

					/* Pesquisa parâmetro por parâmetro para montar a nova lista de produto */
					for (int li_parametro = 0; li_parametro < ln_parametros.length; li_parametro++) 
					{
						/* Se possui informação necessária e o BIN está dentro da pesquisa e é crédito */
						if (((ConfiguracaoDataGet().io_cfg_parametro[ln_parametros[li_parametro][0]].io_valor_loja_parametro[ln_parametros[li_parametro][1]].is_administradora != null) &&
							  (ln_bin.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ln_parametros[li_parametro][0]].io_valor_loja_parametro[ln_parametros[li_parametro][1]].in_bin_de) >= 0) && 
							  (ln_bin.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ln_parametros[li_parametro][0]].io_valor_loja_parametro[ln_parametros[li_parametro][1]].in_bin_ate) <= 0) && 
							  (ConfiguracaoDataGet().io_cfg_parametro[ln_parametros[li_parametro][0]].io_valor_loja_parametro[ln_parametros[li_parametro][1]].is_produto.contains(DalbeTorUtil.TRANSACAO_PRODUTO_TIPO_CREDITO))) &&
			
							 /* Se for pré-autorizar */
				   			 ((DalbeTorUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_SOLICITAR.equals(TransacaoGet().is_tipo)))                  
		            	    ) 
						{
			  				/* Coloca na lista a opção encontrada */
							lo_temp.add(ln_parametros[li_parametro]);
						}
					}
					
					/* Se possuir um */
					if (!lo_temp.isEmpty()) 
					{
						/* Ordena o vetor */
						Collections.sort(lo_temp,getBinSorterComparator());
		
						/* Primeira posição com os índices armazenados */
						int[][]  ln_parameto = new int[lo_temp.size()][];
					
						// After sorting, only the first candidate decides. A null
						// pre-authorization flag counts as allowed, and only an explicit false
						// rejects.
						lo_temp.toArray(ln_parameto);
					
						/* Se a operação não estiver disponível na rede */
						if ((DalbeTorUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_SOLICITAR.equals(TransacaoGet().is_tipo)) &&
							(ConfiguracaoDataGet().io_cfg_parametro[ln_parameto[0][0]].io_valor_loja_parametro[ln_parameto[0][1]].ib_preautorizar != null) && 
							(!ConfiguracaoDataGet().io_cfg_parametro[ln_parameto[0][0]].io_valor_loja_parametro[ln_parameto[0][1]].ib_preautorizar))
							throw new DalbeTorConfiguracaoPesquisarException(RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(47),false));						
					}
				}
			} 
			else  /* Não encontrou a configuração */
				throw new DalbeTorConfiguracaoPesquisarException(new StringBuilder((ContainsAcquirer(DalbeTorUtil.TRANSACAO_REDE_USEREDE) ? "OPERAÇÃO NAO PERMITIDA\n" : "")).append("Tipo de produto não habilitado pela rede para processar a transação").toString());
	}

	/* Repassa a exceção de pesquisa */
	catch (DalbeTorConfiguracaoPesquisarException ao_ex_configuracao_pesquisar) { throw ao_ex_configuracao_pesquisar; }
	
	/* Ou problemas ao pesquisar o parâmetro gera uma exceção genérica */
	catch (Exception e) { throw new DalbeTorConfiguracaoPesquisarException(new StringBuilder("Problemas ao pesquisar BIN : ").append(ls_cartao_numero).toString(),e); }
  }
}

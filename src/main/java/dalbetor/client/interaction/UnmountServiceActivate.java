/*
 * Merges a configuration received with an activation into the copy already read from disk, then
 * writes the result back to the named .conf file. unmount is the entry point and picks a merge by
 * layout number. Each merge method copies every section the received data carries (a non-null
 * field, or a non-empty parameter table) over the disk copy in place, and returns whether anything
 * changed; that flag decides the write. The layout 2 merge also reports each section it takes to
 * the given IUpdateConfiguration, and can strip per-acquirer data through layoutOneToTwo, which
 * toReplaceLayout also uses to convert and save a stored file on its own. All state lives in the
 * passed objects; the class keeps none besides its logger.
 */
package dalbetor.client.interaction;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Objects;

import lib.file.VBIFile;
import lib.type.VBIDatetime;
import lib.type.VBIPeriod;
import lib.type.VeSException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dalbetor.common.DalbeTorClientUtil;
import dalbetor.structure.DalbeTorActivate;
import dalbetor.structure.DalbeTorConfiguracaoData;
import dalbetor.structure.DalbeTorConfiguracaoParametro;

class UnmountServiceActivate {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(UnmountServiceActivate.class);
	
	/**
	 * Returns the configuration now in force: the received one when there is no disk copy or the
	 * layout is 0 or unrecognized, otherwise the disk copy after merging. For example, layout 1
	 * with a disk copy stored at layout 0 first sets the disk layout to 1, then merges, and writes
	 * only if some section was taken. Layout 3 logs a warning and writes the received data
	 * unchanged. File errors from the write propagate to the caller.
	 */
	public static DalbeTorConfiguracaoData unmount(DalbeTorConfiguracaoData dataConfigurationDisk, DalbeTorActivate activate,
			int layout, String dataConfigurationName, IUpdateConfiguration statusUpdateControler)
			throws VBIFile.VBIFileFileNotFoundException, VBIFile.VBIFileInputOutputException {
		// Without a disk copy there is nothing to merge into, so the received configuration is
		// saved whole and becomes the result.
		if (dataConfigurationDisk == null) {
			saveConfDisk(activate.io_cfg_data, dataConfigurationName);
			return activate.io_cfg_data;
		}
		if (layout == 1) {
			// The disk copy is relabeled with the requested layout so the file written below
			// carries it; the log line prints the received layout beside the disk one.
			if (dataConfigurationDisk.getLayout() != layout) {
				LOGGER.info("conf com layout diferente do que baixou do VSPague Server ({}) e do disco ({})",
						activate.io_cfg_data.getLayout(), dataConfigurationDisk.getLayout());
				dataConfigurationDisk.setLayout(layout);
			}
			// The merge changes dataConfigurationDisk in place; the returned flag only decides
			// whether it is rewritten, and the merged object is returned either way.
			boolean saveDisk = UnmountServiceActivate.unmountLayoutOne(dataConfigurationDisk, activate.io_cfg_data);
			if (saveDisk) {
			    saveConfDisk(dataConfigurationDisk, dataConfigurationName);
			}
			return dataConfigurationDisk;
		} else if (layout == 2) {
			// Unlike layout 1, the stored layout number is not set here; it changes only inside
			// unmountLayoutTwo, through layoutOneToTwo.
			boolean saveDisk = UnmountServiceActivate.unmountLayoutTwo(dataConfigurationDisk, activate.io_cfg_data, statusUpdateControler);
			if (saveDisk) {
			    saveConfDisk(dataConfigurationDisk, dataConfigurationName);
			}
			return dataConfigurationDisk;
		} else if (layout == 0) {
			// Layout 0 means the received data replaces the file entirely rather than being merged
			// into it.
			saveConfDisk(activate.io_cfg_data, dataConfigurationName);
			return activate.io_cfg_data;
		}
		LOGGER.warn("Layout desconhecido para o arquivo de configuracao (.conf). Gravando em disco como foi recebido");
		saveConfDisk(activate.io_cfg_data, dataConfigurationName);
		return activate.io_cfg_data;
	}
	
	/**
	 * Writes through DalbeTorClientUtil.ConfigurationToFile with its last argument false; both
	 * file exceptions pass to the caller.
	 */
	private static void saveConfDisk(DalbeTorConfiguracaoData dataConfiguration, String dataConfigurationName) throws VBIFile.VBIFileFileNotFoundException, VBIFile.VBIFileInputOutputException {
	    DalbeTorClientUtil.ConfigurationToFile(dataConfigurationName, dataConfiguration, false);
	}
	
	/**
	 * Copia para a configuracao do disco as secoes recebidas.
	 * @return true quando alguma secao foi atualizada e o disco deve ser regravado
	 */
	private static boolean unmountLayoutOne(DalbeTorConfiguracaoData dataConfigurationDisk, DalbeTorConfiguracaoData dataConfiguration) {
		// Sections are checked independently, so any combination can be taken in one call; none of
		// them is reported to a status controller in this layout.
		boolean saveDisk = false;
		if (dataConfiguration.is_cfg_estabelecimento != null) {
			LOGGER.info("Atualizacao parcial: estabelecimento");
			dataConfigurationDisk.is_cfg_estabelecimento = dataConfiguration.is_cfg_estabelecimento;
			saveDisk = true;
		}
		if (dataConfiguration.io_cfg_loja != null) {
			LOGGER.info("Atualizacao parcial: loja");
			dataConfigurationDisk.io_cfg_loja = dataConfiguration.io_cfg_loja;
			saveDisk = true;
		}			
		if (dataConfiguration.io_cfg_terminal != null) {
			// A terminal block is replaced whole only when the establishment, store and terminal
			// identifiers are all present. A block missing any of them only carries its
			// is_parametros_versao into the existing disk terminal, which must then be non-null.
			if (dataConfiguration.io_cfg_terminal.is_estabelecimento != null && dataConfiguration.io_cfg_terminal.is_loja != null && dataConfiguration.io_cfg_terminal.is_terminal != null) {
				LOGGER.info("Atualizacao parcial: terminal");
				dataConfigurationDisk.io_cfg_terminal = dataConfiguration.io_cfg_terminal;	
			} else {
				dataConfigurationDisk.io_cfg_terminal.is_parametros_versao = dataConfiguration.io_cfg_terminal.is_parametros_versao;
			}
			saveDisk = true;
		}
		if (dataConfiguration.io_cfg_parametro != null) {
			LOGGER.info("Atualizacao parcial: adquirentes");
			dataConfigurationDisk.io_cfg_parametro = dataConfiguration.io_cfg_parametro;
			// The index arrays and is_inactive_acquirer are replaced together with the acquirer
			// array, so they stay consistent with it.
			dataConfigurationDisk.in_bits_index = dataConfiguration.in_bits_index;
			dataConfigurationDisk.in_parametros_index = dataConfiguration.in_parametros_index;
			dataConfigurationDisk.is_inactive_acquirer = dataConfiguration.is_inactive_acquirer;
			saveDisk = true;
		}
		if (dataConfiguration.is_cfg_comunicacao != null) {
			LOGGER.info("Atualizacao parcial: comunicacao");
			dataConfigurationDisk.is_cfg_comunicacao = dataConfiguration.is_cfg_comunicacao;
			saveDisk = true;
		}		
		if (dataConfiguration.io_lst_device != null) {
			LOGGER.info("Atualizacao parcial: devices");
			dataConfigurationDisk.io_lst_device = dataConfiguration.io_lst_device;
			// The device list and io_hs_terminais are replaced together here, whereas the layout 2
			// merge copies only the list.
			dataConfigurationDisk.io_hs_terminais = dataConfiguration.io_hs_terminais;
			saveDisk = true;
		}						
		if (dataConfiguration.ib_rede_menor_taxa != null) {
			LOGGER.info("Atualizacao parcial: menor taxa");
			dataConfigurationDisk.ib_rede_menor_taxa = dataConfiguration.ib_rede_menor_taxa;
			saveDisk = true;
		}
		if (dataConfiguration.io_cfg_application_identifier != null) {
			LOGGER.info("Atualizacao parcial: AIDs");
			dataConfigurationDisk.io_cfg_application_identifier = dataConfiguration.io_cfg_application_identifier;
			saveDisk = true;
		}
		// An empty table is treated as absent, so it never clears a stored one.
		if (dataConfiguration.getParameterTable() != null && !dataConfiguration.getParameterTable().isEmpty()) {
			LOGGER.info("Atualizacao parcial: parametros de operacao");
			dataConfigurationDisk.setParameterTable(dataConfiguration.getParameterTable());
			saveDisk = true;
		}
		if (dataConfiguration.io_cfg_conciliacao != null) {
			LOGGER.info("Atualizacao parcial: conciliacao");
			dataConfigurationDisk.io_cfg_conciliacao = dataConfiguration.io_cfg_conciliacao;
			saveDisk = true;
		}
		return saveDisk;
	}

	
	/**
	 * Follows the same section-by-section copy as unmountLayoutOne, but each section taken is also
	 * registered with statusUpdateControler. Acquirer data is merged in one of three ways, chosen
	 * by what the received acquirers contain. Conciliation data is copied without being
	 * registered.
	 */
	private static boolean unmountLayoutTwo(DalbeTorConfiguracaoData dataConfigurationDisk,
            DalbeTorConfiguracaoData dataConfiguration, IUpdateConfiguration statusUpdateControler) {
	    boolean saveDisk = false;
	    if (dataConfiguration.is_cfg_estabelecimento != null) {
	        statusUpdateControler.addConfiguration(StatusUpdateConfiguration.ESTABELECIMENTO);
	        LOGGER.info("Atualizacao parcial: estabelecimento");
	        dataConfigurationDisk.is_cfg_estabelecimento = dataConfiguration.is_cfg_estabelecimento;
	        saveDisk = true;
	    }
	    
	    if (dataConfiguration.io_cfg_loja != null) {
	        statusUpdateControler.addConfiguration(StatusUpdateConfiguration.LOJA);
	        LOGGER.info("Atualizacao parcial: loja");
	        dataConfigurationDisk.io_cfg_loja = dataConfiguration.io_cfg_loja;
	        saveDisk = true;
	    }
	    
	    if (dataConfiguration.io_cfg_terminal != null) {
	        if (dataConfiguration.io_cfg_terminal.is_estabelecimento != null
	                && dataConfiguration.io_cfg_terminal.is_loja != null
	                && dataConfiguration.io_cfg_terminal.is_terminal != null) {
	            statusUpdateControler.addConfiguration(StatusUpdateConfiguration.TERMINAL);
	            LOGGER.info("Atualizacao parcial: terminal");
	            dataConfigurationDisk.io_cfg_terminal = dataConfiguration.io_cfg_terminal;
	        } else {
	            // This branch updates only the version field of the stored terminal and does not
	            // register a TERMINAL update.
	            dataConfigurationDisk.io_cfg_terminal.is_parametros_versao = dataConfiguration.io_cfg_terminal.is_parametros_versao;                
	        }
	        saveDisk = true;
	    }
	    
	    if (dataConfiguration.getAidsEspeciais() != null) {
            statusUpdateControler.addConfiguration(StatusUpdateConfiguration.AIDS_ESPECIAIS);
            LOGGER.info("Atualizacao parcial: aids especiais");
            dataConfigurationDisk.setAidsEspeciais(dataConfiguration.getAidsEspeciais());
            saveDisk = true;
        }
	    
	    if (dataConfiguration.io_cfg_application_identifier != null) {
            statusUpdateControler.addConfiguration(StatusUpdateConfiguration.AIDS);
            LOGGER.info("Atualizacao parcial: todos os AIDs");
            dataConfigurationDisk.io_cfg_application_identifier = dataConfiguration.io_cfg_application_identifier;
            saveDisk = true;
        }
	    
	    // Dados de configuracao do(s) adquirente(s)
        if (dataConfiguration.io_cfg_parametro != null) {
            // A table load is recognized when at least one received acquirer carries
            // is_parametros_AID; that case then takes precedence over the menu and priority cases.
            boolean cargaTabela = Arrays.stream(dataConfiguration.io_cfg_parametro).anyMatch(configuracao -> {
                return configuracao.io_valor_loja_rede.is_parametros_AID != null;
            });
            
            if (!cargaTabela) {
                // Without table data, any received acquirer with both is_rede and is_rede_versao
                // null marks a menu update; otherwise the data is taken as a priority update.
                boolean configuracaoMenu = Arrays.stream(dataConfiguration.io_cfg_parametro).anyMatch(configuracao -> {
                    return configuracao.io_valor_loja_rede.is_rede == null 
                            && configuracao.io_valor_loja_rede.is_rede_versao == null;
                });
                
                if (configuracaoMenu) {
                    LOGGER.info("Atualizacao parcial: configuracao menu");
                    // Each disk acquirer is matched to the first received entry whose
                    // is_identificacao_rede equals the disk's is_rede + "-" + is_rede_versao. For
                    // example, is_rede "A" with is_rede_versao "3" matches "A-3". The break after
                    // copying stops at that first match.
                    for (DalbeTorConfiguracaoParametro dalbeTorConfiguracaoParametroDisco : dataConfigurationDisk.io_cfg_parametro) {
                        for (DalbeTorConfiguracaoParametro dalbeTorConfiguracaoParametroRecebido : dataConfiguration.io_cfg_parametro) {
                            if (dalbeTorConfiguracaoParametroRecebido.io_valor_loja_rede.io_configuracao != null
                                    && dalbeTorConfiguracaoParametroDisco.io_valor_loja_rede.io_configuracao != null
                                    && dalbeTorConfiguracaoParametroRecebido.io_valor_loja_rede.io_configuracao.is_identificacao_rede != null
                                    && dalbeTorConfiguracaoParametroRecebido.io_valor_loja_rede.io_configuracao.is_identificacao_rede
                                            .equals(
                                                    dalbeTorConfiguracaoParametroDisco.io_valor_loja_rede.is_rede + "-"
                                                            + dalbeTorConfiguracaoParametroDisco.io_valor_loja_rede.is_rede_versao)) {
                                // Walks the public fields of the received configuration object and
                                // looks each one up by name on the disk object. A received null
                                // keeps the stored value, so a menu update can switch flags
                                // between true and false but never blank them.
                                for (Field field : dalbeTorConfiguracaoParametroRecebido.io_valor_loja_rede.io_configuracao
                                        .getClass().getFields()) {
                                    try {
                                        Field campo = dalbeTorConfiguracaoParametroDisco.io_valor_loja_rede.io_configuracao
                                                .getClass().getField(field.getName());
                                        // Only fields whose disk type is Boolean are copied; every
                                        // other field type is left as stored.
                                        if (campo.getType() == Boolean.class) {
                                            Object campoNew = field.get(
                                                    dalbeTorConfiguracaoParametroRecebido.io_valor_loja_rede.io_configuracao);
                                            Object campoOld = field
                                                    .get(dalbeTorConfiguracaoParametroDisco.io_valor_loja_rede.io_configuracao);
                                            if (campoNew != null && !Objects.equals(campoNew, campoOld)) {
                                                LOGGER.info("{} alteracao no campo {}: {}",
                                                        dalbeTorConfiguracaoParametroRecebido.io_valor_loja_rede.io_configuracao.is_identificacao_rede,
                                                        field.getName(), campoOld + " -> " + campoNew);
                                                
                                                campo.set(dalbeTorConfiguracaoParametroDisco.io_valor_loja_rede.io_configuracao, field.get(dalbeTorConfiguracaoParametroRecebido.io_valor_loja_rede.io_configuracao));
                                            }
                                        }
                                    } catch (NoSuchFieldException | IllegalAccessException e) {
                                        // A field that is missing on the disk class or not
                                        // accessible is logged and skipped, and the remaining
                                        // fields are still processed.
                                        LOGGER.warn("erro ao atualizar confoguracao de rede: {}", e.getMessage());
                                    }
                                }
                                break;
                            }
                        }
                    }
                } else {
                    LOGGER.info("Atualizacao parcial: prioridade adquirentes");
                    // Priorities are matched on equal is_rede and is_rede_versao. A non-null
                    // received in_prioridade is copied and the search for that entry stops, while
                    // a null one leaves every disk entry unchanged.
                    for (DalbeTorConfiguracaoParametro dalbeTorConfiguracaoParametroRecebido : dataConfiguration.io_cfg_parametro) {
                        for (DalbeTorConfiguracaoParametro dalbeTorConfiguracaoParametroDisco : dataConfigurationDisk.io_cfg_parametro) {
                            if (dalbeTorConfiguracaoParametroDisco.io_valor_loja_rede.is_rede.equals(dalbeTorConfiguracaoParametroRecebido.io_valor_loja_rede.is_rede)
                                    && dalbeTorConfiguracaoParametroDisco.io_valor_loja_rede.is_rede_versao.equals(dalbeTorConfiguracaoParametroRecebido.io_valor_loja_rede.is_rede_versao)) {
                                if (dalbeTorConfiguracaoParametroRecebido.io_valor_loja_rede.in_prioridade != null) {
                                    dalbeTorConfiguracaoParametroDisco.io_valor_loja_rede.in_prioridade = dalbeTorConfiguracaoParametroRecebido.io_valor_loja_rede.in_prioridade;
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                LOGGER.info("Atualizacao parcial: configuracao carga de tabelas");
                statusUpdateControler.addConfiguration(StatusUpdateConfiguration.CARGA_TABELA);
                // The version for this load starts as the current date from DateGet plus
                // VBIPeriod(0, 0, 0, 1).
                VBIDatetime versaoCarga = new VBIDatetime().DateGet().Add(new VBIPeriod(0L, 0L, 0L, 1L));
                if (dataConfigurationDisk.getVersaoCargaTabelas() != null) {
                    // caso recebe mais de uma notificacao de carga de tabela no msm dia
                    if (dataConfigurationDisk.getVersaoCargaTabelas().DateGet().compareTo(versaoCarga.DateGet()) == 0) {
                        // When the stored version has the same DateGet date as the new one, the
                        // new version becomes the stored version plus the same period. Repeated
                        // loads on one date therefore each get a later value than the one before.
                        versaoCarga = dataConfigurationDisk.getVersaoCargaTabelas().Add(new VBIPeriod(0L, 0L, 0L, 1L));
                    }
                }
                dataConfigurationDisk.setVersaoCargaTabelas(versaoCarga);
                // The whole acquirer array and both index arrays are replaced, but
                // is_inactive_acquirer is not, unlike in layout 1.
                dataConfigurationDisk.io_cfg_parametro = dataConfiguration.io_cfg_parametro;
                dataConfigurationDisk.in_bits_index = dataConfiguration.in_bits_index;
                dataConfigurationDisk.in_parametros_index = dataConfiguration.in_parametros_index;
                LOGGER.info("Atualizacao parcial: novas configuracoes de carga de tabelas {}", dataConfigurationDisk.getVersaoCargaTabelas());
            }
            
            // Runs after any of the three acquirer merges. On a layout mismatch, layoutOneToTwo
            // strips the merged acquirers, empties the index arrays (including any just copied by
            // a table load) and sets the disk layout to 2.
            if (dataConfigurationDisk.getLayout() != dataConfiguration.getLayout()) {
                LOGGER.info("modificando versao de layout de {} para {}", dataConfigurationDisk.getLayout(), dataConfiguration.getLayout());
                UnmountServiceActivate.layoutOneToTwo(dataConfigurationDisk);
            }
            
            saveDisk = true;
        } else if (dataConfigurationDisk != null && dataConfigurationDisk.getLayout() <= 1
                && dataConfiguration.getLayout() >= 2) {
            // layout 1 para 2
            try {
                // Reached only when no acquirer data arrived, the stored layout is at most 1 and
                // the received layout is at least 2. If layoutOneToTwo throws, the error is
                // logged, any fields it already cleared stay cleared, and saveDisk keeps whatever
                // earlier sections set.
                UnmountServiceActivate.layoutOneToTwo(dataConfigurationDisk);
                saveDisk = true;
                LOGGER.info(".conf modificado de layout 1 para layout 2");
            } catch (Exception e) {
                LOGGER.error("Não foi possível gravar o arquivo de configuração: " + VeSException.MessageGet(e), e);
            }
        }
        
        // The sections below are copied the same way whichever acquirer branch ran above.
        if (dataConfiguration.is_cfg_comunicacao != null) {           
            statusUpdateControler.addConfiguration(StatusUpdateConfiguration.COMUNICACAO_AUTOMACAO);
            LOGGER.info("Atualizacao parcial: comunicacao");
            dataConfigurationDisk.is_cfg_comunicacao = dataConfiguration.is_cfg_comunicacao;
            saveDisk = true;
        }
        if (dataConfiguration.io_lst_device != null) {
            statusUpdateControler.addConfiguration(StatusUpdateConfiguration.PINPAD_LISTA);
            LOGGER.info("Atualizacao parcial: devices");
            dataConfigurationDisk.io_lst_device = dataConfiguration.io_lst_device;
            saveDisk = true;
        }
        if (dataConfiguration.ib_rede_menor_taxa != null) {
            statusUpdateControler.addConfiguration(StatusUpdateConfiguration.MENOR_TAXA);
            LOGGER.info("Atualizacao parcial: menor taxa");
            dataConfigurationDisk.ib_rede_menor_taxa = dataConfiguration.ib_rede_menor_taxa;
            saveDisk = true;
        }
        if (dataConfiguration.getParameterTable() != null && !dataConfiguration.getParameterTable().isEmpty()) {
            statusUpdateControler.addConfiguration(StatusUpdateConfiguration.TABELA_PARAMETROS);
            LOGGER.info("Atualizacao parcial: parametros de operacao");
            dataConfigurationDisk.setParameterTable(dataConfiguration.getParameterTable());
            saveDisk = true;
        }
        if (dataConfiguration.io_cfg_conciliacao != null) {
            LOGGER.info("Atualizacao parcial: conciliacao");
            dataConfigurationDisk.io_cfg_conciliacao = dataConfiguration.io_cfg_conciliacao;
            saveDisk = true;
        }
        return saveDisk;
	}

	/**
	 * Converts a configuration to layout 2 in place. Both index arrays become zero-length,
	 * io_hs_terminais is dropped and the layout is set to 2. Each acquirer loses its per-store
	 * parameters and bits, its initialization data and the network sub-objects cleared below,
	 * while io_valor_loja_rede itself and its other fields are kept. It expects io_cfg_parametro
	 * and each entry's io_valor_loja_rede to be non-null.
	 */
	public static void layoutOneToTwo(DalbeTorConfiguracaoData dalbeTorConfiguracaoData) {
	    dalbeTorConfiguracaoData.in_bits_index = new int[0][];
        dalbeTorConfiguracaoData.in_parametros_index = new int[0][];
        dalbeTorConfiguracaoData.io_hs_terminais = null;
        dalbeTorConfiguracaoData.setLayout(2);
        
        // limpa os dados de cada adquirente que nao sao mantidos no layout 2
        for (DalbeTorConfiguracaoParametro dalbeTorConfiguracaoParametro : dalbeTorConfiguracaoData.io_cfg_parametro) {
            dalbeTorConfiguracaoParametro.io_valor_loja_parametro = null;
            dalbeTorConfiguracaoParametro.io_valor_loja_bits = null;
            dalbeTorConfiguracaoParametro.io_valor_loja_rede.io_hardware_cipher = null;
            dalbeTorConfiguracaoParametro.io_valor_loja_rede.io_software_cipher = null;
            dalbeTorConfiguracaoParametro.io_valor_loja_rede.io_mensagem = null;
            dalbeTorConfiguracaoParametro.io_valor_loja_rede.io_produto = null;
            dalbeTorConfiguracaoParametro.io_valor_loja_rede.io_lista_negra = null;
            dalbeTorConfiguracaoParametro.io_valor_loja_rede.io_conexao = null;
            dalbeTorConfiguracaoParametro.io_valor_loja_rede.io_estabelecimento_issuer = null;
            dalbeTorConfiguracaoParametro.io_valor_loja_rede.io_publickey = null;
            dalbeTorConfiguracaoParametro.ih_inicializacao = null;
        }
    }

    /**
     * Converte para o layout 2 um .conf que ainda esta no layout 1 e o grava em disco.
     */
    public static void toReplaceLayout(DalbeTorConfiguracaoData dataConfigurationDisk, String dataConfigurationName)
            throws VBIFile.VBIFileFileNotFoundException, VBIFile.VBIFileInputOutputException {
        // The file is written only if the conversion completes. A null disk copy, or one already
        // at layout 2 or higher, is left untouched and nothing is written.
        boolean saveDisk = false;
        
        if (dataConfigurationDisk != null && dataConfigurationDisk.getLayout() <= 1) {
            // layout 1 para 2
            try {
                UnmountServiceActivate.layoutOneToTwo(dataConfigurationDisk);
                saveDisk = true;
                LOGGER.info(".conf modificado de layout 1 para layout 2");
            } catch (Exception e) {
                // A failed conversion is logged instead of thrown, so the caller sees only the
                // file errors from the write.
                LOGGER.error("Não foi possível gravar o arquivo de configuração: " + VeSException.MessageGet(e), e);
            }
        }
        
        if (saveDisk) {
            saveConfDisk(dataConfigurationDisk, dataConfigurationName);
        }
    }

}

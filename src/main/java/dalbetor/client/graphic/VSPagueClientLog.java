/*
 * Keeps a per-client record of transaction legs in two forms: as semicolon-joined text in a shared
 * TransactionResolve, and as a parsed index of Transacao objects grouped by client sequence and
 * leg number. LogRecorder is the entry point. It stores each leg's key and value and notes the leg
 * under today's yyyyMMdd date. It then purges dates older than seven days, copies contraSenha and
 * the baixarConf flag onto the resolve, and serializes the whole resolve to the client's log file.
 * The find methods read only the parsed index, while LogStatusGet and LogLastTransactionRecorder
 * read the text map; TransactionResolveSet loads a saved resolve and rebuilds the index from it.
 */
package dalbetor.client.graphic;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import lib.VeSUtil;
import lib.file.VBIFile;
import lib.type.VBIDatetime;
import lib.type.VeSInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dalbetor.client.util.LogFormatterUtil;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.DalbeTorUtil;
import dalbetor.structure.DalbeTorTransacao;

public class VSPagueClientLog
{
	private static final Logger LOGGER = LoggerFactory.getLogger(VSPagueClientLog.class);

	/**
	 * Parent client, used for the client id logged with each transaction and for the name of the
	 * log file.
	 */
	private DalbeTorClient							io_client;
	/**
	 * Holds io_respostas (key "perna;sequencial_client" to value text) and io_datas (yyyyMMdd to
	 * the "perna/sequencial_client" keys recorded that day); this object is what saveLogDisk
	 * writes and what LogRecorder and LogCleaner lock on.
	 */
	private DalbeTorUtil.TransactionResolve		io_transaction_resolve;

	/**
	 * Positions of the two fields in an io_respostas key after splitting on ';'.
	 */
	private static final int PERNA 		    = 0;
	private static final int SEQUENCIAL_CLIENT = 1;

	/**
	 * Positions of the fields in an io_respostas value after splitting on ';', in the order
	 * LogRecorder joins them: date, sequencial, tipo, nsu, valor, resposta, rede, nsu_rede.
	 */
	private static final int DATA 		    = 0;
	private static final int SEQUENCIAL 	= 1;
	private static final int TRANSACAO 	= 2;
	private static final int NSU 		    = 3;
	private static final int VALOR 		= 4;
	private static final int RESPOSTA 	    = 5;
	private static final int REDE 		    = 6;
	private static final int NSU_REDE 	    = 7;

	// ------------------------------------------------------------------
	// NOME : VSPagueClientLog()                                        |
	// TIPO : CONSTRUTOR BASICO                                         |
	// CLASSE : VSPagueClientLog                                        |
	// PARAMETROS : PARENT CLIENT                               		|
	// ------------------------------------------------------------------
	public VSPagueClientLog(DalbeTorClient ao_client)
	{
		io_client 			 = ao_client;
		// Starts with an empty resolve; TransactionResolveSet can later swap in one loaded from
		// disk.
		io_transaction_resolve = new DalbeTorUtil.TransactionResolve();
	}

	/**
	 * Parsed index of io_respostas: sequencial_client to a map from leg number to Transacao. Both
	 * levels are TreeMaps, so lookups walk groups in ascending sequence order and legs in
	 * ascending number.
	 */
	private SortedMap<Long, SortedMap<Integer, Transacao>> transacoes = new TreeMap<Long, SortedMap<Integer, Transacao>>();

	// ------------------------------------------------------------------
	// NOME : LogRecorder()                                      	    |
	// TIPO : Metodo                                                    |
	// CLASSE : VSPagueClientLog                                        |
	// PARAMETROS : DalbeTorTransacao	                                |
	//                                                  				|
	// OPERACAO : Salva o retorno da transacao ou a requisicao da mesma |
	// RETORNO : void                                            		|
	// ------------------------------------------------------------------
	public final void LogRecorder(DalbeTorTransacao ao_transaction)
	{
		// Transactions without a leg number are ignored entirely: nothing is logged, indexed or
		// saved.
		if(ao_transaction.in_perna != null)
		{
			try
			{
				// Locking the resolve keeps the check, removals, index update and put on
				// io_respostas together, since LogCleaner also locks it while it deletes entries.
				synchronized(io_transaction_resolve)
				{
					LogFormatterUtil.logTransaction(io_client.getClientId(), ao_transaction);

					// A null in_sequencial_client becomes the text "null" here, which makes
					// Long.valueOf fail in addLogTransacao; the exception reaches the catch below,
					// so the remaining steps are skipped for that call.
					String key = ao_transaction.in_perna+";" + ao_transaction.in_sequencial_client;
					final String value = new VBIDatetime().toString("dd/MM/yyyy HH:mm:ss") + ";" + ao_transaction.in_sequencial
							+ ";" + ao_transaction.is_tipo + ";" + ao_transaction.in_nsu + ";" + ao_transaction.in_valor + ";"
							+ ao_transaction.is_resposta + ";" + ao_transaction.is_rede + ";" + ao_transaction.in_nsu_rede;

					// Seeing the same leg of the same sequencial again starts a new cycle: legs 1,
					// 2 and 3 of that sequencial are dropped from both the text map and the index
					// before the new leg is stored.
					if (io_transaction_resolve.io_respostas.containsKey(key)) {
						String keyPerna = ";" + ao_transaction.in_sequencial_client;
						transacoes.remove(ao_transaction.in_sequencial_client.longValue());
						io_transaction_resolve.io_respostas.remove("1"+keyPerna);
						io_transaction_resolve.io_respostas.remove("2"+keyPerna);
						io_transaction_resolve.io_respostas.remove("3"+keyPerna);
					}

					// The index is updated first; if parsing the value throws, the put below is
					// never reached, so the text map does not gain an entry the index lacks.
					addLogTransacao(key, value);

					io_transaction_resolve.io_respostas.put(key, value);

				}

				// The date list is filled outside the lock; a leg recorded twice on one day is
				// listed twice, which is harmless to LogCleaner because removing an absent key
				// from io_respostas changes nothing.
				final String ls_date = new VBIDatetime().toString("yyyyMMdd");
				if(!io_transaction_resolve.io_datas.containsKey(ls_date))
				{
					io_transaction_resolve.io_datas.put(ls_date, new ArrayList());
				}

				if(ao_transaction.in_perna != null && ao_transaction.in_sequencial_client != null)
				{
					io_transaction_resolve.io_datas.get(ls_date).add(ao_transaction.in_perna + "/" + ao_transaction.in_sequencial_client);
				}

				// Runs before saving, so entries older than seven days are already gone from the
				// file written below.
				LogCleaner();

				if(ao_transaction.contraSenha != null)
				{
					io_transaction_resolve.setContraSenha(ao_transaction.contraSenha.intValue());
					io_transaction_resolve.setUltimaTransacaoRealizada(Instant.now());
				}

				// The flag is latched on the resolve once and cleared on the transaction, so a
				// later transaction still carrying true neither logs again nor changes anything
				// while the resolve flag stays set.
				if(ao_transaction.getBaixarConf() != null && ao_transaction.getBaixarConf() &&
					!io_transaction_resolve.getBaixarConf()) {
					LOGGER.info("recebeu indicativo para baixar .conf");

					io_transaction_resolve.setBaixarConf(true);
					ao_transaction.setBaixarConf(false);
				}

				// Written after every recorded leg, so the file mirrors io_respostas and io_datas
				// as they stand after each call.
				saveLogDisk(io_transaction_resolve);
			}
			catch(Exception ex)
			{
				// Any failure, including parse and file errors, is only logged; the caller is not
				// told, and the in-memory maps may already hold the new entry.
				LOGGER.error("erro ao salvar o arquivo de .log", ex);
			}
		}
	}

	/**
	 * Removes one leg from the text map and from the index; io_datas keeps its entry and nothing
	 * reaches disk until the next save. A group left with no legs stays in the index as an empty
	 * map.
	 */
	public void removeTransaction(VeSInteger perna, VeSInteger sequencialClient) {
		if (io_transaction_resolve != null) {
			String key = perna + ";" + sequencialClient;
			io_transaction_resolve.io_respostas.remove(key);
			if (perna != null && sequencialClient != null) {
				SortedMap<Integer, Transacao> lo_pernas = transacoes.get(sequencialClient.longValue());
				if (lo_pernas != null) {
					lo_pernas.remove(perna.intValue());
				}
			}
		}
	}

	/**
	 * Serializes io_transaction_resolve to the file named by the client's NomeArquivoLogCriar,
	 * passing true to ObjectToFile; file errors are thrown to the caller.
	 */
	public void saveLogDisk(DalbeTorUtil.TransactionResolve transactionResolve) throws VBIFile.VBIFileFileNotFoundException, VBIFile.VBIFileInputOutputException {
		VBIFile.ObjectToFile(io_client.NomeArquivoLogCriar(), io_transaction_resolve, true);
	}

	/**
	 * Returns leg 3 of the first group, in ascending sequence order, that holds exactly three legs
	 * and whose leg 3 NSU equals transacaoNsu, or null. A leg whose NSU text was empty or not a
	 * number has NSU 0, so a search for 0 can match it.
	 */
	public Transacao findByTransacaoNsu(final VeSInteger transacaoNsu) {

		for (Map.Entry<Long, SortedMap<Integer, Transacao>> transacaoMap : transacoes.entrySet()) {
			Map<Integer, Transacao> transacao = transacaoMap.getValue();

			if (transacao.size() == 3) {
				Transacao transacaoObj = transacao.get(3);

				if (transacaoObj != null && transacaoObj.getNsu() == transacaoNsu.intValue()) {
					return transacaoObj;
				}
			}
		}

		return null;
	}

	/**
	 * Same scan as findByTransacaoNsu but over groups with exactly two legs, matching the leg
	 * keyed 2, so it finds groups that have not gone past their second leg.
	 */
	public Transacao findByTransacaoNsuPending(final VeSInteger transacaoNsu) {

		for (Map.Entry<Long, SortedMap<Integer, Transacao>> transacaoMap : transacoes.entrySet()) {
			Map<Integer, Transacao> transacao = transacaoMap.getValue();

			if (transacao.size() > 1 && transacao.size() == 2) {
				Transacao transacaoObj = transacao.get(2);

				if (transacaoObj != null && transacaoObj.getNsu() == transacaoNsu.intValue()) {
					return transacaoObj;
				}
			}
		}

		return null;
	}

	/**
	 * Like findByTransacaoNsuPending, but leg 2 must also match rede exactly, and its date with
	 * the time dropped must equal dataHora.
	 */
	public Transacao findByTransacaoPending(final int nsu, final LocalDate dataHora, final String rede) {

		for (Map.Entry<Long, SortedMap<Integer, Transacao>> transacaoMap : transacoes.entrySet()) {
			Map<Integer, Transacao> transacao = transacaoMap.getValue();

			if (transacao.size() > 1 && transacao.size() == 2) {
				Transacao transacaoObj = transacao.get(2);

				if (transacaoObj != null && transacaoObj.getNsu() == nsu && transacaoObj.getRede().equals(rede) &&
						transacaoObj.getDataHora().toLocalDate().equals(dataHora)) {
					return transacaoObj;
				}
			}
		}

		return null;
	}

	/**
	 * A group with at least two legs and no leg 3 counts as pending; its leg 2 is returned, or
	 * null if that group has no leg keyed 2.
	 */
	public Transacao findBySequencialClientPending(final Long sequencialClient) {
		if(transacoes.containsKey(sequencialClient)) {
			final Map<Integer, Transacao> transacoesLog = transacoes.get(sequencialClient);
			if (transacoesLog.size() > 1 && !transacoesLog.containsKey(3)) {
				return transacoesLog.get(2);
			}
		}

		return null;
	}

	/**
	 * Returns leg 3 of the given sequence group, or null when the group or its leg 3 is absent.
	 */
	public Transacao findBySequencialClient(final Long sequencialClient) {
		if(transacoes.containsKey(sequencialClient)) {
			final Map<Integer, Transacao> transacoesLog = transacoes.get(sequencialClient);
			if(transacoesLog.containsKey(3)) {
				return transacoesLog.get(3);
			}
		}

		return null;
	}

	/**
	 * Inverts io_respostas so entries sort by their value text, which begins with "dd/MM/yyyy
	 * HH:mm:ss". The date is compared as yyyyMMdd first, so the ordering is chronological.
	 * Equal value strings collapse to one entry.
	 */
	private SortedMap<String, String> getTransacaoLog() {
		final SortedMap<String, String> mapTransacoes = new TreeMap<String, String>(Comparator.comparing(VSPagueClientLog::ordemCronologica));

		for (String ls_chave : io_transaction_resolve.io_respostas.keySet()) {
			mapTransacoes.put(io_transaction_resolve.io_respostas.get(ls_chave), ls_chave);
		}

		return mapTransacoes;
	}

	/**
	 * Moves the date to the front as year, month, day so plain string order is date order:
	 * "DD/MM/YYYY hh:mm:ss;rest" becomes "YYYYMMDD hh:mm:ss;rest". Values under 19 characters, too
	 * short for a full date and time, are compared unchanged.
	 */
	private static String ordemCronologica(String as_valor) {
		if (as_valor.length() < 19) {
			return as_valor;
		}
		return as_valor.substring(6, 10) + as_valor.substring(3, 5) + as_valor.substring(0, 2) + as_valor.substring(10);
	}

	// ------------------------------------------------------------------
	// NOME : LogLastTransactionRecorder()                              |
	// TIPO : Metodo                                                    |
	// CLASSE : VSPagueClientLog                                        |
	// PARAMETROS : DalbeTorTransacao	                                |
	//                                                  				|
	// OPERACAO : Salva o resultado do posicionamento da ultima transa- |
	//            cao via DalbeTor na DalbeTorTransacao.	            |
	// RETORNO : void                                            		|
	// ------------------------------------------------------------------
	public final void LogLastTransactionRecorder(DalbeTorTransacao ao_transaction)
	{
		// Only a leg 1 request gets the last-transaction data; for other legs the arrays are left
		// as they were.
		if(ao_transaction.in_perna != null && ao_transaction.in_perna.compareTo(1L) == 0)
		{
			ao_transaction.in_transacao_pendente_dalbetor_codigo = new VeSInteger[1];
			ao_transaction.is_transacao_pendente_transacao_resposta = new String[1];
			ao_transaction.in_transacao_pendente_perna = new VeSInteger[1];

			// With no stored entries, the single slot of each array is set to null, so the caller
			// gets arrays holding one null rather than null arrays.
			if (io_transaction_resolve.io_respostas == null || io_transaction_resolve.io_respostas.size() <= 0) {
				ao_transaction.in_transacao_pendente_dalbetor_codigo[0] = null;
				ao_transaction.is_transacao_pendente_transacao_resposta[0] = null;
				ao_transaction.in_transacao_pendente_perna[0] = null;
			} else {
				SortedMap<String, String> lo_smp_reverso = getTransacaoLog();

				// The last value in date order is taken as the latest transaction.
				String[] ls_valor = lo_smp_reverso.lastKey().split(";");

				// The sequencial field holds the text "null" when the original value was null, so
				// that text is mapped back to a null code.
				ao_transaction.in_transacao_pendente_dalbetor_codigo[0] = "null".equals(ls_valor[SEQUENCIAL]) ? null : new VeSInteger(ls_valor[SEQUENCIAL]);
				ao_transaction.is_transacao_pendente_transacao_resposta[0] = ls_valor[RESPOSTA];

				Set lo_conjunto = lo_smp_reverso.entrySet();
				Iterator lo_iterator = lo_conjunto.iterator();

				String ls_perna = null;
				// The loop ends on the last entry, the same one lastKey returned, so ls_perna is
				// the leg of the latest transaction.
				while(lo_iterator.hasNext()) {
					Map.Entry<String, String> lo_entrada = (Map.Entry<String, String>) lo_iterator.next();

					ls_perna = lo_entrada.getValue().split(";")[PERNA];
				}

				ao_transaction.in_transacao_pendente_perna[0] = "null".equals(ls_perna) ? null : new VeSInteger(ls_perna);
			}
		}
	}

	// ------------------------------------------------------------------
	// NOME : LogCleaner()                                       	    |
	// TIPO : Metodo                                                    |
	// CLASSE : VSPagueClientLog                                        |
	// PARAMETROS : VOID                                 		   	    |
	//                                                  				|
	// OPERACAO : Limpa o log de transacoes salvas a data corrente-7  	|
	// RETORNO : void                                            		|
	// ------------------------------------------------------------------
	private final void LogCleaner()
	{
		// Entries are expired by comparing yyyyMMdd as integers against the date seven days
		// before today.
		int ln_1;

		final String ls_date;

		if(io_transaction_resolve.io_datas == null || io_transaction_resolve.io_datas.isEmpty())
		{
			return ;
		}

		ls_date = new VBIDatetime().toString("yyyyMMdd");

		synchronized(io_transaction_resolve)
		{
			final Iterator lo_dates = io_transaction_resolve.io_datas.keySet().iterator();

			while(lo_dates.hasNext())
			{
				final String ls_old_date = lo_dates.next().toString();

				// Entries dated exactly seven days ago are kept because the comparison is strict;
				// LocalDate.minusDays handles month and year crossings before the result is turned
				// back into yyyyMMdd.
				if(Integer.parseInt(ls_old_date) < Integer.parseInt(LocalDate.parse(ls_date, DateTimeFormatter.BASIC_ISO_DATE).minusDays(7).format(DateTimeFormatter.BASIC_ISO_DATE)))
				{
					final ArrayList lo_arl_key = io_transaction_resolve.io_datas.get(ls_old_date);

					ln_1 = 0;
					while(ln_1 < lo_arl_key.size())
					{
						// Keys were stored as "perna/sequencial" but io_respostas uses
						// "perna;sequencial", so the separator is swapped before each remove.
						io_transaction_resolve.io_respostas.remove(String.valueOf(lo_arl_key.get(ln_1++)).replace('/', ';'));
					}

					// Removing through the iterator is what allows the date to be dropped while
					// its key set is being walked.
					lo_dates.remove();
					// After each expired date, the index is thrown away and rebuilt from what
					// remains in io_respostas, so removed legs also disappear from the find
					// methods.
					transacoes.clear();

					for (String key : io_transaction_resolve.io_respostas.keySet()) {
						String[] keys = key.split(";");
						String[] values = io_transaction_resolve.io_respostas.get(key).split(";");

						addLogTransacoes(keys, values);
					}
				}
			}
		}

	}

	// ------------------------------------------------------------------
	// NOME : LogStatusGet()                                    	    |
	// TIPO : Metodo                                                    |
	// CLASSE : VSPagueClientLog                                        |
	// PARAMETROS : VeSInteger	                                        |
	//                                                  				|
	// OPERACAO : Traduz a consulta de status.							|
	// RETORNO : String                                          		|
	// ------------------------------------------------------------------
	public final String LogStatusGet(VeSInteger ao_sequencial)
	{
		// Scans the stored entries for a leg 3 whose sequencial matches ao_sequencial; the first
		// match decides the answer.
		final Iterator lo_itr_conjunto_chave = io_transaction_resolve.io_respostas.entrySet().iterator();
		String ls_resposta = null;

		while(lo_itr_conjunto_chave.hasNext())
		{
			final Map.Entry<String, String> lo_etr_dados = (Map.Entry<String, String>) lo_itr_conjunto_chave.next();

			final String[] ls_valor = lo_etr_dados.getValue().split(";");
			final String[] ls_chave = lo_etr_dados.getKey().split(";");

			// The VeSUtil.Decimal check comes first, so the VeSInteger conversion is only
			// attempted on values it accepts.
			if(VeSUtil.Decimal(ls_valor[SEQUENCIAL]) && ao_sequencial.compareTo(new VeSInteger(ls_valor[SEQUENCIAL])) == 0 && "3".equals(ls_chave[PERNA]))
			{
				// Gives "000" when the leg 3 response is in TRANSACAO_RESPOSTA_OK_GRUPO and "078"
				// otherwise; null is returned when no leg 3 matches.
				ls_resposta = !DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(ls_valor[RESPOSTA]) ? "078" : "000";

				break;
			}
		}

		return ls_resposta;
	}

	// ------------------------------------------------------------------
	// NOME : TransactionResolveSet()                                   |
	// TIPO : Metodo                                                    |
	// CLASSE : VSPagueClientLog                                        |
	// PARAMETROS : TransactionResolve                                  |
	//                                                  				|
	// OPERACAO : Seta os logs de transacoes.                 			|
	// RETORNO : void                                            		|
	// ------------------------------------------------------------------
	public final void TransactionResolveSet(DalbeTorUtil.TransactionResolve ao_transaction_resolve)
	{
		// The index is not cleared here, and addLogTransacoes skips legs already present, so for a
		// leg found in both, the index keeps its existing Transacao.
		io_transaction_resolve = ao_transaction_resolve;

		for (String key : io_transaction_resolve.io_respostas.keySet()) {
			String[] keys = key.split(";");
			String[] values = io_transaction_resolve.io_respostas.get(key).split(";");

			addLogTransacoes(keys, values);
		}
	}

	// ------------------------------------------------------------------
	// NOME : TransactionResolveGet()                                   |
	// TIPO : Metodo                                                    |
	// CLASSE : VSPagueClientLog                                        |
	// PARAMETROS : VOID                                 				|
	//                                                  				|
	// OPERACAO : Retorna os logs de transacoes.                 		|
	// RETORNO : TransactionResolve                              		|
	// ------------------------------------------------------------------
	public final DalbeTorUtil.TransactionResolve TransactionResolveGet()
	{
		// Returns the live object rather than a copy, so the caller's changes show up in this log
		// and in the next save.
		return(io_transaction_resolve);
	}

	/**
	 * One leg of a transaction parsed from an io_respostas entry; fields whose text was empty or
	 * did not parse keep their defaults, 0 or null. As a non-static inner class, each instance is
	 * tied to the log that created it.
	 */
	public class Transacao {
		private int perna;
		private long sequencialClient;
		private LocalDateTime dataHora;
		private long sequencial;
		private String transacao;
		private int nsu;
		private BigDecimal valor;
		private String resposta;
		private String rede;
		private long nsuRede;

		public int getPerna() {
			return perna;
		}

		public LocalDateTime getDataHora() {
			return dataHora;
		}

		public long getSequencial() {
			return sequencial;
		}

		public String getTransacao() {
			return transacao;
		}

		public int getNsu() {
			return nsu;
		}

		public BigDecimal getValor() {
			return valor;
		}

		public String getResposta() {
			return resposta;
		}

		public String getRede() {
			return rede;
		}

		public long getNsuRede() {
			return nsuRede;
		}

		public long getSequencialClient() {
			return sequencialClient;
		}
	}

	/**
	 * Parses the key into leg and sequence; Integer.valueOf and Long.valueOf throw
	 * NumberFormatException if either part is not a number.
	 */
	private void addLogTransacao(String key, String value) {
		String[] keys = key.split(";");
		int perna = Integer.valueOf(keys[PERNA]);
		long sequencialClient = Long.valueOf(keys[SEQUENCIAL_CLIENT]);

		// a new leg 1 for a known sequencial starts its log over
		if (transacoes.containsKey(sequencialClient) && perna == 1) {
			SortedMap<Integer, Transacao> transacao = transacoes.get(sequencialClient);

			// Only a repeated leg 1 resets the group; a first leg 1 for a sequence that already
			// has other legs is simply added to it.
			if (transacao.containsKey(perna)) {
				transacoes.remove(Long.valueOf(sequencialClient));
			}
		}

		addLogTransacoes(keys, value.split(";"));
	}

	/**
	 * Gets or creates the leg map for the sequence and stores the leg only if that leg number is
	 * absent, so the first Transacao for a leg wins; putting an existing map back is harmless.
	 */
	private void addLogTransacoes(String[] keys, String[] values) {
		int perna = Integer.valueOf(keys[PERNA]);
		long sequencialClient = Long.valueOf(keys[SEQUENCIAL_CLIENT]);

		SortedMap<Integer, Transacao> transacaoMap = new TreeMap<Integer, Transacao>();

		if (transacoes.containsKey(sequencialClient)) {
			transacaoMap = transacoes.get(sequencialClient);
		}

		if(!transacaoMap.containsKey(perna)) {
			Transacao transacao = criarTransacao(values);
			transacao.perna = perna;
			transacao.sequencialClient = sequencialClient;

			transacaoMap.put(perna, transacao);
			transacoes.put(sequencialClient, transacaoMap);
		}
	}

	/**
	 * Reads fields by their value positions; numeric parse failures are swallowed and leave the
	 * field at its default, so a valor of "null" leaves valor null and an nsu of "null" leaves nsu
	 * 0.
	 */
	private Transacao criarTransacao(String[] value) {

		Transacao transacao = new Transacao();

		if(!value[DATA].isEmpty()) {
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
			// The pattern matches the one LogRecorder writes; a date in any other form throws
			// DateTimeParseException to the caller.
			LocalDateTime dataHora = LocalDateTime.parse(value[DATA], formatter);

			transacao.dataHora = dataHora;
		}

		if(!value[SEQUENCIAL].isEmpty()) {
			try {
				transacao.sequencial = Long.valueOf(value[SEQUENCIAL]);
			}catch (NumberFormatException e) {}
		}

		 if(!value[NSU].isEmpty()) {
			  try {
			 	transacao.nsu = Integer.valueOf(value[NSU]);
			  }catch (NumberFormatException e) {}
		 }

		 if(!value[TRANSACAO].isEmpty()) {
			 transacao.transacao = value[TRANSACAO];
		 }

		if(!value[NSU_REDE].isEmpty()) {
			try {
				transacao.nsuRede = Long.valueOf(value[NSU_REDE]);
			}catch (NumberFormatException e) {}
		}

		if(!value[REDE].isEmpty()) {
			transacao.rede = value[REDE];
		}

		if(!value[RESPOSTA].isEmpty()) {
			transacao.resposta = value[RESPOSTA];
		}

		if(!value[VALOR].isEmpty()) {
			try {
				transacao.valor = new BigDecimal(value[VALOR]);
			}catch (NumberFormatException e) {}
		}

		return transacao;
	}

}

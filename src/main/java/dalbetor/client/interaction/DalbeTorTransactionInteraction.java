/*
 * Declares a contract over transactions. One method takes a transaction and may throw
 * file-not-found or I/O errors, another takes one without checked errors, and one returns a
 * transaction and may fail with an I/O error. The rest finalize, return a string, map a message to
 * an object, and pass a result, error, transaction and closing flag to an automation client.
 */
package dalbetor.client.interaction;

import lib.file.VBIFile;

import dalbetor.automation.DalbeTorClientToAutomation;
import dalbetor.structure.VBIMensagem;
import dalbetor.structure.DalbeTorTransacao;

public interface DalbeTorTransactionInteraction {

	public abstract void Send(DalbeTorTransacao ao_transacao) throws VBIFile.VBIFileFileNotFoundException, VBIFile.VBIFileInputOutputException;
	public abstract void Request(DalbeTorTransacao ao_transacao);
	public abstract DalbeTorTransacao Receive() throws VBIFile.VBIFileInputOutputException;
	public abstract void Finalize();
	public abstract String TransacaoRequisitadaSet();
	public abstract Object mensagemOperador(VBIMensagem ao_mensagem);
	public abstract void sendRespostaVideo(DalbeTorClientToAutomation ao_client, Integer an_resultado, Throwable ao_throwable,
			DalbeTorTransacao ao_transacao, boolean ab_encerrando);
	
}

/*
 * Direction tag for traced automation messages: ENVIA marks outgoing, RECEBE marks incoming.
 */
package dalbetor.automation;

public enum DirecaoIntegracao {
	
	ENVIA,
	RECEBE
	
}

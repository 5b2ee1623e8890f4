/*
 * Declares what the graphic client exposes to other code: its transaction manager and pinpad,
 * error reporting, visibility and activity checks, and the processing mode and terminal
 * identification values.
 */
package dalbetor.client.graphic;

import dalbetor.client.device.DalbeTorPinpad;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;

public interface IVSPagueClient {
	public DalbeTorClientTransactionManager getTransactionManager();
    
    /**
     * The overloads accept any combination of user message, technical detail and cause.
     */
    public void clientException(String message, String technicalMessage, Throwable exception);
    
    public void clientException(Throwable exception);
    
    public void clientException(String message, Throwable exception);
    
    public void clientException(String message);
    
    public DalbeTorPinpad getPinpad();
    
    public boolean isVisible();
    
    public boolean isActive();
    
    public boolean isLoadFilesConfigurationOnStart();
    
    public String getProcessingMode();
    
    public String getEstabelecimento();
    
    public String getLoja();
    
    public String getTerminal();
    
    public String getClientId();
}

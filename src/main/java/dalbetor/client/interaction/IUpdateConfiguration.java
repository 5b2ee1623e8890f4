/*
 * A contract for keeping the current update status and the configuration tables marked for that
 * update.
 */
package dalbetor.client.interaction;

public interface IUpdateConfiguration
{
    public void addConfiguration(StatusUpdateConfiguration configuration);
    
    public StatusUpdate getStatusUpdate();
    
    public boolean contains(StatusUpdateConfiguration configuration);
    
    public void statusUpdate(StatusUpdate statusUpdate);
}

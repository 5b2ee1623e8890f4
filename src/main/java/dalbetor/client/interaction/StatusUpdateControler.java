/*
 * Keeps the latest StatusUpdate together with a list of configuration tables. The list is created
 * or emptied only by REQUEST_CONF or NONE. addConfiguration and contains therefore need one of
 * those calls first, or they throw NullPointerException.
 */
package dalbetor.client.interaction;

import java.util.ArrayList;
import java.util.List;

public class StatusUpdateControler implements IUpdateConfiguration
{
    private StatusUpdate statusUpdate;
    private List<StatusUpdateConfiguration> configurations;

    @Override
    public void statusUpdate(StatusUpdate statusUpdate)
    {
        this.statusUpdate = statusUpdate;
        
        // Any other status, such as PROCESSED_CONF, is stored but the table list is kept.
        if(statusUpdate == StatusUpdate.REQUEST_CONF || statusUpdate == StatusUpdate.NONE)
        {
            if(configurations == null)
            {
                configurations = new ArrayList<>();
            }
            
            configurations.clear();
        }
    }
    
    @Override
    public void addConfiguration(StatusUpdateConfiguration configuration)
    {
        // Duplicates are not filtered, so the same table can be added more than once.
        configurations.add(configuration);
    }    
    
    @Override 
    public StatusUpdate getStatusUpdate()
    {
        return this.statusUpdate;
    }
    
    @Override
    public boolean contains(StatusUpdateConfiguration configuration)
    {
        return configurations.contains(configuration);
    }    
}

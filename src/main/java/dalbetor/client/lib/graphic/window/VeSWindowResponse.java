/*
 * Adapts the library window by overriding its title rule. TitleFormat ignores the title it
 * receives and builds a fixed prefix, adds " - " and the external application name when one is
 * set, then applies a substring replacement.
 */
package dalbetor.client.lib.graphic.window;

import java.awt.Container;

import dalbetor.client.graphic.DalbeTorClient;

public class VeSWindowResponse extends lib.graphic.window.VeSWindowResponse {
    
    public VeSWindowResponse(String as_title, int an_width, int an_heigth) {
        
        // The three-argument form passes a null container to the four-argument constructor.
        this(as_title, an_width, an_heigth, null);
        
    }
    
    public VeSWindowResponse(String as_title, int an_width, int an_heigth, Container ao_container) {
        
        super(as_title, an_width, an_heigth, ao_container);
        
    }
    
    @Override
    protected String TitleFormat(String as_title)  {
        
        // The replacement runs over the whole composed title, including the external application
        // name.
        return replaceVBIDestaxa(DalbeTorClient.ApplicationNameExternalGet() != null ?("Destaxa - " + DalbeTorClient.ApplicationNameExternalGet()) : "Destaxa");
        
    }
    
    /**
     * Replaces "VBI" (or, failing that, "vbi") in the message with "Destaxa".
     *
     * @param message text to adjust, may be null
     * @return the adjusted text
     */
    private static String replaceVBIDestaxa(String message) {

        if (message != null && message.contains("VBI")) {
            return message.replace("VBI", "Destaxa");
        } else if (message != null && message.contains("vbi")) {
            return message.replace("vbi", "Destaxa");
        }

        return message;
    }
}

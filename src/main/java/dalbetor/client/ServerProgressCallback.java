/*
 * Adapts a ServerWindowProcess to the DeviceProgressCallback interface by relaying visibility,
 * message, close, cancel and method-execution calls to the window supplied at construction, which
 * holds all the state.
 */
package dalbetor.client;

import lib.device.DeviceProgressCallback;
import lib.type.VeSMethod;

import dalbetor.client.lib.graphic.window.ServerWindowProcess;

public class ServerProgressCallback implements DeviceProgressCallback {

    private final ServerWindowProcess serverWindowProcess;

    public ServerProgressCallback(ServerWindowProcess serverWindowProcess) {
        this.serverWindowProcess = serverWindowProcess;
    }

    @Override
    public void onVisible(boolean value) {
        serverWindowProcess.VisibleSet(value);
    }

    public void onProcessMessage(String message) {
        serverWindowProcess.ProcessMessageSet(message);
    }

    @Override
    public void onProgressMessage(String message) {
        // Passes the message untrimmed, unlike ProgressCallback, which trims it first.
        serverWindowProcess.ProgressMessageSet(message);
    }

    public void onProgressMessage(String message, boolean isErro) {
        serverWindowProcess.ProgressMessageSet(message, isErro);
    }

    public void onWindowClose() {
        // Only this method and onCancel check for a null window, while the other methods call it
        // directly.
        if (serverWindowProcess != null) {
            serverWindowProcess.WindowClose();
        }
    }

    public void onCancel() {
        if (serverWindowProcess != null) {
            serverWindowProcess.Cancel();
        }
    }

    public Object MethodExecute(VeSMethod mthExec, Object[] params) throws ProgressException, Exception {
        return serverWindowProcess.MethodExecute(mthExec, params);
    }

    /**
     * Forwards lb_thread as is, and the result and any exception come straight from the window.
     */
    public Object MethodExecute(VeSMethod mthExec, Object[] params, boolean lb_thread) throws ProgressException, Exception {
        return serverWindowProcess.MethodExecute(mthExec, params, lb_thread);
    }

    public boolean isVisible() {
        // Reads the window's own visibility rather than a value cached here.
        return serverWindowProcess.getVisible();
    }
}

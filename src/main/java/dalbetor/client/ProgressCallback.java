/*
 * Adapts a VeSWindowProgress to the DeviceProgressCallback interface by forwarding visibility
 * changes, process and progress messages, close, cancel and method-execution requests to the
 * wrapped window. The window is fixed at construction and holds all the state, since this class
 * keeps none of its own.
 */
package dalbetor.client;

import lib.device.DeviceProgressCallback;
import lib.graphic.window.VeSWindowProgress;
import lib.type.VeSMethod;

public class ProgressCallback implements DeviceProgressCallback {
    private final VeSWindowProgress veSWindowProgress;

    public ProgressCallback(VeSWindowProgress veSWindowProgress) {
        this.veSWindowProgress = veSWindowProgress;
    }

    @Override
    public void onVisible(boolean value) {
        veSWindowProgress.VisibleSet(value);
    }

    public void onProcessMessage(String message) {
        veSWindowProgress.ProcessMessageSet(message);
    }

    @Override
    public void onProgressMessage(String message) {
        // Trims leading and trailing whitespace before display, while the two-argument overload
        // passes the message unchanged.
        veSWindowProgress.ProgressMessageSet(message.trim());
    }

    public void onProgressMessage(String message, boolean isErro) {
        veSWindowProgress.ProgressMessageSet(message, isErro);
    }

    public void onWindowClose() {
        // Does nothing when the callback was built with a null window.
        if (veSWindowProgress != null) {
            veSWindowProgress.WindowClose();
        }
    }

    public void onCancel() {
        if (veSWindowProgress != null) {
            veSWindowProgress.Cancel();
        }
    }

    /**
     * Returns whatever the window's MethodExecute returns and lets its exceptions propagate
     * unchanged.
     */
    public Object MethodExecute(VeSMethod mthExec, Object[] params) throws ProgressException, Exception {
        return veSWindowProgress.MethodExecute(mthExec, params);
    }

    public Object MethodExecute(VeSMethod mthExec, Object[] params, boolean lb_thread) throws ProgressException, Exception {
        return veSWindowProgress.MethodExecute(mthExec, params, lb_thread);
    }

    public boolean isVisible() {
        return veSWindowProgress.getVisible();
    }
}

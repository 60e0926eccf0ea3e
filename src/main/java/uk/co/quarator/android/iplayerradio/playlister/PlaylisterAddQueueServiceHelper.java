/*
 * Binds a context to PlaylisterAddQueueService and hands subclasses the service instance once the
 * connection is made. Call bind() first, and later call unbind() on the same context. Binding
 * creates the service if it is not already running.
 */
package uk.co.quarator.android.iplayerradio.playlister;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class PlaylisterAddQueueServiceHelper {
    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(final ComponentName className, final IBinder service) {
            // We've bound to PlaylisterAddQueueService, cast the IBinder and get the service instance
            PlaylisterAddQueueService.LocalBinder binder = (PlaylisterAddQueueService.LocalBinder) service;
            // The cast holds only because the service returns its LocalBinder and runs in this
            // same process.
            PlaylisterAddQueueService playlisterService = binder.getService();
            onServiceBound(playlisterService);
        }

        @Override
        public void onServiceDisconnected(final ComponentName className) {
            // Android calls this only when the connection is lost unexpectedly, not after
            // unbind().
            onServiceUnBound();
        }
    };

    public void bind(final Context context) {
        Intent intent = new Intent(context, PlaylisterAddQueueService.class);
        context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbind(final Context context) {
        context.unbindService(mConnection);
    }

    protected abstract void onServiceBound(PlaylisterAddQueueService playlisterService);

    protected abstract void onServiceUnBound();
}

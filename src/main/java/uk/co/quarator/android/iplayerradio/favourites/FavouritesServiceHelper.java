/*
 * Wraps binding to FavouritesService. bind starts the service and connects to it, the connection
 * unwraps the local binder and passes the service to the subclass's onServiceBound, and a lost
 * connection calls onServiceUnBound. One ServiceConnection belongs to each helper and is used for
 * both bind and unbind, so the same helper must make both calls.
 */
package uk.co.quarator.android.iplayerradio.favourites;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class FavouritesServiceHelper {
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast relies on onBind returning the service's LocalBinder, which holds when
            // FavouritesService runs in the same process.
            FavouritesService.LocalBinder binder = (FavouritesService.LocalBinder) service;
            FavouritesService favouritesService = binder.getService();
            onServiceBound(favouritesService);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            onServiceUnBound();
        }
    };

    public void bind(Context context){
        Intent intent = new Intent(context, FavouritesService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; onServiceBound fires later,
        // once the connection is established.
        context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Must follow bind on this same helper, because it releases this helper's own connection;
     * Android throws if that connection is not bound.
     */
    public void unbind(Context context){
        context.unbindService(mConnection);
    }

    protected abstract void onServiceBound(FavouritesService service);
    protected abstract void onServiceUnBound();

}

/*
 * Keeps one process-wide receiver of connectivity broadcasts. It forwards each change to
 * registered listeners as a connected or disconnected flag, and it also offers a direct check of
 * the active network. getInstance creates the instance lazily. Listeners are held in a plain list
 * and must be removed to stop notifications.
 */
package de.elnobex.receiver.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.elnobex.receiver.ReceiverApp;

import java.util.ArrayList;
import java.util.List;

public class NetworkManager extends BroadcastReceiver {

    // Singleton
    private static NetworkManager sInstance;
    private List<ConnectionListener> mConnListener = new ArrayList<>();

    // Singleton
    public static synchronized NetworkManager getInstance() {
        if (null == sInstance) {
            sInstance = new NetworkManager();
        }
        return sInstance;
    }

    public void addConnectionListener(ConnectionListener connectionListener) {
        // Duplicates are not filtered, so a listener added twice is called twice per broadcast,
        // and one remove drops only one copy.
        mConnListener.add(connectionListener);
    }

    public boolean hasConnection() {
        ConnectivityManager cm = (ConnectivityManager) ReceiverApp.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts as connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast marks lost connectivity with EXTRA_NO_CONNECTIVITY. When that extra is
        // absent it defaults to false, so listeners are told they are connected.
        boolean deadConnection = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        if (mConnListener != null) {
            // Listeners are called in registration order. Removing one from inside onConnected
            // changes the list during this loop, and the ArrayList iterator rejects that with
            // ConcurrentModificationException.
            for (ConnectionListener listener : mConnListener) {
                listener.onConnected(!deadConnection);
            }
        }
    }

    public void removeConnectionListener(ConnectionListener connectionListener) {
        if (mConnListener != null) {
            mConnListener.remove(connectionListener);
        }
    }

    public interface ConnectionListener {
        void onConnected(boolean connected);
    }
}

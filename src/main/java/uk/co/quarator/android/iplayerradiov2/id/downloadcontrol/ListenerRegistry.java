package uk.co.quarator.android.iplayerradiov2.id.downloadcontrol;

/**
     * Describes the functionality offered by an object handling registration of listeners to an object capable of letting clients know that something happened. 
     */
    public interface ListenerRegistry {

        /**
         * Called with no arguments; listeners must query the source for what changed.
         */
        public interface Listener {
            public void onChanged();
        }

        void addListener(Listener listener);

        void removeListener(Listener listener);
        
        /**
         * Triggers onChanged on every listener that is currently registered.
         */
        void notifyListeners();

    }

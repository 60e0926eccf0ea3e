package uk.co.quarator.android.iplayerradiov2.dataaccess.loader;

/**
 * Shares one listener instance for all result types.
 */
public final class ModelListeners {
    
    private static final ModelLoadedListener noOpListener = new ModelLoadedListener() {

        @Override
        public void onModelLoaded(Object result) {
        }
        
    };
    
    /**
     * Gets a type-erased listener that does nothing.
     * 
     * This allows callers that don't want to handle a particular
     * result to pass a more specific type.
     * 
     * It's a safe cast anyway, since this listener can't do anything with the results.
     */
    @SuppressWarnings("unchecked")
    public static <T> ModelLoadedListener<T> getNoOpListener() {
        // This is an unchecked cast of the raw shared instance.
        return (ModelLoadedListener<T>) noOpListener;
    }
}

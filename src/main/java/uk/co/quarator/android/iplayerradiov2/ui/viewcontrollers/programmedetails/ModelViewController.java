/*
 * Loads one model by id through a pluggable ModelLoader and binds it to registered listeners
 * whenever both a model and a SynopsisView are present. Changing the id or calling reset cancels
 * any load in flight, unbinds the old model and, if a view is attached, starts a new load; without
 * a view the load waits for attachView. A cached or restored model is rebound on attach instead of
 * being fetched again, and load errors go with the id to the error listener.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmedetails;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.herocell.SynopsisView;

public class ModelViewController<MODEL, MODEL_ID> extends BaseViewController {
    private final ModelLoader<MODEL, MODEL_ID> modelLoader;
    private final ModelIdErrorListener<MODEL_ID> errorListener;
    private final List<ModelListener<MODEL>> modelListeners;

    private MODEL model;
    private MODEL_ID modelId;
    /**
     * True between load() and its callback; cancel is called only while this is set.
     */
    private boolean loading;

    @Override
    public void onViewInflated(Object view) {
        attachView((SynopsisView) view);
    }

    public ModelViewController(final ModelLoader<MODEL, MODEL_ID> modelLoader, ModelIdErrorListener<MODEL_ID> errorListener) {
        this.loading = false;
        this.modelListeners = new ArrayList<ModelListener<MODEL>>();

        this.modelLoader = modelLoader;
        this.errorListener = errorListener;
    }

    public void attachView(SynopsisView view) {
        super.onViewInflated(view);
        // An id with no model means a load is needed; otherwise any cached or restored model is
        // rebound, and with no model notifyModelLoaded does nothing.
        if (modelId != null && model == null) {
            loadModel();
        } else {
            notifyModelLoaded();
        }
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        if (loading) {
            modelLoader.cancel();
        }
        if (model != null) {
            notifyModelUnloaded();
        }
    }

    public void setModelId(MODEL_ID modelId) {
        // The new id must be non-null since equals is called on it; setting the same id again does
        // nothing and keeps the current model.
        if (!modelId.equals(this.modelId)) {
            if (loading) {
                modelLoader.cancel();
            }
            if (model != null) {
                notifyModelUnloaded();
                if (hasView()) {
                    ((SynopsisView) getView()).showBroadcastDate();
                }
            }
            model = null;
            this.modelId = modelId;

            // Without a view the load is deferred: attachView later sees an id with no model and
            // loads then.
            if (hasView()) {
                loadModel();
            }
        }
    }

    private void loadModel() {
        if (modelId == null) {
            throw new IllegalStateException("Cannot fetch model without a model id");
        }
        loading = true;
        modelLoader.load(modelId, new ModelLoader.LoadCallback<MODEL>() {
            @Override
            public void onLoaded(MODEL model) {
                loading = false;
                ModelViewController.this.model = model;
                notifyModelLoaded();
            }

            @Override
            public void onError(Exception e) {
                loading = false;
                // Reads the field at callback time, so it reports whatever id is current then.
                errorListener.onError(ModelViewController.this.modelId, e);
            }
        });
    }

    public void addModelListener(ModelListener<MODEL> modelListener) {
        modelListeners.add(modelListener);
        // A listener added after the model loaded is bound at once, so late listeners miss
        // nothing.
        if (model != null && hasView()) {
            modelListener.bind((SynopsisView) getView(), model);
        }
    }

    private void notifyModelLoaded() {
        if (hasView() && model != null) {
            for (ModelListener<MODEL> modelListener : modelListeners) {
                modelListener.bind((SynopsisView) getView(), model);
            }
        }
    }

    private void notifyModelUnloaded() {
        for (ModelListener<MODEL> modelListener : modelListeners) {
            modelListener.unbind();
        }
    }

    public void reset() {
        if (loading) {
            modelLoader.cancel();
        }
        loading = false;

        if (model != null) {
            notifyModelUnloaded();
            if (hasView()) {
                ((SynopsisView) getView()).showBroadcastDate();
            }
        }
        model = null;

        // begin a new load - note that a modelId will only be available if there was previously a modelId set
        if (hasView() && modelId != null) {
            loadModel();
        }
    }

    private class ModelSavedState {
        private final MODEL model;
        private final MODEL_ID modelId;

        public ModelSavedState(ModelViewController<MODEL, MODEL_ID> state) {
            this.model = state.model;
            this.modelId = state.modelId;
        }

    }

    @Override
    public Object getState() {
        // Snapshots the model and id only; the loading flag and listeners are not saved.
        return new ModelSavedState(this);
    }

    @Override
    public void restoreState(Object state) {
        // Restores the fields without binding or loading; the next attachView rebinds the model
        // or, if only the id survived, loads it.
        ModelSavedState savedState = (ModelSavedState) state;
        this.modelId = savedState.modelId;
        this.model = savedState.model;
    }

    public interface ModelListener<MODEL> {
        public void bind(SynopsisView view, MODEL model);

        public void unbind();
    }

    public interface ModelLoader<MODEL, MODEL_ID> {
        public void load(MODEL_ID modelId, LoadCallback<MODEL> callback);

        public void cancel();

        public static interface LoadCallback<MODEL> {
            public void onLoaded(MODEL model);

            public void onError(Exception e);
        }
    }

    public interface ModelIdErrorListener<MODEL_ID> {
        public void onError(MODEL_ID modelId, Exception e);
    }
}

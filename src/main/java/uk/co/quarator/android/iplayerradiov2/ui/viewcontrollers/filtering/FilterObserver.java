/*
 * Wraps a model listener so that models the predicate accepts are dropped. bind is forwarded only
 * when test returns false. After one or more forwarded binds, a single unbind is forwarded; an
 * unbind with no forwarded bind before it does nothing.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.filtering;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.herocell.SynopsisView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmedetails.ModelViewController;

public final class FilterObserver
{
    public interface Predicate<T>
    {
        boolean test(T model);
    }

    public static <T> ModelViewController.ModelListener<T> filter(final ModelViewController.ModelListener<T> listener, final Predicate<T> predicate)
    {
        return new ModelViewController.ModelListener<T>()
        {
            // set once a model has been passed on, so only then is the unload forwarded
            boolean filtered = false;

            @Override
            public void bind(SynopsisView view, T model)
            {
                // A true result means reject. For example, a predicate that matches an empty
                // placeholder keeps that placeholder from ever reaching the inner listener.
                if (! predicate.test(model))
                {
                    filtered = true;
                    listener.bind(view, model);
                }
            }

            @Override
            public void unbind()
            {
                if (filtered)
                {
                    filtered = false;
                    listener.unbind();
                }
            }
        };
    }
}

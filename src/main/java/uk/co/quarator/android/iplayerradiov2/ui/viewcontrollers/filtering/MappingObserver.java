/*
 * Adapts a model listener so it can sit on a source of another model type. bind converts each
 * incoming model with the mapper and passes the result and the view to the inner listener, while
 * unbind is forwarded unchanged.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.filtering;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.herocell.SynopsisView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmedetails.ModelViewController;

public final class MappingObserver
{
    public interface Mapper<In, Out>
    {
        Out apply(In model);
    }

    public static <In, Out> ModelViewController.ModelListener<In> map(final ModelViewController.ModelListener<Out> listener, final Mapper<In, Out> mapper)
    {
        return new ModelViewController.ModelListener<In>()
        {
            @Override
            public void bind(SynopsisView view, In model)
            {
                // The mapper runs on every bind with whatever model arrives, so any model it
                // cannot convert has to be dropped by a wrapper placed outside this one.
                listener.bind(view, mapper.apply(model));
            }

            @Override
            public void unbind()
            {
                // Forwarded on every call, whether or not a bind came first.
                listener.unbind();
            }
        };
    }
}

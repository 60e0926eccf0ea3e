/*
 * Fluent contract for a model fetch: callers chain whenFinished, onException and doWhile, each
 * returning the task, and then call start.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices;

public interface ServiceTask<MODEL_TYPE>
{
    public interface WhenFinished<MODEL_TYPE>
    {
        public void whenFinished(MODEL_TYPE model);
    }

    public interface OnException
    {
        public void onException(Exception e);
    }

    public interface Condition
    {
        public boolean isTrue();
    }

    public ServiceTask<MODEL_TYPE> whenFinished(WhenFinished<MODEL_TYPE> whenFinished);

    public ServiceTask<MODEL_TYPE> onException(OnException onException);

    public ServiceTask<MODEL_TYPE> doWhile(Condition condition);

    public void start();

    // defaults:

    public static final Condition alwaysTrue = new Condition()
    {
        @Override
        public boolean isTrue()
        {
            return true;
        }
    };

    /**
     * Defaults for doWhile and onException: alwaysTrue never stops a task, and nullOnException
     * discards exceptions.
     */
    public static final OnException nullOnException = new OnException()
    {
        @Override
        public void onException(Exception e){}
    };

}

/*
 * Stores the three callbacks a ServiceTask is given and later invokes them. The setter overloads
 * record a handler, and the same-named overloads that take data or no argument call it.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices;

public final class ServiceTaskBase<T> {

    private ServiceTask.WhenFinished<T> mWhenFinished;
    private ServiceTask.OnException mOnException;
    private ServiceTask.Condition mContinueCondition;


    public void whenFinished(ServiceTask.WhenFinished<T> whenFinished) {
       mWhenFinished = whenFinished;
    }


    public void onException(ServiceTask.OnException onException) {
       mOnException = onException;
    }


    public void doWhile(ServiceTask.Condition continueCondition) {
       mContinueCondition = continueCondition;
    }


    /**
     * Calls the stored handler directly, so whenFinished(handler) must be set first or this throws
     * NullPointerException; the same holds for onException and doWhile.
     */
    public void whenFinished(T dataObject) {
       mWhenFinished.whenFinished(dataObject);
    }


    public void onException(Exception entityException) {
       mOnException.onException(entityException);
    }


    public boolean doWhile() {
       return mContinueCondition.isTrue();
    }


    public ServiceTask.WhenFinished<T> getWhenFinished() {
        return mWhenFinished;
    }

    public ServiceTask.OnException getOnException()
    {
        return mOnException;
    }

    public ServiceTask.Condition getContinueCondition()
    {
        return mContinueCondition;
    }



}

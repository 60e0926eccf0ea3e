/*
 * Connects a FavouriteUI to a FavouritesEventListener. The constructor registers the controller as
 * the UI's listener, and each UI event is then forwarded together with the id set through setId.
 * Events are dropped while no event listener is set. updateButton records a button state and shows
 * it on the UI.
 */
package uk.co.quarator.android.iplayerradio.favourites;

public class FavouritesUIController implements FavouriteUIListener
{
    private FavouriteUI mFavouriteUI;
    private String mId;
    private FavouriteButtonState mFavouriteState;
    private FavouritesEventListener mFavouritesEventListener;

    public FavouritesUIController(FavouriteUI favouriteUI)
    {
        mFavouriteUI = favouriteUI;
        mFavouriteUI.setListener(this);
    }

    @Override
    public void onAdd() {
        // Without an event listener the request is dropped; the current mId, possibly null, is
        // what gets passed along.
        if(mFavouritesEventListener != null)
        {
            mFavouritesEventListener.onAddRequested(mId);
        }
    }

    @Override
    public void onDelete() {
        if(mFavouritesEventListener != null)
        {
            mFavouritesEventListener.onDeleteRequested(mId);
        }
    }

    @Override
    public void onGetAll() {
        if(mFavouritesEventListener != null)
        {
            mFavouritesEventListener.onGetAllRequested();
        }
    }

    @Override
    public void onGet() {
        if(mFavouritesEventListener != null)
        {
            mFavouritesEventListener.onGetRequested(mId);
        }
    }


    public void setId(String id)
    {
        mId = id;
    }

    public void updateButton(FavouriteButtonState favouriteState)
    {
        mFavouriteState = favouriteState;
        // With a null or empty id the button is hidden whatever state was asked for, yet
        // getFavouriteState still returns the requested state. For example, updateButton(state)
        // with mId == "" shows HIDDEN but stores state.
        if(mId == null || mId.equals(""))
        {
            mFavouriteUI.setState(FavouriteButtonState.HIDDEN);
        }
        else
        {
            mFavouriteUI.setState(favouriteState);
        }
    }

    public void setFavouritesEventListener(FavouritesEventListener favouritesEventListener)
    {
        mFavouritesEventListener = favouritesEventListener;
    }

    public FavouriteUI getFavouriteUIForTest()
    {
        return mFavouriteUI;
    }

    public FavouriteButtonState getFavouriteState()
    {
        return mFavouriteState;
    }

    public interface FavouritesEventListener
    {
        public void onAddRequested(String tlecId);
        public void onDeleteRequested(String tlecId);
        public void onGetAllRequested();
        public void onGetRequested(String tlecId);
    }
}

/*
 * Shows a two-button sign-in dialog over an activity and turns the user's choice into a
 * BbcIdActivity launch for result. showBBCiDSignInDialog builds one of two dialogs, which differ
 * only in their message, and keeps the latest one in mSignInDialog. In both dialogs the register
 * button calls onRegister and the sign-in button calls onNotLoggedIn on the shared listener. The
 * listener dismisses the dialog, sets LOGIN_REQUEST to false or true, and picks a request code by
 * requesting feature, so the activity's onActivityResult can tell playlister and favourites
 * attempts apart.
 */
package uk.co.quarator.android.iplayerradio.bbcid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dialogfragments.AlertDialogFragment;

public class BbcIdDialog {

    /**
     * Returned by getRequestCode and passed to startActivityForResult; callers compare results
     * against these values.
     */
    public static final int REQUEST_PLAYLISTER_LOGIN_ATTEMPT = 10;
    public static final int REQUEST_FAVOURITES_LOGIN_ATTEMPT = 20;

    private static final String BBCID_DIALOG = "BBCID_DIALOG";
    private AlertDialogFragment mSignInDialog;
    private Activity mActivity;

    public BbcIdDialog(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Used only by showBBCiDSignInDialog; the static factories accept any listener, or null.
     */
    private BbcIdLoginListener mBbcIdLoginListener = new BbcIdLoginListener() {
        @Override
        public void onNotLoggedIn(BbcIdRequestType requestType) {
            // Closes the current dialog before leaving for BbcIdActivity.
            dismissSignInDialog();

            Intent loginIntent = new Intent(mActivity, BbcIdActivity.class);
            loginIntent.putExtra(BbcIdActivity.LOGIN_REQUEST, true);

            int code = getRequestCode(requestType);

            //Start the activity, but for a result
            mActivity.startActivityForResult(loginIntent, code);
        }

        @Override
        public void onRegister(BbcIdRequestType requestType) {
            dismissSignInDialog();

            Intent registerIntent = new Intent(mActivity, BbcIdActivity.class);
            // False selects the registration endpoint in BbcIdActivity.
            registerIntent.putExtra(BbcIdActivity.LOGIN_REQUEST, false);

            int code = getRequestCode(requestType);

            //Start the activity, but for a result
            mActivity.startActivityForResult(registerIntent, code);
        }
    };

    private int getRequestCode(BbcIdRequestType requestType) {
        // Stays -1 if requestType matches neither case.
        int code = -1;
        switch (requestType) {
            case PLAYLISTER:
                code = REQUEST_PLAYLISTER_LOGIN_ATTEMPT;
                break;
            case FAVOURITES:
                code = REQUEST_FAVOURITES_LOGIN_ATTEMPT;
                break;
            default:
                break;
        }
        return code;
    }

    public void dismissSignInDialog() {
        // Only the latest dialog is held, so an earlier one replaced by a second show call is not
        // dismissed here.
        if (mSignInDialog != null) {
            mSignInDialog.dismiss();
        }
    }


    public void showBBCiDSignInDialog(boolean authorised, BbcIdRequestType requestType) {

        // True gives the login-or-register message for the feature and false gives the
        // no-longer-signed-in message; both offer the same two buttons.
        if (authorised) {
            mSignInDialog = createLoginOrRegisterDialog(mActivity, mBbcIdLoginListener, requestType);
        } else {
            mSignInDialog = createNoLongerSignedInDialog(mActivity, mBbcIdLoginListener, requestType);
        }
        // Shown only when the dialog is neither pending nor added, then marked pending, which
        // guards against adding the same fragment twice.
        if (!mSignInDialog.getAddPending() && !mSignInDialog.isAdded()) {
            mSignInDialog.show(mActivity.getFragmentManager(), BBCID_DIALOG);
            mSignInDialog.setAddPending();
        }
    }

    /**
     * Returns a dialog with title and message for when user is not already logged in.
     *
     * @param context
     * @param bbcIdLoginListener
     * @param requestType
     * @return
     */
    public static AlertDialogFragment createLoginOrRegisterDialog(Context context,
                                                                  final BbcIdLoginListener bbcIdLoginListener, final BbcIdRequestType requestType) {

        AlertDialogFragment frag = AlertDialogFragment.newInstance(context);
        AlertDialogFragment.Builder builder = frag.getBuilder();

        builder.setTitle(context.getString(R.string.bbc_id_dialog_title));
        builder.setMessage(getDialogMessage(context, requestType));


        String positiveString = context.getString(R.string.bbc_id_dialog_register);

        builder.setPositiveButton(positiveString, new View.OnClickListener() {
            public void onClick(View v) {
                // With a null listener, clicking this button calls nothing from here.
                if (bbcIdLoginListener != null) {
                    bbcIdLoginListener.onRegister(requestType);
                }
            }
        });

        String negativeString = context.getString(R.string.bbc_id_dialog_sign_in);
        builder.setNegativeButton(negativeString, new View.OnClickListener() {
            public void onClick(View v) {
                if (bbcIdLoginListener != null) {
                    bbcIdLoginListener.onNotLoggedIn(requestType);
                }
            }
        });


        return frag;
    }

    private static String getDialogMessage(Context context, BbcIdRequestType requestType) {
        // Starts with the generic message and swaps in the feature-specific one for PLAYLISTER or
        // FAVOURITES.
        String defaultMessage = context.getString(R.string.bbc_id_sign_in);
        switch (requestType) {
            case PLAYLISTER:
                defaultMessage = context.getString(R.string.bbc_id_sign_in_playlister);
                break;
            case FAVOURITES:
                defaultMessage = context.getString(R.string.bbc_id_sign_in_favourites);
                break;
            default:
                break;
        }

        return defaultMessage;
    }

    public static AlertDialogFragment createNoLongerSignedInDialog(Context context, final BbcIdLoginListener bbcIdLoginListener, final BbcIdRequestType requestType) {
        AlertDialogFragment frag = AlertDialogFragment.newInstance(context);
        AlertDialogFragment.Builder builder = frag.getBuilder();

        builder.setTitle(context.getString(R.string.bbc_id_dialog_title));
        builder.setMessage(context.getString(R.string.bbc_id_no_longer_signed_in));

        String positiveString = context.getString(R.string.bbc_id_dialog_register);
        builder.setPositiveButton(positiveString, new View.OnClickListener() {
            public void onClick(View v) {
                if (bbcIdLoginListener != null) {
                    bbcIdLoginListener.onRegister(requestType);
                }
            }
        });

        String negativeString = context.getString(R.string.bbc_id_dialog_sign_in);
        builder.setNegativeButton(negativeString, new View.OnClickListener() {
            public void onClick(View v) {
                if (bbcIdLoginListener != null) {
                    bbcIdLoginListener.onNotLoggedIn(requestType);
                }
            }
        });


        return frag;
    }

    public boolean isDialogShowing() {
        // False before any dialog has been shown, and false while the latest dialog is added but
        // not visible.
        return mSignInDialog != null && mSignInDialog.isVisible();
    }
}

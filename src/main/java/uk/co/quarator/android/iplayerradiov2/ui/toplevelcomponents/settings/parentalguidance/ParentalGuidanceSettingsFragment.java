/*
 * PIN setup screen for parental control. In onAttach it creates a SearchInputController from the
 * minimum PIN length resource and a message handler. When that handler gets a SearchMessage, it
 * stores the message text as the PIN and then turns parental control on. The PIN view is created
 * and bound in onCreateView. onDestroyView hides the keyboard and then tells the controller the
 * view is gone, and onResume reports the page view.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.parentalguidance;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppSettings;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.messagebus.MessageBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.search2.SearchInputController;
import uk.co.quarator.android.iplayerradiov2.ui.views.settings.parentalguidance.PinEntryViewImpl;

public final class ParentalGuidanceSettingsFragment extends BaseFragment {

  private SearchInputController presenter;
  private SetupPagePresenter pagePresenter;
  /**
   * Kept as a field so that onDestroyView can hide the keyboard through the same view that was
   * bound.
   */
  private PinEntryViewImpl pinSettingsView;

  public static Fragment newInstance() {
    return new ParentalGuidanceSettingsFragment();
  }

  @Override public void onAttach(final Activity activity) {
    super.onAttach(activity);

    // Read from the integer resource min_pin_length and passed to the controller.
    final int minPinSize = getActivity().getResources().getInteger(R.integer.min_pin_length);
    presenter = new SearchInputController(minPinSize, createPinMessageHandler(activity));

    pagePresenter = new SetupPagePresenter(this);
  }

  private MessageHandler createPinMessageHandler(final Activity activity) {
    final AppSettings appSettings = SettingsLookup.resolveSettings(activity);
    // The binder is created on this fragment, with a single SearchMessage handler registered.
    return MessageBinder.create(this)
                        .register(SearchInputController.SearchMessage.class,
                            new MessageBinder.Handler2<SearchInputController.SearchMessage>() {
                              @Override public SearchInputController.SearchMessage handle(final SearchInputController.SearchMessage message) {
                                // The PIN is saved before parental control is enabled, so the
                                // stored PIN is set by the time the flag turns on.
                                appSettings.setPin(message.getText());
                                appSettings.setParentalControlEnabled(true);
                                // The same message is returned unchanged after both settings
                                // writes.
                                return message;
                              }
                            });
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.parental_guidance_settings, container, false);

    pinSettingsView = new PinEntryViewImpl(view);
    presenter.bindView(pinSettingsView);

    return view;
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Runs before the controller is notified, while pinSettingsView still refers to the view that
    // was bound.
    pinSettingsView.hideKeyboard();
    presenter.onViewDestroyed();
  }

  @Override public void onResume() {
    super.onResume();
    pagePresenter.sendPageView();
  }
}

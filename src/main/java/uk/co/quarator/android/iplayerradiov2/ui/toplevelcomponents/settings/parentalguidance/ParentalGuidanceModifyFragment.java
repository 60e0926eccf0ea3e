/*
 * Screen for changing parental control once it is set up. In onAttach it builds a MessageBus and
 * hands it, with a ParentalControlGate, to a StationSwitchController. On that bus, ToggleMessage
 * writes the enabled flag into app settings, and any other message goes to this fragment as the
 * fallback handler. onCreateView wraps the inflated layout in a LockViewImpl and binds it to the
 * controller, and onResume reports the page view.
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
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ParentalControlGate;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.search2.StationSwitchController;
import uk.co.quarator.android.iplayerradiov2.ui.views.settings.parentalguidance.LockViewImpl;

public final class ParentalGuidanceModifyFragment extends BaseFragment {

  private StationSwitchController presenter;
  private ModifyPagePresenter pagePresenter;

  public static Fragment newInstance() {
    return new ParentalGuidanceModifyFragment();
  }

  @Override public void onAttach(final Activity activity) {
    super.onAttach(activity);
    // The bus and the controller are built on attach, so they exist before onCreateView binds a
    // view.
    final MessageBus messageHandler = createMessageDispatcher(activity);
    final ParentalControlGate modalHost = new ParentalControlGate(activity);

    presenter = new StationSwitchController(messageHandler, modalHost);

    pagePresenter = new ModifyPagePresenter(this);
  }

  private MessageBus createMessageDispatcher(final Activity activity) {
    // Captured once, and used by the handler below whenever a toggle arrives.
    final AppSettings settings = SettingsLookup.resolveSettings(activity);

    MessageBus messageBus = new MessageBus();
    // Messages with no registered handler are passed to this fragment.
    messageBus.setFallbackHandler(this);
    messageBus.addHandler(StationSwitchController.ToggleMessage.class, new MessageBus.Handler2<StationSwitchController.ToggleMessage>() {
      @Override public void handle(final StationSwitchController.ToggleMessage message) {
        // The enabled value in the message is copied directly into settings, so both true and
        // false are stored.
        settings.setParentalControlEnabled(message.getEnabled());
      }
    });

    return messageBus;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.parental_guidance_modify, container, false);

    // The controller receives a fresh view wrapper on every onCreateView, for example after the
    // view is recreated.
    final LockViewImpl pinSettingsView = new LockViewImpl(view);
    presenter.bindView(pinSettingsView);

    return view;
  }

  @Override public void onResume() {
    super.onResume();
    pagePresenter.sendPageView();
  }
}

/*
 * Loads a programme for the current tlec, fills a FollowButtonView with its title, image and
 * follow button, and tells two selectors its id and type. Binding starts either from a programme
 * id, which is first resolved to its tlec, or straight from a tlec; each async step carries the id
 * it started with, and its doWhile condition checks that the id is still current and a view is
 * bound. The inner FollowButtonController posts through a bus that routes FollowedMessage to one
 * selector and TlecIdMessage to the other, so follow actions reach them.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programme;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.listchanges.ListChangeResult;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TlecMessageSelector;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TlecProgrammeSelector;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ViewAllEpisodesMsg;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.follows.FollowButtonView;
import uk.co.quarator.android.iplayerradiov2.ui.followbutton.FollowButton;
import uk.co.quarator.android.iplayerradiov2.ui.messagebus.MessageBinder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

final class ProgrammeControllerImpl extends BaseViewController<FollowButtonView> implements ProgrammeController {

    private static final String CLASS_NAME = "uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.k.d";
    /**
     * Created by createMessageBus during construction and used once episodes load.
     */
    private TlecProgrammeSelector tlecProgrammeSelector;
    private TlecMessageSelector tlecMessageSelector;

    private final ProgrammeServices programmeServices;
    private final FollowButtonController followController;
    private final TaskQueue contextStore;
    /**
     * Compared by identity to the NULL sentinels in hasProgramme and hasTlec, so only those shared
     * instances count as absent.
     */
    private ProgrammeId programmeId = ProgrammeId.NULL;
    private TlecId tlecId = TlecId.NULL;

    private MessageHandler messageBus;

    private final boolean showAllEpisodes;

    @Override
    public void onViewInflated(FollowButtonView view) {
        bindView(view);
    }

    ProgrammeControllerImpl(Dependencies dependencies, MessageHandler messageHandler, boolean showAllEpisodes) {
        this.programmeServices = dependencies.getModelServices().getProgrammeServices();
        this.contextStore = dependencies.getConfigProvider();
        this.messageBus = messageHandler;
        this.showAllEpisodes = showAllEpisodes;
        // createMessageBus also assigns both selector fields, so this call must stay in the
        // constructor, before any load can use them.
        followController = new FollowButtonController(dependencies, createMessageBus(messageHandler));
    }

    @Override
    public void onTlecChanged(TlecId tlecId) {
        // Stored even with no view; bindView loads it later.
        this.tlecId = tlecId;
        if (hasView()) {
            loadEpisodes();
        }
    }

    public void bindView(FollowButtonView view) {
        super.onViewInflated(view);

        // A programme without a tlec is resolved first; with a tlec the programme step is skipped;
        // with neither, nothing loads.
        if (hasProgramme() && !hasTlec()) {
            loadProgramme();
        } else if (hasTlec()) {
            loadEpisodes();
        }
    }

    @Override
    public void onViewDestroyed() {
        // Unbinds this controller's view and then the follow controller's.
        super.onViewDestroyed();
        followController.onViewDestroyed();
    }

    private void loadProgramme() {
        ServiceTask<Programme> task = programmeServices.createProgrammeTask(programmeId, contextStore);

        final ProgrammeId currentId = programmeId;
        task.doWhile(new ServiceTask.Condition() {
            @Override
            public boolean isTrue() {
                // Fails once the view is gone or programmeId has changed since this task started.
                return hasView() && currentId != null && currentId.equals(programmeId);
            }
        });

        task.whenFinished(new ServiceTask.WhenFinished<Programme>() {
            @Override
            public void whenFinished(Programme programme) {
                onProgrammeFinished(programme);
            }

            public void onProgrammeFinished(Programme programme) {
                onProgrammeLoaded(programme);
            }
        });

        task.onException(new ServiceTask.OnException() {
            @Override
            public void onException(Exception e) {
            }
        });

        task.start();
    }

    private void onProgrammeLoaded(final Programme programme) {
        // The loaded programme supplies the tlec, and only a non-NULL tlec continues to the
        // episode load.
        this.tlecId = programme.getTlec();
        if (hasView() && hasTlec()) {
            loadEpisodes();
        }
    }

    private void loadEpisodes() {
        ServiceTask<Programme> task = programmeServices.createProgrammeTask(tlecId, contextStore);

        final TlecId currentTlec = tlecId;
        task.doWhile(new ServiceTask.Condition() {
            @Override
            public boolean isTrue() {
                return hasView() && currentTlec != null && currentTlec.equals(tlecId);
            }
        });

        task.whenFinished(new ServiceTask.WhenFinished<Programme>() {
            @Override
            public void whenFinished(Programme programme) {
                onEpisodesFinished(programme);
            }

            public void onEpisodesFinished(Programme programme) {
                // Binds the follow button on every successful load, handing it the current tlec.
                bindFollowButton();
                // Both selectors get a TlecId built from the loaded programme's own id string, not
                // from the tlecId field.
                tlecProgrammeSelector.setProgramme(new TlecId(programme.getId().stringValue()), programme);
                tlecMessageSelector.select(new TlecId(programme.getId().stringValue()), programme);
                getView().setProgrammeTitle(programme.getDisplayTitle());
                if (showAllEpisodes) {
                    getView().setTlecClickListener(new FollowButtonView.FollowButtonListener() {
                        @Override
                        public void onTlecClicked() {
                            // Reads the field at click time, so after a later onTlecChanged a
                            // click posts the newer id.
                            messageBus.handle(new ViewAllEpisodesMsg(ProgrammeControllerImpl.this.tlecId));
                        }
                    });
                }

                getView().show();
                // The thumbnail is fetched by its own task only after the view is shown.
                loadThumbnail(programme.getImageTemplateUrl());
                tlecProgrammeSelector.setType(programme.getType());
                tlecMessageSelector.setProgrammeType(programme.getType());
            }
        });

        task.onException(new ServiceTask.OnException() {
            @Override
            public void onException(Exception e) {
            }
        });

        task.start();
    }

    private void bindFollowButton() {
        // A new FollowButton wraps the view's follow button on each load.
        FollowButton followButton = new FollowButton(getView().getFollowButton());
        // Setting the id before bindView makes the refresh inside bindView use this tlec rather
        // than the previous one.
        followController.setTlecId(tlecId);
        followController.bindView(followButton);
    }

    private void loadThumbnail(String url) {
        ServiceTask<BitmapHolder> task = programmeServices.createProgrammeThumbnailImageTask(url, contextStore);
        task.doWhile(new ServiceTask.Condition() {
            @Override
            public boolean isTrue() {
                // Unlike the other loads, this checks only that a view is bound, not which tlec is
                // current.
                return hasView();
            }
        }).onException(new ServiceTask.OnException() {
            @Override public void onException(Exception e) {
            }
        }).whenFinished(new ServiceTask.WhenFinished<BitmapHolder>() {
            @Override
            public void whenFinished(BitmapHolder bitmap) {
                onThumbnailLoaded(bitmap);
            }

            public void onThumbnailLoaded(BitmapHolder bitmap) {
                // Checked again before touching the view.
                if (hasView()) {
                    getView().setProgrammeImage(bitmap);
                }
            }
        }).start();
    }

    private MessageHandler createMessageBus(MessageHandler messageHandler) {
        tlecProgrammeSelector = new TlecProgrammeSelector();
        tlecMessageSelector = new TlecMessageSelector();
        // FollowedMessage goes to tlecProgrammeSelector and TlecIdMessage to tlecMessageSelector.
        return MessageBinder.create(messageHandler)
                .register(FollowedMessage.class, tlecProgrammeSelector)
                .register(TlecIdMessage.class, tlecMessageSelector);
    }

    @Override
    public void onTlecResult(TlecId tlecId, ListChangeResult result) {
        // The follow controller decides whether the result applies to the tlec it shows.
        followController.onTlecResult(tlecId, result);
    }

    private boolean hasProgramme() {
        return programmeId != ProgrammeId.NULL;
    }

    private boolean hasTlec() {
        return tlecId != TlecId.NULL;
    }
}

/*
 * Presents one programme display to callers while holding two CarouselProgrammeViewImpl instances
 * in a DoubleBuffer. Every ProgrammeView call goes to whichever instance the buffer reports as
 * current, and resetView swaps the buffer so that later calls reach the other instance. The buffer
 * is given two callbacks: the swap callback fades out everything on the view it receives, and the
 * release callback hides everything on it.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.stations;

import uk.co.quarator.android.iplayerradiov2.ui.e.home.ProgrammeView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.DoubleBuffer;

public final class CarouselProgrammeController implements ProgrammeView {
    private final DoubleBuffer<CarouselProgrammeViewImpl> programmeView;

    public CarouselProgrammeController(final CarouselProgrammeViewImpl programmeView1, final CarouselProgrammeViewImpl programmeView2) {
        final DoubleBuffer.OnBufferSwapped<CarouselProgrammeViewImpl> enterAction = new DoubleBuffer.OnBufferSwapped<CarouselProgrammeViewImpl>() {
            @Override
            public void accept(final CarouselProgrammeViewImpl programmeView) {
                programmeView.fadeOutAll();
            }
        };
        final DoubleBuffer.OnBufferReleased<CarouselProgrammeViewImpl> exitAction = new DoubleBuffer.OnBufferReleased<CarouselProgrammeViewImpl>() {
            @Override
            public void accept(final CarouselProgrammeViewImpl programmeView) {
                programmeView.hideAll();
            }
        };
        this.programmeView = new DoubleBuffer<CarouselProgrammeViewImpl>(programmeView1, programmeView2, enterAction, exitAction);
    }


    @Override
    public void setProgress(final long currentTime, final long maxTime) {
        currentView().setProgress(currentTime, maxTime);
    }

    /**
     * Looked up on every call rather than cached, so calls made after a swap reach the newly
     * current view.
     */
    private CarouselProgrammeViewImpl currentView() {
        return programmeView.current();
    }

    @Override
    public void setProgrammeTitle(final String title) {
        currentView().setProgrammeTitle(title);
    }

    @Override
    public void setProgrammeSubTitle(final String subTitle) {
        currentView().setProgrammeSubTitle(subTitle);
    }

    @Override
    public void setStationTitle(final String title) {
        currentView().setStationTitle(title);
    }


    @Override
    public void showLoading() {
        currentView().showLoading();
    }

    @Override
    public void showEmpty() {
        currentView().showEmpty();
    }

    @Override
    public void show() {
        currentView().show();
    }

    /**
     * Swapping is the only way the target view changes, so setters called before this land on the
     * old view and those called after land on the other one.
     */
    void resetView() {
        programmeView.swap();
    }
}

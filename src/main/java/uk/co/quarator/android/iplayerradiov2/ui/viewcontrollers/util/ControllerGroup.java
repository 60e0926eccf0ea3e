/*
 * Bundles StatefulViewController instances, built through ControllerGroupBuilder, so they are
 * destroyed, saved and restored as one. getStates returns an Object array in the order the
 * controllers were added, and restoreStates hands each entry back by that same position.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util;

import java.util.ArrayList;
import java.util.List;

public final class ControllerGroup {

    List<StatefulViewController> controllers;

    private ControllerGroup(List<StatefulViewController> controllers) {

        this.controllers = controllers;
    }

    public void destroyAll() {
        for (StatefulViewController controller : controllers)
        {
            controller.onViewDestroyed();
        }
    }

    public Object getStates() {
        ArrayList states = new ArrayList();
        for(StatefulViewController controller : controllers)
        {
            states.add(controller.getState());
        }

        return states.toArray();
    }

    /**
     * data must be the Object[] from getStates on a group with the same controllers in the same
     * order; a different length throws IllegalStateException before any controller is touched.
     */
    public void restoreStates(Object data) {
        Object[] array = (Object[]) data;
        int countStates = array.length;
        if (countStates != controllers.size()) throw new IllegalStateException("Must be same number of states and child controllers");

        for (int i = 0; i < countStates; i++) {
            StatefulViewController childController = controllers.get(i);
            childController.restoreState(array[i]);
        }
    }

    public static class ControllerGroupBuilder {
        ArrayList<StatefulViewController> controllers = new ArrayList<StatefulViewController>();

        public ControllerGroupBuilder addController(StatefulViewController controller) {
            this.controllers.add(controller);
            return this;
        }

        public ControllerGroup build(){
            // The group keeps the builder's own list rather than a copy, so later addController
            // calls on this builder also reach the built group.
            return new ControllerGroup(controllers);
        }
    }
}

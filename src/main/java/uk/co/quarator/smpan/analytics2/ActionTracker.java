/*
 * Defines the sink that analytics events are sent to: an Action made of a category and a name,
 * plus a string context map. NO_OP is provided for places where nothing should be recorded.
 */
package uk.co.quarator.smpan.analytics2;

import java.util.Map;

public interface ActionTracker {

    void trackAction(Action action, Map<String, String> context);
    
    /**
     * Shared instance that ignores every call. It can be passed wherever an ActionTracker is
     * required.
     */
    ActionTracker NO_OP = new ActionTracker() {
        @Override
        public void trackAction(Action action, Map<String, String> context) {
            //Do nothing
        }
    };

    /**
     * Value type. Two Actions are equal when both category and name are equal. Null fields are
     * allowed, and a null field equals only null.
     */
    final class Action {
        private final String category;
        private final String name;

        public Action(String category, String name) {
            this.category = category;
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Action action = (Action) o;

            if (category != null ? !category.equals(action.category) : action.category != null) return false;
            if (name != null ? !name.equals(action.name) : action.name != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Uses the usual multiply-by-31 combination, and a null field contributes 0, so new
            // Action(null, null) hashes to 0.
            int result = category != null ? category.hashCode() : 0;
            result = 31 * result + (name != null ? name.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            // Renders as "category::name", for example "error::error_4200". A null field prints as
            // "null".
            return String.format("%s::%s", category, name);
        }
    }

}

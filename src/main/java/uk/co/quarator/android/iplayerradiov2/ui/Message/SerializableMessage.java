/*
 * Marks messages as Serializable; INSTANCE is a stateless anonymous implementation.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Message;

import java.io.Serializable;

public interface SerializableMessage extends Serializable {

    public static final SerializableMessage INSTANCE = new SerializableMessage(){};
}

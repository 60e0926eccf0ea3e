/*
 * Converts a SerializableMessage to and from a Base64 string of its Java serialized form.
 */
package uk.co.quarator.android.iplayerradiov2.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import uk.co.quarator.android.iplayerradiov2.ui.Message.SerializableMessage;

public class MessageCodec {
	private final static String TAG = "uk.co.quarator.android.iplayerradiov2.k.b";

	public SerializableMessage decodeMessage(String encoded, int flags) {
		// The flags must match those used when encoding, and encodeMessage always uses DEFAULT.
		byte[] base64Blob = Base64.decode(encoded.getBytes(), flags);
		ByteArrayInputStream bais = new ByteArrayInputStream(base64Blob);
		SerializableMessage message = null;
        try {
            ObjectInputStream ois = new ObjectInputStream(bais);
            message = (SerializableMessage) ois.readObject();
            ois.close();
        } catch (IOException e) {
            // On read or class errors this logs and returns null; a different serialized type
            // instead fails the cast with a ClassCastException that is not caught here.
            Logger.error(TAG, "couldn't decode from base64", e);
        } catch (ClassNotFoundException e) {
        	Logger.error(TAG, "couldn't decode from base64", e);
        }
        
        return message;
	}

	public String encodeMessage(SerializableMessage message) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(message);
			oos.flush();
			oos.close();
		} catch (IOException e) {
			Logger.error(TAG, "couldn't encode to base64", e);
		}
		// DEFAULT flags break the Base64 output into lines of 76 characters.
		return new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
	}
	
}

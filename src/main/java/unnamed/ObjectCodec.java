/*
 * Converts a Serializable object to Base64 text with Java serialization, and back. A null argument
 * yields null. Any serialization, decoding or missing-class failure is printed and also yields
 * null, so a caller cannot tell it from null input.
 */
package unnamed;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class ObjectCodec<E> {

    public static String serialize(Serializable object) {
        String out = null;
        if (object != null) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream outputStream = new ObjectOutputStream(bos);
                outputStream.writeObject(object);
                // Base64.DEFAULT inserts line breaks, which the DEFAULT decode below accepts.
                out = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return out;
    }

    public static Serializable deserialize(String object) {
        Serializable out = null;
        if (object != null) {
            try {
                ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decode(object, Base64.DEFAULT));
                ObjectInputStream inputStream = new ObjectInputStream(bis);
                // The cast cannot fail, because deserialization produces only Serializable objects
                // or null.
                out = (Serializable) inputStream.readObject();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IllegalArgumentException e) {
                // The text is not Base64.
                e.printStackTrace();
                return null;
            }
        }
        return out;
    }
}

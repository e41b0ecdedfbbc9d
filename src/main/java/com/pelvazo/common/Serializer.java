/*
 * Converts any Serializable object to a byte array with standard Java serialization and back
 * again. deserialize expects bytes written by serialize or another ObjectOutputStream.
 */
package com.pelvazo.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class Serializer<T>
{
    @SuppressWarnings("unchecked")
    public final T deserialize(byte[] bytes) throws IOException, ClassNotFoundException
    {
        ByteArrayInputStream bos = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = new ObjectInputStream(bos);

        // The cast is unchecked, so a wrong T is not caught here; it shows up as a
        // ClassCastException where the caller uses the result.
        T result = (T)ois.readObject();
        return result;
    }

    public final byte[] serialize(Serializable obj) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);

        oos.writeObject(obj);
        oos.flush();
        oos.close();

        return bos.toByteArray();
    }
}

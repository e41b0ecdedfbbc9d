/*
 * Turns a Serializable object into bytes for a database blob and back again, with standard Java
 * serialization (the same format as Serializer).
 */
package com.pelvazo.common;

import java.io.IOException;
import java.io.Serializable;

public final class Freezer<T>
{
    private final Serializer<T> serializer = new Serializer<T>();

    public byte[] freeze(Object obj) throws IOException
    {
        return serializer.serialize((Serializable) obj);
    }

    public T thaw(byte[] bytes) throws IOException, ClassNotFoundException
    {
        return serializer.deserialize(bytes);
    }
}

/*
 * Freezer for Externalizable objects: freeze writes the object with an ObjectOutputStream, thaw
 * reads it back. The string helpers let an Externalizable write and read strings that may be null.
 */
package com.pelvazo.common;

import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public final class FreezerE<T extends Externalizable>
{
    private final ExternalizableHelper<T> helper = new ExternalizableHelper<T>();

    public byte[] freeze(Externalizable obj) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(obj);
        oos.close();
        return bos.toByteArray();
    }

    public T thaw(byte[] bytes) throws IOException, ClassNotFoundException
    {
        return helper.deserialize(bytes);
    }

    public static String readExternalString(ObjectInput in) throws IOException
    {
        return ExternalizableHelper.readNullableUTF(in);
    }

    public static void writeExternalString(ObjectOutput out, String str) throws IOException
    {
        ExternalizableHelper.writeNullableUTF(out, str);
    }
}

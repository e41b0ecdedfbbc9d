/*
 * Helpers for Externalizable classes. deserialize turns serialized bytes back into an object. The
 * string pair lets a value that may be null go through writeUTF, which takes no null: null is
 * written as a sentinel text, and readNullableUTF turns that text back into null.
 */
package com.pelvazo.common;

import java.io.ByteArrayInputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;

public final class ExternalizableHelper<T extends Externalizable>
{
    @SuppressWarnings("unchecked")
    public final T deserialize(byte[] bytes) throws IOException, ClassNotFoundException
    {
        ByteArrayInputStream bos = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = new ObjectInputStream(bos);

        T result = (T)ois.readObject();
        return result;
    }

    /**
     * A real string equal to this sentinel also reads back as null, so the text must never appear
     * as actual data.
     */
    private static final String NULL_TEXT = "x+4@@~~";
    
    public static void writeNullableUTF(ObjectOutput out, String str) throws IOException 
    {
        if(str == null)
        {
            str = NULL_TEXT;
        }
        out.writeUTF(str);
    }

    public static String readNullableUTF(ObjectInput in) throws IOException 
    {
        final String str = in.readUTF();
        return (NULL_TEXT.equals(str) ? null : str); 
    }
}

package com.norvario.core.utility;

import android.util.Pair;

import java.io.Serializable;

/**
 * A name and a Serializable value, one argument of an OCVArgs.
 */
public class SerialPair extends Pair<String, Serializable>
{
    public SerialPair(String name, Serializable value)
    {
        super(name, value);
    }
}

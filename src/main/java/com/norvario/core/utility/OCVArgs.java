package com.norvario.core.utility;

import android.util.Pair;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A screen's arguments by name; equal arguments give equal hashes.
 */
public class OCVArgs extends HashMap<String, Serializable>
{
    @SafeVarargs
    public OCVArgs(Pair<String, ? extends Serializable>... pairs)
    {
        for (Pair<String, ? extends Serializable> pair : pairs)
        {
            put(pair.first, pair.second);
        }
    }
}

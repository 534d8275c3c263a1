package com.norvario.core.base;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Parses a feed off the main thread: the start delegate runs first, parse(eid) in the background,
 * then the result, or the error text when parse throws, reaches the return delegate on the main
 * thread, and last the end delegate.
 */
public abstract class BaseParser<T> extends AsyncTask<Void, Void, Vector<T>>
{
    private final Delegate startDelegate, endDelegate;
    private final ReturnDelegate<Vector<T>> returnDelegate;
    private final String eid;
    private String error;

    protected BaseParser(@Nullable Delegate startDelegate, @Nullable Delegate endDelegate, @NonNull ReturnDelegate<Vector<T>> returnDelegate, String eid)
    {
        this.startDelegate = startDelegate;
        this.endDelegate = endDelegate;
        this.returnDelegate = returnDelegate;
        this.eid = eid;
    }

    protected abstract Vector<T> parse(String eid) throws Exception;

    @Override
    protected void onPreExecute()
    {
        if (startDelegate != null)
        {
            startDelegate.execute();
        }
    }

    @Override
    protected Vector<T> doInBackground(Void... voids)
    {
        try
        {
            return parse(eid);
        } catch (Exception e)
        {
            error = "Couldn't load the content: " + e.getMessage();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Vector<T> result)
    {
        if (error != null)
        {
            returnDelegate.error(error);
        } else
        {
            returnDelegate.receive(result);
        }
        if (endDelegate != null)
        {
            endDelegate.execute();
        }
    }

    /**
     * The text behind an address (http:, file: ...); a failed read throws.
     */
    protected String getSourceString(String address)
    {
        try (InputStream in = new URL(address).openStream())
        {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e)
        {
            throw new IllegalStateException(address, e);
        }
    }
}

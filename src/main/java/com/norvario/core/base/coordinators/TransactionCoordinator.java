/*
 * Runs tasks on the calling thread, and writes and reads Serializable values with Java
 * serialization as files in a "cache" folder of the app's files directory. It also starts other
 * apps with dial, mail and view intents. cache and load share file(), so the same group and key
 * always reach the same file, and both wrap any failure in IllegalStateException.
 */
package com.norvario.core.base.coordinators;

import android.content.Intent;
import android.net.Uri;

import com.norvario.core.base.Coordinator;
import com.norvario.core.base.CoordinatorActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLEncoder;

/**
 * Runs tasks, keeps values in the app's storage across restarts, and hands calls, mails and links
 * to the apps that open them.
 */
public class TransactionCoordinator extends Coordinator
{
    public TransactionCoordinator(CoordinatorActivity activity)
    {
        super(activity);
    }

    public void execute(Runnable task)
    {
        // Starts no thread; the task runs before execute returns.
        task.run();
    }

    private File file(String group, String key) throws Exception
    {
        File dir = new File(mAct.getFilesDir(), "cache");
        // mkdirs does nothing when the folder already exists.
        dir.mkdirs();
        // The group and key are URL-encoded into one flat file name, so "/" and other characters
        // cannot create subfolders. For example, group "map" with key "a b" becomes "map%2Fa+b".
        return new File(dir, URLEncoder.encode(group + "/" + key, "UTF-8"));
    }

    public void cache(String group, String key, Serializable value)
    {
        // Writing the same group and key again replaces the file.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(group, key))))
        {
            out.writeObject(value);
        } catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The value last cached under group and key; a value never cached throws.
     */
    public Object load(String group, String key)
    {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(group, key))))
        {
            return in.readObject();
        } catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    public void call(String number)
    {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        mAct.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public void email(String address)
    {
        mAct.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }

    public void openLink(String link)
    {
        // If no installed app handles the intent, startActivity throws ActivityNotFoundException.
        mAct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }
}

/*
 * Keeps the app's fragment navigation in step with the activity's support FragmentManager and
 * shares it through a static instance set by the constructor. newFragment either commits a new
 * fragment into R.id.fragment_layout and pushes it on fragStack, or, when a BaseFragment with the
 * same hash is already tracked, pops back down to that one. popBackStack removes the top entry
 * from fragStack, the hash map and the manager, runs the popped-fragment listeners registered for
 * it, then fires the one-shot onFragmentPopped callback. Popping always happens on the main
 * thread, posting itself there when called from elsewhere, and the back button is shown only while
 * more than one fragment is stacked.
 */
package com.norvario.core.base.coordinators;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.Coordinator;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.transactions.Delegate;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.ConcurrentLinkedDeque;

public class FragmentCoordinator extends Coordinator
{
    /**
     * Last coordinator constructed; getInstance returns null until one exists, and a later
     * construction replaces it.
     */
    private static FragmentCoordinator instance;

    /**
     * Pop listeners in registration order; each delegate's owning fragment is recorded in
     * listenerMap, and the two are added and removed together.
     */
    private Queue<Delegate> listeners = new ConcurrentLinkedDeque<>();

    /**
     * One-shot callback run after a pop attempt, including when the activity finishes or the top
     * does not match, and then cleared so it fires once.
     */
    public Delegate onFragmentPopped = null;

    /**
     * Tracked BaseFragments by hash; a key being present makes newFragment pop back to the
     * existing fragment instead of adding the new instance.
     */
    private Map<String, Fragment> fragments = new HashMap<>();
    /**
     * Push order of shown fragments; its size decides the back button and whether a pop finishes
     * the activity.
     */
    private Stack<Fragment> fragStack = new Stack<>();
    private FragmentManager fragmentManager;
    private HashMap<Delegate, BaseFragment> listenerMap = new HashMap<>();

    public FragmentCoordinator(@NonNull CoordinatorActivity activity)
    {
        super(activity);
        instance = this;
        // Every transaction in this class goes through this manager.
        fragmentManager = activity.getSupportFragmentManager();
    }

    public static FragmentCoordinator getInstance()
    {
        return instance;
    }

    /**
     * addFragment matters only for the first transaction, when the manager holds no fragments;
     * later navigations always replace with a slide animation. Loading, the cache message and
     * network threads are stopped first.
     */
    public void newFragment(Fragment fragment, boolean addFragment)
    {
        mAct.hideCacheMessage();
        mAct.stopLoading();
        mAct.networkCoordinator.cancelThreads();
        // With stack A, B, C, passing a fragment whose hash is A's pops C and then B, leaving A on
        // top, and the passed instance is never committed.
        if (fragment instanceof BaseFragment && fragments.containsKey(((BaseFragment) fragment).hash))
        {
            bringToFront((BaseFragment) fragment);
            // a fragment already exists in the back stack, so let's just bring that one to the front
            // if we are navigating to something already in the back stack...
        } else
        {
            if (fragment instanceof BaseFragment)
            {
                fragments.put(((BaseFragment) fragment).hash, fragment);
            }
            if (fragmentManager.getFragments().size() == 0)
            {
                FragmentTransaction trans = fragmentManager.beginTransaction();
                (addFragment ? trans.add(R.id.fragment_layout, fragment) : trans.replace(R.id.fragment_layout, fragment))
                        .addToBackStack((fragment instanceof BaseFragment) ? ((BaseFragment) fragment).hash : "")
                        .commitAllowingStateLoss();
            } else
            {
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.enter_right, R.anim.fade_out, R.anim.fade_in, R.anim.leave_right)
                        .replace(R.id.fragment_layout, fragment)
                        .addToBackStack((fragment instanceof BaseFragment) ? ((BaseFragment) fragment).hash : "")
                        .commitAllowingStateLoss();
            }
            fragStack.push(fragment);
            fragment.setUserVisibleHint(true);
            // if it is a new fragment...do a bunch of stuff
        }
        // Example: after the second distinct fragment the stack holds 2, so the back button
        // appears.
        if (fragStack.size() > 1)
        {
            mAct.showBackButton();
        } else
        {
            mAct.hideBackButton();
        }
    }

    public void newFragment(Fragment fragment)
    {
        newFragment(fragment, false);
    }

    /**
     * Each pass pops one entry. The loop stops when the top hash matches (case-insensitive) or the
     * manager back stack is empty, and makes at most as many passes as fragStack held at the start.
     */
    private void bringToFront(BaseFragment fragment)
    {
        for (int i = fragStack.size(); i > 0; i--)
        {
            // Stops when the manager has nothing left to pop.
            if (fragmentManager.getBackStackEntryCount() == 0)
            {
                break;
            }
            if (fragStack.peek() instanceof BaseFragment)
            {
                BaseFragment frag = (BaseFragment) fragStack.peek();
                if (frag.hash != null)
                {
                    if (frag.hash.equalsIgnoreCase(fragment.hash))
                    {
                        break;
                    }
                }
            }
            // With no argument this pops whatever is on top, and on the main thread it removes it
            // from fragStack before the next peek.
            popBackStack();
        }
    }

    public void clearBackStack()
    {
        // Network work is cancelled before popping synchronously down to the first entry, e.g.
        // four entries become one.
        mAct.networkCoordinator.cancelThreads();
        while (fragmentManager.getBackStackEntryCount() > 1)
        {
            fragmentManager.popBackStackImmediate();
        }
    }

    /**
     * A null fragment pops whatever is on top; otherwise only a top whose hash equals fragment's
     * is popped. With one or no stacked fragment the activity is finished instead.
     */
    public void popBackStack(final BaseFragment fragment)
    {
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            mAct.stopLoading();
            if (fragStack.size() > 1)
            {
                Fragment old = fragStack.peek();
                if (old instanceof BaseFragment && (fragment == null || ((BaseFragment) old).hash.equals(fragment.hash)))
                {
                    Fragment frag = fragStack.pop();
                    // Tracked fragments are popped by name, inclusively, so their entry and
                    // anything above it go; others pop just the top entry.
                    if (frag instanceof BaseFragment && fragments.containsKey(((BaseFragment) frag).hash))
                    {
                        fragments.remove(((BaseFragment) frag).hash);
                        fragmentManager.popBackStack(((BaseFragment) frag).hash, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        ((BaseFragment) frag).onFragmentPopped();
                    } else
                    {
                        fragmentManager.popBackStack();
                    }

                    // The queue is drained and rebuilt. Listeners owned by the popped hash run and
                    // are dropped from the queue and listenerMap; all others are re-queued in their
                    // original order.
                    Queue<Delegate> keeps = new ConcurrentLinkedDeque<>();
                    while (!listeners.isEmpty())
                    {
                        Delegate d = listeners.poll();
                        if (d != null && listenerMap.get(d).hash.equals(((BaseFragment) frag).hash))
                        {
                            d.execute();
                            listenerMap.remove(d);
                        } else
                        {
                            if (d != null)
                            {
                                keeps.offer(d);
                            }
                        }
                    }
                    listeners.addAll(keeps);
                    // Network work and the cache message are cleared only after a real pop.
                    mAct.networkCoordinator.cancelThreads();
                    mAct.hideCacheMessage();
                }
            } else
            {
                mAct.finish();
            }

            if (onFragmentPopped != null)
            {
                onFragmentPopped.execute();
                onFragmentPopped = null;
            }
        } else
        {
            // Same steps as above, posted to the UI thread so fragStack and the manager are only
            // changed there.
            mAct.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mAct.stopLoading();
                    if (fragStack.size() > 1)
                    {
                        Fragment old = fragStack.peek();
                        if (old instanceof BaseFragment && (fragment == null || ((BaseFragment) old).hash.equals(fragment.hash)))
                        {
                            Fragment frag = fragStack.pop();
                            if (frag instanceof BaseFragment && fragments.containsKey(((BaseFragment) frag).hash))
                            {
                                fragments.remove(((BaseFragment) frag).hash);
                                fragmentManager.popBackStack(((BaseFragment) frag).hash, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                ((BaseFragment) frag).onFragmentPopped();
                            } else
                            {
                                fragmentManager.popBackStack();
                            }

                            Queue<Delegate> keeps = new ConcurrentLinkedDeque<>();
                            while (!listeners.isEmpty())
                            {
                                Delegate d = listeners.poll();
                                if (d != null && listenerMap.get(d).hash.equals(((BaseFragment) frag).hash))
                                {
                                    d.execute();
                                    listenerMap.remove(d);
                                } else
                                {
                                    if (d != null)
                                    {
                                        keeps.offer(d);
                                    }
                                }
                            }
                            listeners.addAll(keeps);
                            mAct.networkCoordinator.cancelThreads();
                            mAct.hideCacheMessage();
                        }
                    } else
                    {
                        mAct.finish();
                    }

                    if (onFragmentPopped != null)
                    {
                        onFragmentPopped.execute();
                        onFragmentPopped = null;
                    }
                }
            });
        }
        // Reads the stack size on the calling thread; on the main thread this is after the pop
        // above.
        if (fragStack.size() <= 1)
        {
            mAct.hideBackButton();
        }
    }

    public void popBackStack()
    {
        popBackStack(null);
    }

    public FragmentManager getManager()
    {
        return fragmentManager;
    }

    /**
     * Returns the live stack, so changes by callers alter the coordinator's navigation state.
     */
    public Stack<Fragment> getFragStack()
    {
        return fragStack;
    }

    /**
     * Drops the delegate from both the queue and the owner map so it never runs.
     */
    public void removeOnFragmentPoppedListener(Delegate d)
    {
        listeners.remove(d);
        listenerMap.remove(d);
    }

    /**
     * The delegate runs once, when a pop removes a fragment whose hash equals frag's, and is then
     * discarded.
     */
    public void addOnFragmentPoppedListener(Delegate d, BaseFragment frag)
    {
        this.listeners.offer(d);
        listenerMap.put(d, frag);
    }
}

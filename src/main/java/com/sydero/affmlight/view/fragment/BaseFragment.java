/*
 * Shared base for the app's fragments. It keeps the attached host as context and, when the host
 * implements ResultListener, as callback, and it clears both on detach. It also offers helpers to
 * show, hide and cross-fade a primary and a secondary view, to start an ApiTask at most once per
 * task class, to cancel running AsyncTasks and to check connectivity. Further helpers reach the
 * host BaseActivity and the application's Dependencies. Several helpers depend on the host, so
 * they are meant to be called while the fragment is attached.
 */
package com.sydero.affmlight.view.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.sydero.affmlight.framework.Dependencies;
import com.sydero.affmlight.framework.ServiceProvider;
import com.sydero.affmlight.task.ApiTask;
import com.sydero.affmlight.view.activity.BaseActivity;

import java.util.LinkedList;

public class BaseFragment extends Fragment implements ServiceProvider {

    /**
     * Set in onAttach and reset to null in onDetach, so it is null outside that span.
     */
    protected Context context;
    private View primaryView;
    private View secondaryView;
    /**
     * Non-null only while the fragment is attached to a host that implements ResultListener.
     */
    protected ResultListener callback;
    /**
     * Holds every task that executeTask accepted; later calls compare their task's class against
     * these entries.
     */
    private final LinkedList<ApiTask<?>> pendingTasks = new LinkedList<>();

    /**
     * Returns false when the system gives no ConnectivityManager or there is no active network, so
     * having no answer counts as offline.
     */
    private boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                return info.isConnected();
            }
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // A host that doesn't implement ResultListener is still accepted, and callback then keeps
        // its null value.
        if (context instanceof ResultListener) {
            this.callback = (ResultListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
        this.callback = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stops the host's orientation from following the sensor. It throws when getMainActivity()
     * returns null.
     */
    void lockOrientation() {
        if (getMainActivity() != null) {
            getMainActivity().lockOrientation();
        } else {
            throw new RuntimeException(getClass().getCanonicalName() + "not in " + BaseActivity.class.getCanonicalName());
        }
    }

    /**
     * Lets the host's orientation follow the sensor again. It throws when getMainActivity()
     * returns null.
     */
    void unlockOrientation() {
        if (getMainActivity() != null) {
            getMainActivity().unlockOrientation();
        } else {
            throw new RuntimeException(getClass().getCanonicalName() + "not in " + BaseActivity.class.getCanonicalName());
        }
    }

    public void onRefresh() {
    }

    /**
     * Null entries are skipped, and only tasks in the RUNNING state are cancelled, with true
     * allowing their thread to be interrupted. A PENDING or FINISHED task is left as it is.
     */
    protected void cancelTasks(AsyncTask<?,?,?>... tasks) {
        for (AsyncTask<?, ?, ?> task : tasks) {
            if (task != null) {
                if (task.getStatus() == AsyncTask.Status.RUNNING) {
                    task.cancel(true);
                }
            }
        }
    }

    protected void setPrimaryView(View v) {
        this.primaryView = v;
    }

    public void setSecondaryView(View v) {
        this.secondaryView = v;
    }

    protected void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    protected void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    protected void toggleVisibility(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swaps the two views from setPrimaryView and setSecondaryView, which must both be set first.
     * With show true, the primary view fades to alpha 0 and ends GONE, while the secondary view
     * becomes VISIBLE and fades to alpha 1; show false does the reverse. Both fades last the
     * platform's short animation time.
     */
    protected void crossFadeViews(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        primaryView.setVisibility(show ? View.GONE: View.VISIBLE);
        primaryView.animate().setDuration(shortAnimTime).alpha(show ? 0.0f : 1.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The end listener sets the same visibility again, so the final state
                        // holds once the fade finishes.
                        primaryView.setVisibility(show? View.GONE: View.VISIBLE);
                    }
                });
        secondaryView.setVisibility(show ? View.VISIBLE: View.GONE);
        secondaryView.animate().setDuration(shortAnimTime).alpha(show ? 1.0f : 0.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        secondaryView.setVisibility(show? View.VISIBLE: View.GONE);
                    }
                });
    }

    public interface ResultListener {

        void onResult(BaseFragment fragment, boolean addToBackStack, String tag);
    }

    // Runs the task only if no task of the same class has been queued before
    synchronized void executeTask(ApiTask<?> task) {
        boolean isAlreadyRunning = false;
        for (ApiTask<?> existingTask: pendingTasks) {
            if (existingTask.getClass().equals(task.getClass())) {
                isAlreadyRunning = true;
                break;
            }
        }
        if (!isAlreadyRunning) {
            pendingTasks.add(task);
            // The task is added to the list before it starts, and it runs with the host activity
            // as its argument.
            task.execute(getActivity());
        }
    }

    protected boolean isOnline() {
        // The connectivity check runs only when isAdded() is true, because && short-circuits.
        return isAdded() && isNetworkConnected(requireContext());
    }

    public BaseActivity getMainActivity() {
        // This is an unchecked cast. It throws ClassCastException if getActivity() is not a BaseActivity and
        // returns null if getActivity() does.
        return (BaseActivity) getActivity();
    }

    @Override
    public Dependencies getServiceLocator() {
        // The locator comes from the application context rather than the host activity, so any
        // host works as long as the application implements ServiceProvider.
        Context activity = getContext();
        if (activity != null) {
            Context application = activity.getApplicationContext();
            if (application instanceof ServiceProvider) {
                ServiceProvider serviceProvider = (ServiceProvider) application;
                return serviceProvider.getServiceLocator();
            }
        }
        // Thrown both when getContext() is null and when the application context does not implement
        // ServiceProvider.
        throw new RuntimeException("Application must implement Injectable.");
    }
}

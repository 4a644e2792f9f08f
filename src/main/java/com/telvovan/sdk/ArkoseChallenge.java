package com.telvovan.sdk;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telvovan.sdk.private_.challenge.BroadcastHelper;
import com.telvovan.sdk.private_.challenge.ChallengeFragment;
import com.telvovan.sdk.private_.challenge.ResetSessionRunnable;
import com.telvovan.sdk.private_.util.Logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Objects;

/**
 * The main class for the Arkose Labs Android SDK.
 */
public class ArkoseChallenge implements Serializable {

    //region interfaces
    /**
     * A callback for when Arkose data has been retrieved for the associated token.
     */
    public interface OnDataRequestListener {
        /**
         * Callback that fires when a new Arkose token has been provided and the SDK has completed the associated API request.
         *
         * @param response containing the data passed to the interface
         */
        void onDataRequest(ArkoseChallengeResponse response);
    }

    /**
     * A callback for when a client API request has failed, but will be retried.
     */
    public interface OnWarningListener {
        /**
         * Callback which fires when a client API request has failed, but will be retried.
         *
         * @param response containing the data passed to the interface
         */
        void onWarning(ArkoseChallengeResponse response);
    }

    /**
     * A callback for when the client API request has failed and will not be retried.
     */
    public interface OnErrorListener {
        /**
         * * Callback which fires when the client API request has failed and will not be retried.
         * @param response containing the data passed to the interface
         */
        void onError(ArkoseChallengeResponse response);
    }

    /**
     * A callback for when the UIV view frame has loaded and its JavaScript state is ready to begin interaction with the SDK.
     */
    public interface OnReadyListener {
        /**
         * Callback which fires when the UIV view frame has loaded and its JavaScript state is ready to begin interaction with the SDK.
         */
        void onReady();
    }

    /**
     * * A callback for when the UIV view frame has loaded and its JavaScript state is ready to begin interaction with the SDK.
     */
    public interface OnLoadedListener {
        void onLoaded();
    }

    /**
     * * A callback for when the enforcement is about to complete.
     */
    public interface OnCompletedListener {
        /**
         * * Callback which fires when the enforcement is about to complete.
         *
         * @param response containing the data passed to the interface
         */
        void onCompleted(ArkoseChallengeResponse response);
    }

    /**
     * * A callback for when the enforcement has failed
     */
    public interface OnFailedListener {
        /**
         * * Callback which fires when the enforcement has failed.
         *
         * @param response containing the data passed to the interface
         */
        void onFailed(ArkoseChallengeResponse response);
    }

    /**
     * A callback for when the page frame inside the view has started a resize request.
     */
    public interface OnResizeListener {
        /**
         * Callback which fires when the page frame inside the view
         * @param response containing the data passed to the interface
         */
        void onResize(ArkoseChallengeResponse response);
    }

    /**
     * A callback for when the y-axis on-screen position of the view relative to the foreground app has changed.
     */
    public interface OnViewFramePositionListener {
        /**
         * Callback which fires when the y-axis onscreen position of the view relative to the foreground app has changed.
         * @param response containing the data passed to the interface
         */
        void onViewFramePosition(ArkoseChallengeResponse response);
    }

    /**
     * A callback is triggered when the view inside the frame container has been hidden.
     */
    public interface OnHideListener {
        /**
         * @deprecated This interface has been deprecated. Use {@link #onHide(ArkoseChallengeResponse)} instead.
         */
        @Deprecated(forRemoval = false, since = "2.13.0")
        void onHide();

        /**
         * Callback is triggered when the view inside the frame container has been hidden.
         *
         * @param response containing the data passed to the interface
         */
        default void onHide(ArkoseChallengeResponse response) {}
    }

    /**
     * A callback is triggered when the view inside the frame container has appeared.
     */
    public interface OnShownListener {
        /**
         * @deprecated This interface has been deprecated. Use {@link #onShown(ArkoseChallengeResponse)} instead.
         */
        @Deprecated(forRemoval = false, since = "2.13.0")
        void onShown();

        /**
         * Callback is triggered when the view inside the frame container has appeared.
         *
         * @param response containing the data passed to the interface
         */
        default void onShown(ArkoseChallengeResponse response) {}
    }

    /**
     * A callback is triggered when the view has appeared due to a requested enforcement challenge.
     */
    public interface OnShowListener {
        /**
         * Callback is triggered when the view has appeared due to a requested enforcement challenge.
         */
        void onShow();
    }

    /**
     * A callback is triggered when the challenge has been reset.
     */
    public interface OnResetListener {
        /**
         * Callback is triggered when the challenge has been reset.
         */
        void onReset();
    }

    /**
     * A callback is triggered when the view has been suppressed or hidden by either a solved enforcement challenge.
     */
    public interface OnSuppressListener {
        /**
         * @deprecated This interface has been deprecated. Use {@link #onSuppress(ArkoseChallengeResponse)} instead.
         */
        @Deprecated(forRemoval = false, since = "2.13.0")
        void onSuppress();

        /**
         * A callback is triggered when the view has been suppressed or hidden by either a solved enforcement challenge.
         *
         * @param response containing the data passed to the interface
         */
        default void onSuppress(ArkoseChallengeResponse response) {}
    }
    //endregion

    //region variables
    public int instanceId = 0;
    /**
     * Transient, so serializing this object skips the activity and a deserialized copy has it
     * null. It is set by showChallengeImpl and dereferenced by showEnforcementChallenge and
     * showEnforcementChallengeAsInline, which need it non-null once a fragment is registered.
     */
    public transient FragmentActivity activity = null;
    /**
     * Shared by every instance and maps instanceId to its ChallengeFragment. Access goes through
     * the synchronized static helpers below, which treat id 0 as "no challenge".
     */
    public static final HashMap<Integer, ChallengeFragment> challengeFragments = new HashMap<>();
    public static final String TAG = "ArkoseChallenge";
    //endregion

    /**
     * The primary constructor for the SDK.
     */
    public ArkoseChallenge() {
    }

    /**
     * Internal implementation that builds and adds a valid Arkose Challenge to
     * a valid {@link FragmentActivity}.
     * @param showChallengeConfig A valid {@link ArkoseConfig} instance that will be used to construct a valid enforcement request.
     * @param activity The app's current activity for displaying the frameLayout
     */
    public final void showChallengeImpl(final ArkoseConfig showChallengeConfig, final FragmentActivity activity, final Boolean shouldShow) {
        // Creates the ChallengeFragment for this instance and registers it under instanceId; it is
        // displayed here only when activity is non-null and shouldShow is true. Errors are logged,
        // never thrown.
        try {
            // The identity hash becomes the registry key. Until this runs instanceId is 0, which
            // every lookup treats as absent, so reset, show and dispose do nothing before a
            // challenge exists.
            this.instanceId = this.hashCode();
            Logger.instance.log(Log.INFO, TAG, "ArkoseChallenge.showEnforcementChallengeImpl Instance Id: " + this.instanceId);
            Bundle bundle = new Bundle();
            // The fragment receives its config, the instance id and a listener adapter wrapping
            // this object through its arguments Bundle, so all three must stay Serializable.
            bundle.putSerializable("KEY_CONFIG", showChallengeConfig);
            bundle.putSerializable("KEY_INSTANCE_ID", this.instanceId);
            bundle.putSerializable("KEY_LISTENER", new ChallengeListenerAdapter(this));
            ChallengeFragment fragment = new ChallengeFragment();
            fragment.setArguments(bundle);
            // Stored before the show check so later show, inline and dispose calls can reach the
            // fragment manager even when nothing is displayed now.
            this.activity = activity;
            // With shouldShow false the fragment is created and registered but not displayed;
            // showEnforcementChallenge or showEnforcementChallengeAsInline displays it later.
            if (activity != null && shouldShow) {
                Logger.instance.log(Log.INFO, TAG, "Adding ChallengeFragment to Fragment Manager");
                fragment.show(activity.getSupportFragmentManager(), "ChallengeFragment");
            }
            // Replaces any fragment already stored under the same id, as when showChallengeImpl
            // runs twice on one instance.
            setChallengeFragment(instanceId, fragment);
        } catch (Exception e) {
            // If anything above throws, instanceId may already be set while no fragment is
            // registered, and lookups then return null.
            Logger.instance.log(Log.ERROR, TAG, e.getMessage());
        }
    }

    /**
     * This method adds a lambda to be notified when the client API returns a warning response.
     *
     * @param listener A @see{@link OnWarningListener} for when the client API returns a warning response.
     * @return The instance of the {@link ArkoseChallenge} class.
     */
    public ArkoseChallenge addOnWarningListener(OnWarningListener listener) {
        // Listeners reach the SDK only through the BroadcastHelper for this instanceId. When
        // getInstance returns null the listener is dropped without notice; every add method below
        // follows the same pattern.
        BroadcastHelper broadCastHelper = BroadcastHelper.getInstance(this.instanceId);
        if (broadCastHelper != null) {
            broadCastHelper.warningListeners.put(null, listener);
        }
        return this;
    }

    /**
     * This method adds a lambda to be notified when the client API returns a error response.
     *
     * @param listener A @see{@link OnErrorListener} for when the client API returns a error response.
     * @return The instance of the {@link ArkoseChallenge} class.
     */
    public ArkoseChallenge addOnErrorListener(OnErrorListener listener) {
        BroadcastHelper broadCastHelper = BroadcastHelper.getInstance(this.instanceId);
        if (broadCastHelper != null) {
            broadCastHelper.errorListeners.put(null, listener);
        }
        return this;
    }

    /**
     * This method adds a lambda to be notified when the client API returns flags of either 'not solved' or 'no selection.'
     *
     * @param listener A @see{@link OnFailedListener} for when the client API returns flags of either 'not solved' or 'no selection.'
     * @return The instance of the {@link ArkoseChallenge} class.
     */
    public ArkoseChallenge addOnFailureListener(OnFailedListener listener) {
        BroadcastHelper broadCastHelper = BroadcastHelper.getInstance(this.instanceId);
        if (broadCastHelper != null) {
            broadCastHelper.failedListeners.put(null, listener);
        }
        return this;
    }

    /**
     * This method adds a lambda to be notified when the client API returns a successful response.
     *
     * @param listener A @see{@link OnCompletedListener} for when the client API returns a successful response.
     * @return The instance of the {@link ArkoseChallenge} class.
     */
    public ArkoseChallenge addOnCompletedListener(OnCompletedListener listener) {
        BroadcastHelper broadCastHelper = BroadcastHelper.getInstance(this.instanceId);
        if (broadCastHelper != null) {
            broadCastHelper.completedListeners.put(null, listener);
        }
        return this;
    }

    /**
     * This method adds a lambda to be notified when the client API returns a successful response.
     *
     * @param listener A @see{@link OnCompletedListener} for when the client API returns a successful response.
     * @return The instance of the {@link ArkoseChallenge} class.
     * @deprecated This method has been deprecated. Use {@link #addOnCompletedListener(OnCompletedListener)} instead.
     */
    @Deprecated
    public ArkoseChallenge addOnSuccessListener(OnCompletedListener listener) {
        // Registers into the same completedListeners as addOnCompletedListener.
        BroadcastHelper broadCastHelper = BroadcastHelper.getInstance(this.instanceId);
        if (broadCastHelper != null) {
            broadCastHelper.completedListeners.put(null, listener);
        }
        return this;
    }

    /**
     * Adds a lambda that is called when the client API makes an onResize request.
     *
     * @param listener A @see{@link OnResizeListener} for when the client API makes an onResize request.
     * @return The instance of the {@link ArkoseChallenge} class.
     */
    public ArkoseChallenge addOnResizeListener(OnResizeListener listener) {
        BroadcastHelper broadCastHelper = BroadcastHelper.getInstance(this.instanceId);
        if (broadCastHelper != null) {
            broadCastHelper.resizeListeners.put(null, listener);
        }
        return this;
    }

    /**
     * This method adds a lambda that is called when the client API makes an onViewFramePosition request.
     * @param listener A @see{@link OnViewFramePositionListener}  for when the client API makes an onViewFramePosition request.
     * @return The instance of the {@link ArkoseChallenge} class.
     */
    public ArkoseChallenge addOnViewFramePosition(OnViewFramePositionListener listener) {
        BroadcastHelper broadCastHelper = BroadcastHelper.getInstance(this.instanceId);
        if (broadCastHelper != null) {
            broadCastHelper.viewFramePositionListeners.put(null, listener);
        }
        return this;
    }

    /**
     * Adds a lambda that is called when the user hides the UIV from the screen.
     *
     * @param listener A @see{@link OnHideListener} for when the client API makes an onHide request.
     * @return The instance of the {@link ArkoseChallenge} class.
     */
    public ArkoseChallenge addOnHideListener(OnHideListener listener) {
        BroadcastHelper broadCastHelper = BroadcastHelper.getInstance(this.instanceId);
        if (broadCastHelper != null) {
            broadCastHelper.hideListeners.put(null, listener);
        }
        return this;
    }

    /**
     * This method adds a lambda to be notified when the client API makes an onReady request.
     *
     * @param listener A @see{@link OnReadyListener} for when the client API makes an onReady request.
     * @return The instance of the {@link ArkoseChallenge} class.
     */
    public ArkoseChallenge addOnReadyListener(OnReadyListener listener) {
        BroadcastHelper broadCastHelper = BroadcastHelper.getInstance(this.instanceId);
        if (broadCastHelper != null) {
            broadCastHelper.readyListeners.put(null, listener);
        }
        return this;
    }

    /**
     * This method adds a lambda to be notified when the client API makes an onShown request.
     *
     * @param listener A @see{@link OnShownListener} for when the client API makes an onShown request.
     * @return The instance of the {@link ArkoseChallenge} class.
     */
    public ArkoseChallenge addOnShownListener(OnShownListener listener) {
        BroadcastHelper broadCastHelper = BroadcastHelper.getInstance(this.instanceId);
        if (broadCastHelper != null) {
            broadCastHelper.shownListeners.put(null, listener);
        }
        return this;
    }

    /**
     * This method adds a lambda to be notified when the client API makes an onReset request.
     *
     * @param listener A @see{@link OnResetListener} for when the client API makes an onReset request.
     * @return The instance of the {@link ArkoseChallenge} class.
     */
    public ArkoseChallenge addOnResetListener(OnResetListener listener) {
        BroadcastHelper broadCastHelper = BroadcastHelper.getInstance(this.instanceId);
        if (broadCastHelper != null) {
            broadCastHelper.resetListeners.put(null, listener);
        }
        return this;
    }

    /**
     * This method adds a lambda to be notified when the client API makes an onShow request.
     *
     * @param listener A @see{@link OnShowListener} for when the client API makes an onShow request.
     * @return The instance of the {@link ArkoseChallenge} class.
     */
    public ArkoseChallenge addOnShowListener(OnShowListener listener) {
        BroadcastHelper broadCastHelper = BroadcastHelper.getInstance(this.instanceId);
        if (broadCastHelper != null) {
            broadCastHelper.showListeners.put(null, listener);
        }
        return this;
    }

    /**
     * This method adds a lambda to be notified when the client API makes an onSuppress request.
     *
     * @param listener A @see{@link OnSuppressListener} for when the client API makes an onSuppress request.
     * @return The instance of the {@link ArkoseChallenge} class.
     */
    public ArkoseChallenge addOnSuppressListener(OnSuppressListener listener) {
        BroadcastHelper broadCastHelper = BroadcastHelper.getInstance(this.instanceId);
        if (broadCastHelper != null) {
            broadCastHelper.suppressListeners.put(null, listener);
        }
        return this;
    }

    /**
     * Reloads and resets the managed WebView.
     */
    @Deprecated
    public void ResetSession() {
        // Deprecated alias of resetSession().
        this.resetSession();
    }

    /**
     * Reloads and resets the managed WebView.
     */
    public void resetSession() {
        try {
            // The reset is posted to the UI thread of the fragment's activity. A registered
            // fragment that is not attached has no activity, so nothing happens, and exceptions
            // are only printed.
            if (ArkoseChallenge.getChallengeFragment(this.instanceId) != null) {
                ChallengeFragment f = ArkoseChallenge.getChallengeFragment(this.instanceId);
                if (f.getActivity() != null) f.getActivity().runOnUiThread(new ResetSessionRunnable(f));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads and resets the managed WebView, applying a new {@link ArkoseConfig} to the running WebView.
     *
     * @param newConfig  The new config to load with the running WebView.
     * @param dismissOnEnd Whether to automatically close the Webview after the flow has finished.
     */
    public void resetSessionWithConfig(ArkoseConfig newConfig, boolean dismissOnEnd) {
        try {
            if (ArkoseChallenge.getChallengeFragment(this.instanceId) != null) {
                // Each lookup locks on its own, so the entry can be removed between the check and
                // this call; requireNonNull then throws and the catch below logs it.
                Objects.requireNonNull(ArkoseChallenge.getChallengeFragment(this.instanceId)).resetSessionWithConfig(newConfig, dismissOnEnd);
            }
        } catch (Exception e) {
            Logger.instance.log(Log.ERROR, TAG, "An error occurred: ", e);
        }
    }

    /**
     * Dismisses the ChallengeFragment and then releases all local resources
     */
    public void dispose() {
        // commitNowAllowingStateLoss removes the fragment synchronously, even after the activity's
        // state was saved. A challenge created without an activity has no fragment manager to leave.
        ChallengeFragment f = ArkoseChallenge.getChallengeFragment(this.instanceId);
        if (f != null && this.activity != null) {
            this.activity.getSupportFragmentManager().beginTransaction().remove(f).commitNowAllowingStateLoss();
        }
        // Runs even when no fragment was found, so this instance's registry entry and listeners
        // are released either way.
        ArkoseChallenge.removeChallengeFragment(this.instanceId);
        BroadcastHelper.removeInstance(this.instanceId);
    }

    /**
     * Notifies the SDK that the state has changed and it should unhide the webview.
     */
    public void showEnforcementChallenge() {
        // Displays the fragment as a dialog through the activity stored by showChallengeImpl.
        DialogFragment fragment = ArkoseChallenge.getChallengeFragment(this.instanceId);
        if (fragment != null) {
            Logger.instance.log(Log.INFO, TAG, "showEnforcementChallenge(): Adding ChallengeFragment to Fragment Manager");
            fragment.show(this.activity.getSupportFragmentManager(), "ChallengeFragment");
        }
    }

    /**
     * Returns the ChallengeFragment associated with this {@link ArkoseChallenge} instance.
     *
     * @return The {@link ChallengeFragment} fragment
     * associated with this {@link ArkoseChallenge} instance.
     */
    public Fragment getEnforcementChallengeFragment() {
        return ArkoseChallenge.getChallengeFragment(this.instanceId);
    }

    /**
     * Show the challenge inside a fragment container.
     */
    public void showEnforcementChallengeAsInline(int containerId) {
        Fragment fragment = ArkoseChallenge.getChallengeFragment(this.instanceId);
        if (fragment != null) {
            // Adds the fragment into the given container instead of as a dialog. commit() runs
            // asynchronously and throws if called after the activity saved its state, and a
            // fragment already added, for example by showEnforcementChallenge, cannot be added
            // again.
            this.activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment, "ChallengeFragment").commit();
        }
    }

    /**
     * Gets the current instanceId of the {@link ArkoseChallenge} instance.
     * @return The instance id of this {@link ArkoseChallenge} instance.
     */
    public int getInstanceId() {
        return this.instanceId;
    }

    /**
     * Removes the fragment associated with the {@link ArkoseChallenge} instance's instance ID.
     */
    public void removeChallengeFragment() {
        ArkoseChallenge.removeChallengeFragment(this.instanceId);
    }

    /**
     * Gets the ChallengeFragment by from its iteration.
     * @param instanceId The instanceId of the fragment we want to fetch
     * @return The first ChallengeFragment we find for a given integer.
     */
    synchronized static public ChallengeFragment getChallengeFragment(int instanceId) {
        // Id 0 means showChallengeImpl has not run, so it is never a valid key.
        if (instanceId == 0) { return null; }
        if (ArkoseChallenge.challengeFragments.containsKey(instanceId)) { return ArkoseChallenge.challengeFragments.get(instanceId); }
        return null;
    }

    /**
     * Adds a ChallengeFragment for a given instance iterator.
     * @param instanceId What instanceId to associate with this challenge fragment.
     * @param fragment The instance of the ChallengeFragment to manage.
     */
    synchronized static public void setChallengeFragment(int instanceId, ChallengeFragment fragment) {
        // Id 0 and null fragments are ignored; an existing entry under the same id is replaced.
        if (instanceId == 0 || fragment == null) { return; }
        ArkoseChallenge.challengeFragments.put(instanceId, fragment);
    }

    /**
     * Removes a ChallengeFragment for a given instance iterator.
     * @param instanceId The instance to remove being managed by a ChallengeFragment.
     */
    synchronized static public void removeChallengeFragment(int instanceId) {
        // Removes the listeners and the registry entry together, and only for a registered id;
        // unknown ids and 0 are no-ops.
        if (instanceId != 0) {
            if (ArkoseChallenge.challengeFragments.containsKey(instanceId)) {
                BroadcastHelper.removeInstance(instanceId);
                ArkoseChallenge.challengeFragments.remove(instanceId);
            }
        }
    }
}

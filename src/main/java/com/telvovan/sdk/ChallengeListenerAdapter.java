/*
 * Fans out each screen event to the listeners that the challenge's BroadcastHelper holds for that
 * kind. The helper is looked up again by instanceId on every event, so listeners added after the
 * adapter was made are still reached. For id 0 the lookup gives null and the event goes nowhere;
 * for any other id, a helper that is missing is made empty on lookup.
 */
package com.telvovan.sdk;

import com.telvovan.sdk.private_.challenge.BroadcastHelper;
import com.telvovan.sdk.private_.core.ChallengeListener;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Function;

/**
 * Hands the events of a challenge's screen to the listeners registered for its instanceId. It
 * travels in the fragment's arguments, so it keeps the id, not the challenge.
 */
public class ChallengeListenerAdapter implements ChallengeListener, Serializable {
    private final int instanceId;

    public ChallengeListenerAdapter(ArkoseChallenge challenge) {
        this.instanceId = challenge.instanceId;
    }

    /**
     * kind picks one of the helper's maps, e.g. h -> h.readyListeners; the map's values view is
     * iterated directly, so it shows the map as it is when the event arrives.
     */
    private <T> Collection<T> listeners(Function<BroadcastHelper, java.util.Map<Object, T>> kind) {
        BroadcastHelper helper = BroadcastHelper.getInstance(instanceId);
        return helper == null ? Collections.emptyList() : kind.apply(helper).values();
    }

    @Override
    public void onReady() {
        for (ArkoseChallenge.OnReadyListener l : listeners(h -> h.readyListeners)) l.onReady();
    }

    @Override
    public void onShow() {
        for (ArkoseChallenge.OnShowListener l : listeners(h -> h.showListeners)) l.onShow();
    }

    @Override
    public void onShown(ArkoseChallengeResponse response) {
        // Each shown listener gets the no-argument call first, then the form with the response;
        // hide and suppress below follow the same order.
        for (ArkoseChallenge.OnShownListener l : listeners(h -> h.shownListeners)) {
            l.onShown();
            l.onShown(response);
        }
    }

    @Override
    public void onHide(ArkoseChallengeResponse response) {
        for (ArkoseChallenge.OnHideListener l : listeners(h -> h.hideListeners)) {
            l.onHide();
            l.onHide(response);
        }
    }

    @Override
    public void onReset() {
        for (ArkoseChallenge.OnResetListener l : listeners(h -> h.resetListeners)) l.onReset();
    }

    @Override
    public void onSuppress(ArkoseChallengeResponse response) {
        for (ArkoseChallenge.OnSuppressListener l : listeners(h -> h.suppressListeners)) {
            l.onSuppress();
            l.onSuppress(response);
        }
    }

    @Override
    public void onCompleted(ArkoseChallengeResponse response) {
        // Completed, failed, error, warning, resize and view-frame listeners get only the form
        // with the response.
        for (ArkoseChallenge.OnCompletedListener l : listeners(h -> h.completedListeners)) l.onCompleted(response);
    }

    @Override
    public void onFailed(ArkoseChallengeResponse response) {
        for (ArkoseChallenge.OnFailedListener l : listeners(h -> h.failedListeners)) l.onFailed(response);
    }

    @Override
    public void onError(ArkoseChallengeResponse response) {
        for (ArkoseChallenge.OnErrorListener l : listeners(h -> h.errorListeners)) l.onError(response);
    }

    @Override
    public void onWarning(ArkoseChallengeResponse response) {
        for (ArkoseChallenge.OnWarningListener l : listeners(h -> h.warningListeners)) l.onWarning(response);
    }

    @Override
    public void onResize(ArkoseChallengeResponse response) {
        for (ArkoseChallenge.OnResizeListener l : listeners(h -> h.resizeListeners)) l.onResize(response);
    }

    @Override
    public void onViewFramePosition(ArkoseChallengeResponse response) {
        for (ArkoseChallenge.OnViewFramePositionListener l : listeners(h -> h.viewFramePositionListeners)) {
            l.onViewFramePosition(response);
        }
    }

    /** No listener kind takes it: the screen reports a shown challenge through onShown. */
    @Override
    public void onSessionAuthorized(ArkoseChallengeResponse response) {
    }

    /** The screen reports a cancel as onError or onHide. */
    @Override
    public void onCancel() {
    }
}

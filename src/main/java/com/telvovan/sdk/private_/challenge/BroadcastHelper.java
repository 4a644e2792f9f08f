/*
 * Keeps a static registry from instanceId to one challenge's listener maps. getInstance and
 * removeInstance are synchronized on the class, so calls from different threads don't interleave
 * inside the registry. The per-kind maps are public, and callers such as ChallengeListenerAdapter
 * read and write them directly. An entry lives until removeInstance drops it, and a lookup after
 * that makes a fresh, empty helper.
 */
package com.telvovan.sdk.private_.challenge;

import com.telvovan.sdk.ArkoseChallenge;

import java.util.HashMap;

/**
 * The listeners of one challenge, one helper per instanceId. Each map is keyed by null, so a kind
 * holds one listener: the last added.
 */
public final class BroadcastHelper {
    /**
     * Static, so helpers can be found from an id alone, as ChallengeListenerAdapter does, without
     * holding the challenge.
     */
    private static final HashMap<Integer, BroadcastHelper> instances = new HashMap<>();

    public final HashMap<Object, ArkoseChallenge.OnWarningListener> warningListeners = new HashMap<>();
    public final HashMap<Object, ArkoseChallenge.OnErrorListener> errorListeners = new HashMap<>();
    public final HashMap<Object, ArkoseChallenge.OnFailedListener> failedListeners = new HashMap<>();
    public final HashMap<Object, ArkoseChallenge.OnCompletedListener> completedListeners = new HashMap<>();
    public final HashMap<Object, ArkoseChallenge.OnResizeListener> resizeListeners = new HashMap<>();
    public final HashMap<Object, ArkoseChallenge.OnViewFramePositionListener> viewFramePositionListeners = new HashMap<>();
    public final HashMap<Object, ArkoseChallenge.OnHideListener> hideListeners = new HashMap<>();
    public final HashMap<Object, ArkoseChallenge.OnReadyListener> readyListeners = new HashMap<>();
    public final HashMap<Object, ArkoseChallenge.OnShownListener> shownListeners = new HashMap<>();
    public final HashMap<Object, ArkoseChallenge.OnResetListener> resetListeners = new HashMap<>();
    public final HashMap<Object, ArkoseChallenge.OnShowListener> showListeners = new HashMap<>();
    public final HashMap<Object, ArkoseChallenge.OnSuppressListener> suppressListeners = new HashMap<>();

    /** The helper of a challenge, made on first use; null for id 0, which is no challenge. */
    public static synchronized BroadcastHelper getInstance(int instanceId) {
        if (instanceId == 0) return null;
        // computeIfAbsent makes and stores an empty helper the first time an id is looked up, so
        // every non-zero id yields one; e.g. getInstance(7) called twice returns the same object.
        return instances.computeIfAbsent(instanceId, id -> new BroadcastHelper());
    }

    public static synchronized void removeInstance(int instanceId) {
        // Removing an id that is not present does nothing.
        instances.remove(instanceId);
    }
}

package com.telvovan.sdk;

import androidx.fragment.app.FragmentActivity;

/**
 * TelvoVan is used to interact with the Arkose Labs enforcement service.
 */
@Deprecated
public class TelvoVan extends ArkoseChallenge {
    public static final String TAG = "TelvoVan";
    /**
     * Transient, so a deserialized copy has it null; it is set only by the constructor and used by
     * both challenge methods below.
     */
    public final transient FragmentActivity hostActivity;

    /**
     * Creates and returns a new TelvoVan instance for the specified activity.
     *
     * @param activity The FragmentActivity associated with the TelvoVan instance.
     * @return return a new TelvoVan instance for the specified activity.
     */
    public static TelvoVan getActivityClient(FragmentActivity activity) {
        // Same as calling the constructor. No challenge exists until ShowEnforcementChallenge or
        // createEnforcementChallenge runs, so instanceId stays 0 until then.
        return new TelvoVan(activity);
    }

    public TelvoVan(FragmentActivity activity) {
        this.hostActivity = activity;
    }

    /**
     * Attempts to create and display an enforcement challenge.
     * @deprecated TelvoVan is deprecated. Use {@link ArkoseManager#showEnforcementChallenge(FragmentActivity)} instead of the new ArkoseManager enum interface. A new instance of {@link ArkoseChallenge} is returned for the new showChallenge method.
     *
     * @param showChallengeConfig The challenge config to use with this enforcement challenge.
     * @return The current instance of {@link ArkoseChallenge}.
     */
    @Deprecated
    public TelvoVan ShowEnforcementChallenge(final ArkoseConfig showChallengeConfig) {
        // Creates, registers and immediately displays the challenge as a dialog on hostActivity.
        super.showChallengeImpl(showChallengeConfig, this.hostActivity, true);
        return this;
    }

    /**
     * Attempts to create an enforcement challenge. This is useful when you want to create the enforcement but do not want it to immediately display.
     *
     * @param createChallengeConfig A valid {@link ArkoseConfig} instance that will be used to construct a valid enforcement request.
     * @return An instance of {@link ArkoseChallenge}.
     * @deprecated This method is deprecated.
     */
    @Deprecated
    public TelvoVan createEnforcementChallenge(final ArkoseConfig createChallengeConfig) {
        // Creates and registers without displaying; call showEnforcementChallenge or
        // showEnforcementChallengeAsInline later.
        super.showChallengeImpl(createChallengeConfig, this.hostActivity, false);
        return this;
    }
}

package com.telvovan.sdk.private_.request

/** A request to show an enforcement challenge without an activity; it carries nothing yet. */
class EnforcementRequest

package com.bramerio.adbassist.model;

import kotlin.text.Regex;


/**
 * Package-private holder for the app process user name pattern.
 */
public final class ProcessEntryKt {

    // Matches Android app process user names such as u0_a123 or u0_i5.
    static final Regex APP_PROCESS_USER = new Regex("u\\d+_[ai]\\d+");

}

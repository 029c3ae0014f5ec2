package com.bramerio.adbassist.model;

import u5.l_2;

/**
 * Package-private holder for the app process user name pattern.
 */
public final class ProcessEntryKt {

    // Matches Android app process user names such as u0_a123 or u0_i5.
    static final l_2 APP_PROCESS_USER = new l_2("u\\d+_[ai]\\d+");

}

package com.pelvazo.common.media;

// MODE is declared as a nested enum in MPDStatus.java.

package com.pelvazo.common.media;

// STATUS is declared as a nested enum in MPDStatus.java.

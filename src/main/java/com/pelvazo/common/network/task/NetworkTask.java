package com.pelvazo.common.network.task;

/**
 * Network tasks are classes that execute a background network request and:
 * <ul>
 * <li>Run on a separate thread</li>
 * <li>Deliver data to UI thread</li>
 * </ul>
 */
public interface NetworkTask extends Runnable {
}

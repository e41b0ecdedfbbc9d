package com.pelvazo.common.network.task;

/**
 * This class is responsible for executing the run() logic that processes
 * network logic including the downloading & serialization
 * 
 */
public interface NetworkDataTask extends Runnable
{
}

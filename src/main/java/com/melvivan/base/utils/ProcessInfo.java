package com.melvivan.base.utils;

/**
 * Element type of CpuLogger's per-core list, which nothing fills yet.
 */
public class ProcessInfo {
}

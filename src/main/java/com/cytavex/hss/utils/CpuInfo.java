/*
 * Parses /proc/cpuinfo once, in the constructor, as key: value lines, and toString joins the
 * results with the build's first ABI. If reading fails partway, the values found so far are kept
 * and the rest stay at their empty defaults.
 */
package com.cytavex.hss.utils;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * The device's processor as /proc/cpuinfo and the build describe it, read once at construction.
 */
public class CpuInfo {
    private String processor = "";
    private String hardware = "";
    private int cores = 0;

    public CpuInfo() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                // Lines without a colon, such as the blank ones between processor blocks, hold no
                // pair and are skipped.
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                // Each processor entry is one logical core, so a file listing processor 0 to 7
                // gives cores 8.
                if (key.equals("processor")) {
                    cores++;
                } else if ((key.equals("Processor") || key.equals("model name")) && processor.isEmpty()) {
                    processor = value;
                } else if (key.equals("Hardware")) {
                    hardware = value;
                }
            }
        } catch (IOException e) {
            // no cpuinfo: only the build values are known
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public int getCores() {
        return cores;
    }

    /** processor;hardware;cores;abi */
    @Override
    public String toString() {
        // An empty or null ABI list leaves the last field empty, giving for example x;y;4; with
        // nothing after the last semicolon.
        String abi = Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        return processor + ";" + hardware + ";" + cores + ";" + abi;
    }
}

/*
 * Order matters: AgentLog logs a message only when the message level's ordinal is at most that of
 * the set level.
 */
package com.obmelia.drmagent.v2;

/**
 * Log levels, from quiet to chatty. The native agent receives the ordinal.
 */
public enum DRMLogLevel {
    NONE,
    ERROR,
    WARNING,
    INFO,
    DEBUG,
    VERBOSE
}

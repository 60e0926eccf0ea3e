/*
 * Two public mutable fields, both null until filled: the challenge bytes and the controller URL.
 */
package com.obmelia.drmagent.v2;

/**
 * A join domain challenge and the domain controller to send it to; filled by the native agent.
 */
public class GenerateJoinDomainChallengeResponse {

    public byte[] mChallenge;

    public String mDomainControllerURL;
}

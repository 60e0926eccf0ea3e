package uk.co.quarator.android.iplayerradio.dial;

public class Maths {
    
    private Maths() {
        // Nothing to construct
    }

    // Modulo that never returns a negative result (or negative zero) for a positive mod.
    public static float negMod(float val, float mod) {
        float ret = val % mod;
        // -0f equals 0f, so this matches both zeros, and a negative zero turns into positive zero.
        if (ret == -0f) { ret = 0f; }
        if (ret < 0f) { ret += mod; }
        return ret;
    }

    public static float rad2deg(float deg){
        return deg * 180 / (float) Math.PI;        
    }
    
    public static float deg2rad(float deg) {
        return deg * (float) Math.PI / 180;
    }

    public static int sigNum(int num) {
        return num > 0 ? 1 : (num < 0 ? -1 : 0);
    }
    
    
}

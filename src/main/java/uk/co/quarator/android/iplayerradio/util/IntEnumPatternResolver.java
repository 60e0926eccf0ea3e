package uk.co.quarator.android.iplayerradio.util;

/**
 * General purpose enumeration hack that allows to enable/disable and ask if  
 * possible tics are enabled.
 */
public abstract class IntEnumPatternResolver {

    private int enabled = 0;
    
    public boolean isEnabled(int tic) {
        // True only when every bit of tic is set, so a combined mask needs all of its bits. For
        // example, enabled 0b0110 with tic 0b0010 gives true.
        return (enabled & tic) == tic;
    }

    public int current() {
        return enabled;
    }

    public void enable(int tic) {
        enabled |= tic;
    }
    
    public void disable(int tic) {
        enabled &= ~tic;
    }
    
    public void toggle(int tic) {
        // Flips each bit of tic independently, so a multi-bit tic can leave a mix of set and
        // cleared bits.
        enabled ^= tic;
    }
    
    public void enableAll(int... tics){
        for(int tic : tics){
            enable(tic);
        }
    }
}

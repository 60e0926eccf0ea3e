/*
 * Works out, once on first use, which platform mechanism can report an external TV or HDMI output,
 * then answers plug and enable queries through it. getInstance builds the single instance, and its
 * constructor runs detectOutputType. That probe records an output type code and, for the
 * reflective kinds, also records the loaded class and an instance of it. The four query methods
 * branch on that code. They call hidden platform methods by reflection, read system properties
 * through android.os.SystemProperties, or read sysfs switch state files, and they turn caught
 * failures into false. isReadyForOutput combines their four answers.
 */
package com.cytavex.hss;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * HSS internal use class. Must NOT be exposed in the public API. This class
 * is used to detect if a TV-OUT or an HDMI cable is plugged on the device.
 */
class TvOutDetector implements ServiceConnection
{
  /**
   * Built by the first getInstance call; the Context passed to any later call is ignored.
   */
  private static TvOutDetector instance = null;
  /**
   * Mechanism code chosen by detectOutputType: -1 when no probe succeeds, otherwise 0 to 6. Every
   * query method branches on it, and -1 makes all of them return false.
   */
  private int outputType = -1;
  /**
   * Set together with outputDevice by the reflective probes for codes 0, 6 and 4. A later
   * non-reflective probe can change outputType while these keep the earlier class and instance.
   */
  private Class outputClass = null;
  @SuppressWarnings("unused")
  private Class secondaryClass = null;
  /**
   * Receiver for the reflective calls; isOutputEnabled and isCableConnected return false while it
   * is null.
   */
  private Object outputDevice = null;

  private TvOutDetector(Context context)
  {
    detectOutputType(context);
  }

  public static TvOutDetector getInstance(Context context)
  {
    if(instance == null)
      instance = new TvOutDetector(context);
    return instance;
  }

  // each later successful check overrides the output type found by the previous ones
  private void detectOutputType(Context context)
  {
    // first, check if classic TV-OUT can be used
    try {
      // Because the last match wins, the resulting precedence is 3, then 5, 2, 1, 4, 6, with 0
      // lowest. For example, a device with the TvOut class and the hdmi switch file ends with code
      // 5, while outputDevice still holds the TvOut instance.
      outputClass = Class.forName("android.hardware.TvOut");
      // newInstance needs an accessible no-argument constructor; a class that loads but cannot be
      // instantiated leaves outputType unchanged.
      outputDevice = outputClass.newInstance();
      outputType = 0; // regular TV-OUT
    }
    catch(Exception e) { }


    // second, check if TvoutSystem is there
    try {
      outputClass = Class.forName("android.hardware.TvoutSystem");
      outputDevice = outputClass.newInstance();
      outputType = 6;
    } catch (Exception e) { }




    // third, check if HDMINative is there
    try {
      outputClass = Class.forName("android.media.HDMINative");
      outputDevice = outputClass.newInstance();
      outputType = 4;
    } catch (Exception e) { }

    // fourth, check if it's a SonyEricsson HDMI-out
    try {
      String result = null;
      Class systemProperties = Class.forName("android.os.SystemProperties");
      // SystemProperties is a hidden platform class, so its static get(String) is looked up by
      // reflection and invoked with a null receiver.
      Method get = systemProperties.getMethod("get", Class.forName("java.lang.String"));
      result = (String)get.invoke(null, "service.hdmi.changestate");

      // Any non-empty value marks this mechanism as present, whatever the value says. The thrown
      // exception only skips the assignment.
      if(result == null || result.length() == 0)
        throw new Exception("not sony ericsson");
      else
        outputType = 1;
    } catch(Exception e) { }

    // fifth, check if it's a Motorola HDMI-out
    try {
      String result = null;
      Class systemProperties = Class.forName("android.os.SystemProperties");
      Method get = systemProperties.getMethod("get", Class.forName("java.lang.String"));
      // Same presence test for sys.HdmiAttached; the value itself is read again on each
      // isHdmiAttached call.
      result = (String)get.invoke(null, "sys.HdmiAttached");

      if(result == null || result.length() == 0)
        throw new Exception("not motorola");
      else
        outputType = 2; // Motorola legacy HDMI
    } catch(Exception e) { }

    // next, check if the kernel exposes the HDMI plugged state
    try {
      File f = new File("/sys/class/switch/hdmi/state");
      // Only the file's existence is tested here; its content is read on each isHdmiAttached call.
      if(f.exists())
        outputType = 5; // HDMI plugged state readable from the switch state file
      else
        throw new Exception("");
    } catch(Exception e) { }

    // last, let's check for archos
    try {
      String result = null;
      Class systemProperties = Class.forName("android.os.SystemProperties");
      Method get = systemProperties.getMethod("get", Class.forName("java.lang.String"));
      // Runs last, so a non-empty value for this tvOutState property overrides every earlier
      // match.
      result = (String)get.invoke(null, "archos.tvOutState");

      if(result == null || result.length() == 0)
        throw new Exception("not archos");
      else
        outputType = 3; // Archos HDMI-out
    } catch(Exception e) { }
  }

  /**
   * Recomputed on every call from the selected mechanism. Codes without a branch, including -1,
   * fall through to false.
   */
  public boolean isHdmiAttached()
  {
    try {
      if(outputType == 0) { // regular TV-OUT
        Method m = outputClass.getMethod("isHdmiEnabled", (Class[])null);
        return ((Boolean)m.invoke(outputDevice, (Object[])null)).booleanValue();
      } else if(outputType == 6) { // TvoutSystem
    	  Method m = outputClass.getMethod("TvoutGetStatus", (Class[])null);
    	  return ((Boolean)m.invoke(outputDevice, (Object[])null)).booleanValue();
      } else if(outputType == 4) { // HDMINative
        Method m = outputClass.getMethod("nativeIsHdmiEnabled", (Class[])null);
        // The native call returns an int, and any non-zero value counts as attached.
        return ((Integer)m.invoke(outputDevice, (Object[])null)).intValue() != 0 ? true : false;
      } else if(outputType == 2) { // Motorola HDMI
        String result = null;
        try {
          Class systemProperties = Class.forName("android.os.SystemProperties");
          Method get = systemProperties.getMethod("get", Class.forName("java.lang.String"));
          result = (String)get.invoke(null, "sys.HdmiAttached");
        } catch(Exception e) { }

        // Only the trimmed value "1" counts. A failed lookup leaves result null and attached
        // false.
        boolean attached = result != null && result.trim().equals("1") ? true : false;

        // also, check for extdock
        FileReader fr = null;
        try {
          fr = new FileReader("/sys/class/switch/extdock/state");
          char[] buf= new char[64];

          // At most 64 chars are read and only the first is tested, so a state of "1\n" reads as
          // attached. An extdock state starting with 1 sets attached even when the property is not
          // "1".
          if (fr.read(buf, 0, 64) > 0 && buf[0] == '1')
            attached = true;

          fr.close();
        }
        catch(Exception e) {
          // On a read failure the reader is closed here, and attached keeps the value taken from
          // the property.
          if(fr != null) {
            try { fr.close(); }
            catch(Exception ee) { }
          }
        }

        return attached;
      } else if(outputType == 5) { // kernel's own API to check if HDMI is attached
        boolean attached = false;
        FileReader fr = null;
        try {
          fr = new FileReader("/sys/class/switch/hdmi/state");
          char[] buf= new char[64];

          // Same first-character test as the extdock file. A state beginning with 1 means
          // attached; anything else, or a missing file, means false.
          if (fr.read(buf, 0, 64) > 0 && buf[0] == '1')
            attached = true;

          fr.close();
        }
        catch(Exception e) {
          if(fr != null) {
            try { fr.close(); }
            catch(Exception ee) { }
          }
        }

        return attached;
      } else if(outputType == 1) { // SonyEricsson HDMI

        boolean attached = false;
        try {
          Class systemProperties = Class.forName("android.os.SystemProperties");
          String result = null;
          Method get = systemProperties.getMethod("get", Class.forName("java.lang.String"));
          result = (String) get.invoke(null, "service.hdmi.changestate");

          // Detection accepted any non-empty value, but attachment needs the trimmed value
          // HDMI_IN_USE.
          if (result != null && result.trim().equals("HDMI_IN_USE"))
            attached = true;
        } catch (Exception e) { }

        return attached;
      } else if(outputType == 3) { // Archos
        try {
          Class systemProperties = Class.forName("android.os.SystemProperties");
          String result = null;
          Method get = systemProperties.getMethod("get", Class.forName("java.lang.String"));
          result = (String)get.invoke(null, "archos.tvOutState");

          // Attached only when the trimmed property value equals connected.
          if(result != null && result.trim().equals("connected"))
            return true;
        } catch(Exception e) { }

        return false;
      }
    }
    catch(Exception e) { }

    return false;
  }

  /**
   * Only code 0 has an enable state; every other code returns false, so on those devices
   * isReadyForOutput depends on the HDMI pair alone.
   */
  public boolean isOutputEnabled()
  {
    if(outputDevice == null)
      return false;

    try {
      if(outputType == 0) {
        Method m = outputClass.getMethod("isEnabled", (Class[])null);
        return ((Boolean)m.invoke(outputDevice, (Object[])null)).booleanValue();
      }
      else
        return false;
    } catch (SecurityException e1) {
      return false;
    } catch (NoSuchMethodException e1) {
      return false;
    } catch (IllegalArgumentException e) {
      return false;
    } catch (IllegalAccessException e) {
      return false;
    } catch (InvocationTargetException e) {
      return false;
    }
  }

  /**
   * Same shape as isOutputEnabled, asking the code 0 instance for isTvoutCableConnected. The two
   * together form the TV-out half of isReadyForOutput.
   */
  public boolean isCableConnected()
  {
    if(outputDevice == null)
      return false;

    try {
      if(outputType == 0) {
        Method m = outputClass.getMethod("isTvoutCableConnected", (Class[])null);
        return ((Boolean)m.invoke(outputDevice, (Object[])null)).booleanValue();
      }
      else
        return false;
    } catch (SecurityException e1) {
      return false;
    } catch (NoSuchMethodException e1) {
      return false;
    } catch (IllegalArgumentException e) {
      return false;
    } catch (IllegalAccessException e) {
      return false;
    } catch (InvocationTargetException e) {
      return false;
    }
  }

  /**
   * For codes 0, 6 and 4 the cable state comes from the reflective class. Codes 1, 2, 3 and 5 have
   * no cable query and report true, so for them readiness rests on isHdmiAttached.
   */
  public boolean isHdmiCableConnected()  {

    try {
      if (outputType == 0) { // TV-OUT
        Method m = outputClass.getMethod("isHdmiCableConnected", (Class[])null);
        return ((Boolean)m.invoke(outputDevice, (Object[])null)).booleanValue();
      }
      if (outputType == 6){  // TvoutSystem
    	  Method m = outputClass.getMethod("TvoutGetCableStatus", (Class[])null);
          return ((Boolean)m.invoke(outputDevice, (Object[])null)).booleanValue();
      } else if(outputType == 4) { // HDMINative
          Method m = outputClass.getMethod("nativeCheckCableConnection", (Class[])null);
          return ((Integer)m.invoke(outputDevice, (Object[])null)).intValue() != 0 ? true : false;
      } else if(outputType == 2 || outputType == 1 || outputType == 5) {
        // assume the HDMI out is connected
        return true;
      } else if(outputType == 3) { // Archos
          return true;
        }
      else
        return false;
    }
    catch(SecurityException e) { }
    catch (NoSuchMethodException e) { }
    catch (IllegalArgumentException e) { }
    catch (IllegalAccessException e) { }
    catch (InvocationTargetException e) { }


    // Reached when a reflective lookup or call throws one of the caught exceptions.
    return false;
  }

  /**
   * All four queries run on every call, whatever the code. With code 5 and a state file starting
   * with 1, hdmiEnabled is true and hdmiCable is assumed true, so the result is true. With code 0,
   * either pair being fully true is enough.
   */
  public boolean isReadyForOutput()
  {
    boolean tvOutEnabled = isOutputEnabled();
    boolean tvOutCable = isCableConnected();
    boolean hdmiEnabled = isHdmiAttached();
    boolean hdmiCable = isHdmiCableConnected();

    /*
     * A device is only considered ready for output on these conditions
     * > SELECTED-OUT == TV-OUT
     *  + IS-OUT-ENABLED
     *  + IS-TV-OUT-CABLE-CONNECTED
     * > OR SELECTED-OUT == HDMI
     *  + IS-HDMI-ENABLED
     *  + IS-HDMI-CABLE-CONNECTED
     */

    if(tvOutEnabled && tvOutCable)
      return true;
    else if(hdmiEnabled && hdmiCable)
      return true;
    else
      return false;

  }

  /**
   * The ServiceConnection callbacks are empty, so binding this object to a service changes no
   * detection state.
   */
  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    // not used
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    // not used
  }

}
